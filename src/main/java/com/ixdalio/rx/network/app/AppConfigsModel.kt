package com.ixdalio.rx.network.app

import com.ixdalio.rx.network.BaseModel
import com.google.gson.annotations.SerializedName

/**
 * AppConfigsModel
 *
 * @constructor Create empty App configs model
 */
class AppConfigsModel : BaseModel() {
    /**
     * The server sends the list under "data".
     */
    @SerializedName("data")
    var list: List<AppConfig>? = null
}
