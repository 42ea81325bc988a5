/*
 * Runs the verification steps of the password reset flow against ApiApp and ApiUser, and every
 * request is tagged with the "resetPassword" purpose. First an image code is fetched and shown on
 * the view as a bitmap. The user's answer to that image is then sent with the phone number to
 * request an SMS code, and the SMS code the user enters is checked last. The first two steps
 * report straight to the held VerifyView, while the check uses a listener the caller passes in.
 */
package com.ixdalio.rx.controller

import android.graphics.BitmapFactory
import android.util.Base64
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.view.VerifyView

class VerifyController(val view: VerifyView) {
    /**
     * 获取图形验证码
     *
     * @param loginName
     * @param token 需要从返回的图片数据中去掉的字符串
     */
    fun requestPictureVerificationCode(loginName: String, token: String) {
        ApiApp.imageCode(loginName, "resetPassword", object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(model: ImageCodeModel.VCode?) {
                // A null model is ignored, so nothing is shown and no message appears.
                model?.let {
                    // The token text is removed from the returned string before Base64 decoding,
                    // and code is asserted non-null with !!.
                    val code =
                        Base64.decode(model.code!!.replace(token, ""), Base64.DEFAULT)
                    // The decoded bytes become a bitmap, which goes to the view unchanged.
                    val decodedByte =
                        BitmapFactory.decodeByteArray(code, 0, code.size)
                    view.displayPictureVVerification(decodedByte)
                }
            }

            override fun onFailure(status: Int, message: String) {
                view.displayMessage(message)
            }

            override fun onError(message: String) {
                view.displayMessage(message)
            }
        })
    }

    /**
     * 获取短信验证码
     *
     * @param phone
     * @param pictureVerificationCode
     */
    fun requestVerificationCode(phone: String, pictureVerificationCode: String) {
        ApiApp.smsCode(phone, pictureVerificationCode, "resetPassword", object : Network.OnResponseStringListener {
            override fun onSuccess(msg: String) {
                // The success string from the SMS request is handed to the view as the
                // verification code.
                view.setVerificationCode(msg)
            }

            override fun onFailure(status: Int, message: String) {
                view.displayMessage(message)
            }

            override fun onError(message: String) {
                view.displayMessage(message)
            }
        })
    }

    /**
     * 检验验证码
     * @param phone String 手机号
     * @param textVerificationCode String 验证码
     * @param listener OnResponseBaseListener 回调
     */
    fun requestCheckVerificationCode(phone: String, textVerificationCode: String, listener: Network.OnResponseBaseListener) {
        ApiUser.verificationCode(textVerificationCode, phone, "resetPassword", listener)
    }
}
