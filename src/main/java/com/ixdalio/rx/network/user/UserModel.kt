/*
 * Gson mapping for a user profile response. UserModel extends BaseModel and adds three optional
 * sections: profile details, activity counts and a virtual coin record. Most fields take their
 * JSON key from @SerializedName. VirtualSystem and AccountList have no such annotations, so their
 * property names must match the JSON keys exactly.
 */
package com.ixdalio.rx.network.user

import com.ixdalio.rx.network.BaseModel
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Each section is nullable and stays null when the response leaves out its key.
 */
class UserModel : BaseModel() {
    @SerializedName("user_info")
    var userInfo: UserInfoModel? = null
    @SerializedName("count")
    var count: CountModel? = null
    @SerializedName("virtual_system")
    var virtualSystem: VirtualSystem? = null

    class UserInfoModel {

        @SerializedName("isUpdateTitle")
        var isUpdateTitle = false
        @SerializedName("idcard")
        var idCard: String? = null
        @SerializedName("need_update")
        var isNeedUpdate = false
        /**
         * 是否已采集人脸库
         */
        @SerializedName("isGatherFace")
        var isGatherFace: Int = 0
        /**
         * 手机号是否已完整
         */
        @SerializedName("is_mobile_valid")
        var isMobileValid = false
        /**
         * 是否内部用户
         */
        @SerializedName("is_internal")
        var isInternal = false

        @SerializedName("login_name")
        var loginName: String = ""
        @SerializedName("nick_name")
        var nickName: String = ""
        /**
         * Keeps "M" when the response has no "sex" key, because the initializer runs before Gson
         * fills the object.
         */
        @SerializedName("sex")
        var sex: String = "M"
        @SerializedName("mobile")
        var mobile: String = ""
        @SerializedName("real_name")
        var realName: String = ""
        @SerializedName("avatar_url")
        var avatarUrl: String = ""
        @SerializedName("signature")
        var signature: String = ""
        @SerializedName("tags")
        var tags: String = ""
        @SerializedName("id")
        var id: String = ""
        @SerializedName("active_platform")
        var activePlatform: String = ""
        @SerializedName("email")
        var email: String = ""
        /**
         * Filled from the "platform_ids" array. It starts as an empty list, so callers can iterate
         * over it when the key is missing.
         */
        @SerializedName("platform_ids")
        var platform: List<PlatformIdsModel> = ArrayList()
        @SerializedName("account_list")
        var accountList: ArrayList<AccountList> = ArrayList()

        override fun toString(): String {
            // Builds a new Gson on every call, so the printed text uses JSON keys such as
            // "login_name" rather than the Kotlin names.
            return Gson().toJson(this);
        }
    }

    class PlatformIdsModel {
        @SerializedName("if_open")
        var ifOpen: Int = 0
        @SerializedName("platform_id")
        var platformId: String? = null
        @SerializedName("platform_name")
        var platformName: String? = null
    }

    class CountModel {
        @SerializedName("messages")
        var message: Int = 0
        @SerializedName("classNum")
        var classNum: Int = 0
        @SerializedName("plans")
        var plan: Int = 0
        @SerializedName("favors")
        var favor: Int = 0
        @SerializedName("courses")
        var course: Int = 0
        @SerializedName("examNum")
        var examNum: Int = 0
    }

    /**
     * Snake_case property names such as today_coin and is_clock_in serve directly as the JSON
     * keys.
     */
    class VirtualSystem{
        //今天获取的虚拟币
        var today_coin: Int=0
        //规则
        var rule: String? =null
        //已有的虚拟币
        var coin:Int=0
        //邀请好友获得的虚拟币
        var invite_coin:Int=0
        var  invitations:Int=0
        //签到的次数
        var  days:Int=0
        /**
         * 是否已经签到
         */
        var is_clock_in:Boolean = false
        var  invite:String? =null
    }

    /**
     * Has no default values. Gson matches each property, such as login_name, to the key with the
     * same name.
     */
    data class AccountList(
            var id:String,
            var login_name:String,
            var nick_name:String?,
            var avatar_url:String?
    )
}
