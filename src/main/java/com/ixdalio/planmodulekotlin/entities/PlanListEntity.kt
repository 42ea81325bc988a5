/*
 * Carries one plan's summary: name, owner, status, credit value, end time, image and progress
 * texts. It implements Parcelable so it can travel in an Android Parcel. The Parcel constructor
 * and writeToParcel must keep the same field order, and CREATOR rebuilds instances from that
 * stream.
 */
package com.ixdalio.planmodulekotlin.entities

import android.os.Parcel
import android.os.Parcelable

data class PlanListEntity(var id: String,var name:String?,var user_name:String?,
                          var status:Int?,var assess_status: String?, var end_at: String?,
                          var assess_value: Double,var image_url: String?,
                          var plan_progress : String?,var plan_finish_progress :String?,var exam_progress :String?):Parcelable{
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
     * only one place shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(user_name)
        // writeValue keeps a null status, so on reading, readValue gives null and the cast yields
        // null.
        parcel.writeValue(status)
        parcel.writeString(assess_status)
        parcel.writeString(end_at)
        parcel.writeDouble(assess_value)
        parcel.writeString(image_url)
        parcel.writeString(plan_progress)
        parcel.writeString(plan_finish_progress)
        parcel.writeString(exam_progress)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<PlanListEntity> {
        override fun createFromParcel(parcel: Parcel): PlanListEntity {
            return PlanListEntity(parcel)
        }

        override fun newArray(size: Int): Array<PlanListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
