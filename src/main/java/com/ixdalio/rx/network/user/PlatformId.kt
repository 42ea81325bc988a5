/*
 * Holds an area and id pair mapped from JSON by Gson and is also Parcelable, so it can be passed
 * between Android components. The parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.ixdalio.rx.network.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlatformId() : Parcelable {
    @SerializedName("area")
    var area: String = ""

    @SerializedName("id")
    var id: Int = 0

    constructor(parcel: Parcel) : this() {
        // A null string leaves area at its empty default.
        parcel.readString()?.let { area = it }
        id = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(area)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlatformId> {
        override fun createFromParcel(parcel: Parcel): PlatformId {
            return PlatformId(parcel)
        }

        override fun newArray(size: Int): Array<PlatformId?> {
            return arrayOfNulls(size)
        }
    }
}
