/*
 * Sends a password reset request, passing a hashed password and the phone number to ApiUser along
 * with the caller's listener.
 */
package com.ixdalio.rx.controller

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.Util
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.view.ResetPassView
import java.util.Locale

/**
 * 重置密码
 */
class ResetPassController(val view: ResetPassView) {
    /**
     *重置密码
     * @param newPassword String 密码
     * @param phone String 手机号
     */
    fun resetPassword(newPassword: String, phone: String, listener: Network.OnResponseBaseListener) {
        // Locale.ENGLISH keeps the uppercased hash the same whatever the device locale is.
        val mdStr = Util.md5(newPassword).uppercase(Locale.ENGLISH)
        ApiUser.resetPassword(mdStr, phone, listener)
    }
}
