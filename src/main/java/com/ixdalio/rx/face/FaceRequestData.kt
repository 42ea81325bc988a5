/*
 * Carries one face-check request's parameters between Android components as a Parcelable. Fields
 * left unset default to empty strings, zero or FaceVerifyApiType.None, so each caller fills only
 * what its check uses. Writing and reading use one fixed field order, and the enum travels by its
 * name.
 */
package com.ixdalio.rx.face

import android.os.Parcel
import android.os.Parcelable

/**
 * 人脸识别请求参数实体类
 */
data class FaceRequestData (
    val apiType: FaceVerifyApiType = FaceVerifyApiType.None,
    val token:String = "",
    val courseId:String = "",
    val sectionId:String="",
    val playPosition:Int = 0,
    val realName:String = "",
    val idCard:String = "",
    val packageId: String= "",
    val studyId:String = ""
): Parcelable {

    /**
     * Field order here must match createFromParcel exactly, so adding a field means inserting it
     * at the same position in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiType.name)
        parcel.writeString(token)
        parcel.writeString(courseId)
        parcel.writeString(sectionId)
        parcel.writeInt(playPosition)
        parcel.writeString(realName)
        parcel.writeString(idCard)
        parcel.writeString(packageId)
        parcel.writeString(studyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceRequestData> {
        /**
         * Reads the values back in write order; valueOf needs the exact enum name that
         * writeToParcel stored.
         */
        override fun createFromParcel(parcel: Parcel): FaceRequestData {
            return FaceRequestData(
                FaceVerifyApiType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FaceRequestData?> {
            return arrayOfNulls(size)
        }
    }
}
