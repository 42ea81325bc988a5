/*
 * Keeps the signed-in user's info cached in memory and backed by a JSON string in preferences. Its
 * getters turn null fields into empty strings or lists. getUser loads from preferences on first
 * use and caches the parsed model, while setUser and clearUser update the cache and preferences
 * together. getLoginName also checks mobile validation. When that check fails, it fetches fresh
 * info once, saves it, and opens MobileValidActivity if the mobile is still not validated. isLogin
 * shows a login dialog when there is no login name. checkNeedReLogin wipes the stored user when
 * the saved record version is below 1.
 */
package com.ixdalio.rx.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.rx.activity.MobileValidActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.network.user.UserModel.AccountList
import com.ixdalio.rx.network.user.UserModel.PlatformIdsModel
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.view.LoginPopMenuNew
import com.google.gson.Gson

object UserManager {

    /**
     * Null means the user has not been loaded yet or was cleared.
     */
    private var userInfoModel: UserInfoModel? = null

    var isGetInfo = false

    fun clearUser(context: Context) {
        userInfoModel = null
        PreferenceUtils(context).saveUserInfo("")
    }

    fun setUser(context: Context, model: UserInfoModel) {
        userInfoModel = model
        // getUser reads this string back with Gson, so model.toString() must produce JSON that
        // Gson can parse into UserInfoModel.
        PreferenceUtils(context).saveUserInfo(model.toString())
    }

    fun getUser(context: Context): UserInfoModel {
        var model = userInfoModel
        // After clearUser, the cache is null and the preference is empty. Every call then returns
        // a fresh blank model that is never cached.
        if (model == null) {
            val userInfo = PreferenceUtils(context).getUserInfo()
            if (TextUtils.isEmpty(userInfo)) {
                return UserInfoModel()
            }
            model = Gson().fromJson(userInfo, UserInfoModel::class.java)
            userInfoModel = model
        }
        // Covers a null result from fromJson, so callers always get a non-null model.
        return model ?: UserInfoModel()
    }

    fun getLoginName(context: Context): String {
        val loginName = getUser(context).loginName
        // A blank name means no one is logged in. The function returns "" and skips the mobile
        // check and the request.
        if (loginName.isNullOrBlank()) {
            return ""
        }
        if (!getMobileValid(context)) {
            // isGetInfo is set while the info request is out, so repeated calls send only one.
            // It is reset on failure.
            if (!isGetInfo) {
                isGetInfo = true
                // isGetInfo stays true after a success, so later calls in this process send no
                // further info request.
                ApiUser.info(loginName, object : Network.OnResponseModelListener<UserModel> {
                    override fun onSuccess(model: UserModel?) {
                        model?.userInfo?.let { bean ->
                            setUser(context, bean)
                        }
                        if (!getMobileValid(context)) {
                            // The Handler uses the looper of the thread running this callback. It
                            // starts the activity when its message is handled.
                            Handler {
                                val intent = Intent(context, MobileValidActivity::class.java)
                                // With a non-Activity context nothing is started.
                                if (context is Activity) {
                                    context.startActivity(intent)
                                }
                                true
                            }.sendEmptyMessage(0)
                        }
                    }

                    override fun onFailure(status: Int, message: String) {
                        isGetInfo = false
                    }

                    override fun onError(message: String) {
                        isGetInfo = false
                    }
                })
            }
        }
        return loginName
    }

    fun getUserId(context: Context): String {
        val id = getUser(context).id
        return id ?: ""
    }

    fun getNickName(context: Context): String {
        val nickName = getUser(context).nickName
        return nickName ?: ""
    }

    fun getRealName(context: Context): String {
        val realName = getUser(context).realName
        return realName ?: ""
    }

    fun getSex(context: Context): String {
        val sex = getUser(context).sex
        return sex ?: ""
    }

    fun getAvatarUrl(context: Context): String {
        val avatarUrl = getUser(context).avatarUrl
        return avatarUrl ?: ""
    }

    fun getSignature(context: Context): String {
        val signature = getUser(context).signature
        return signature ?: ""
    }

    fun getMobile(context: Context): String {
        val mobile = getUser(context).mobile
        return mobile ?: ""
    }

    fun isInternal(context: Context): Boolean {
        return getUser(context).isInternal
    }

    fun getMobileValid(context: Context): Boolean {
        return getUser(context).isMobileValid
    }

    fun getAccountList(context: Context): List<AccountList> {
        val accountList = getUser(context).accountList
        return accountList ?: arrayListOf()
    }

    fun getActivePlatform(context: Context): String {
        val activePlatform = getUser(context).activePlatform
        return activePlatform ?: ""
    }

    fun getPlatform(context: Context): List<PlatformIdsModel> {
        val platform = getUser(context).platform
        return platform ?: arrayListOf()
    }

    fun isLogin(context: Context): Boolean {
        return if (TextUtils.isEmpty(getLoginName(context))) {
            // Also triggers getLoginName's mobile check. The context must be an AppCompatActivity
            // here, or the cast throws.
            LoginPopMenuNew.newInstance().show(
                (context as AppCompatActivity).supportFragmentManager,
                "dialog"
            )
            false
        } else true
    }

    fun checkNeedReLogin(context: Context) {
        val prefs = PreferenceUtils(context)
        // Stored records below version 1 are dropped once. Raising the version to 1 stops this
        // from running again.
        if (prefs.userInfoRecordVersion < 1) {
            clearUser(context)
            prefs.saveUserInfoRecordVersion(1)
        }
    }

}
