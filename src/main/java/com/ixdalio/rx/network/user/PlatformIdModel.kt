/*
 * Extends BaseModel with a "data" array that Gson maps into a list of PlatformId.
 */
package com.ixdalio.rx.network.user

import com.ixdalio.rx.network.BaseModel
import com.google.gson.annotations.SerializedName

class PlatformIdModel : BaseModel() {

    @SerializedName("data")
    var data: ArrayList<PlatformId> = ArrayList()
}
