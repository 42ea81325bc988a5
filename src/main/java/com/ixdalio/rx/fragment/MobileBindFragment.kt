/*
 * Drives a screen that binds a mobile number to the logged-in account. The user types a number,
 * solves an image challenge fetched from the server, requests an SMS code, then submits the number
 * with that code. A valid number, typed or passed in as "param1", triggers requestImageCode. Its
 * payload has the token stripped and is Base64-decoded into the image view. The SMS button starts
 * a countdown on the shared handler, which failure callbacks and onDestroyView cancel and reset to
 * 60. A successful bind stores the returned user and notifies the host Activity.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager

/**
 * All four clickable views share this fragment as their listener, and onClick tells them apart by
 * comparing the clicked view's identity with each looked-up view.
 */
class MobileBindFragment : Fragment(), View.OnClickListener {
    /**
     * Prefilled phone number taken from the arguments; stays null when none were given, so
     * onViewCreated skips the prefill and the early image request.
     */
    private var param1: String? = null
    /**
     * Set in onAttach and cleared in onDetach; it is only read after a successful bind, so a
     * detached fragment skips the notification.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built without newInstance, leaving param1 null.
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mobile_bind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The prefill runs before the TextWatcher is registered below, so setText does not trigger
        // the watcher; the image code must therefore be requested here by hand.
        if (!TextUtils.isEmpty(param1)) {
            view.findViewById<EditText>(R.id.phone_num).setText(param1)
            if (Tool.isMobileNumber(param1)) {
                view.findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.VISIBLE
                view.findViewById<View>(R.id.line).visibility = View.VISIBLE
                // Reads the number back from the field, trimmed of every leading and trailing
                // character at or below a space, rather than using param1 directly.
                val loginName =
                    view.findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                // The token is not sent with the image request; requestImageCode only uses it to
                // strip it out of the returned payload before decoding.
                val token = RxApplication.getTokenId()
                requestImageCode(loginName, token)
                view.findViewById<LinearLayout>(R.id.image_code_layout).requestFocus()
            }
        }
        view.findViewById<EditText>(R.id.phone_num).addTextChangedListener(object : TextWatcher {
            // Every edit first hides the image-code row. onTextChanged shows it again only when
            // the new text is a valid number.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                view.findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.GONE
                view.findViewById<View>(R.id.line).visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit that leaves a valid number sends a new image request. For example,
                // deleting a digit from a valid number and typing it back fetches a fresh
                // challenge.
                val phone_num_check = Tool.isMobileNumber(s.toString())
                if (phone_num_check) {
                    view.findViewById<LinearLayout>(R.id.image_code_layout).visibility =
                        View.VISIBLE
                    view.findViewById<View>(R.id.line).visibility = View.VISIBLE
                    val loginName =
                        view.findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                    val token = RxApplication.getTokenId()
                    requestImageCode(loginName, token)
                    view.findViewById<LinearLayout>(R.id.image_code_layout).requestFocus()
                } else {
                    view.findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.GONE
                    view.findViewById<View>(R.id.line).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // The quit button is shown every time the view is created, whatever the arguments were.
        view.findViewById<TextView>(R.id.quit).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.get_sns_code).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.refresh_image_code).setOnClickListener(this)
        view.findViewById<Button>(R.id.bind_mobile).setOnClickListener(this)
        view.findViewById<TextView>(R.id.quit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        var loginName: String
        var snsCode: String
        var imgCode: String
        if (v === requireView().findViewById<View>(R.id.get_sns_code)) {
            loginName =
                requireView().findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            // The blank check comes before the format check so an empty field gets its own message
            // instead of the invalid-number one.
            if (loginName.isBlank()) {
                requireView().findViewById<EditText>(R.id.phone_num).error =
                    getString(R.string.forgot_username_null_tip)
                requireView().findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            }
            if (!Tool.isMobileNumber(loginName)) {
                requireView().findViewById<EditText>(R.id.phone_num).error =
                    getString(R.string.user_change_right_mobile)
                requireView().findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            }

            // The image answer is required here because requestSnsCode sends it to the server as
            // the identity code.
            imgCode =
                requireView().findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }
            if (imgCode.isBlank()) {
                requireView().findViewById<EditText>(R.id.image_code).error =
                    getString(R.string.identityCode)
                requireView().findViewById<EditText>(R.id.image_code).requestFocus()
                return
            }

            requestSnsCode(loginName, imgCode)

            // The countdown starts as soon as the request is issued, without waiting for the
            // response; the failure and error callbacks in requestSnsCode stop it again.
            handler.post(runnable)
            requireView().findViewById<EditText>(R.id.sns_code).requestFocus()
        } else if (v === requireView().findViewById<View>(R.id.refresh_image_code)) {
            loginName =
                requireView().findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            val token = RxApplication.getTokenId()
            requestImageCode(loginName, token)
        } else if (v === requireView().findViewById<View>(R.id.bind_mobile)) {
            loginName =
                view!!.findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            snsCode = view!!.findViewById<EditText>(R.id.sns_code).text.toString().trim { it <= ' ' }
            imgCode = view!!.findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }

            if (loginName.isBlank()) {
                requireView().findViewById<EditText>(R.id.phone_num).error =
                    getString(R.string.forgot_username_null_tip)
                requireView().findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            }
            if (!Tool.isMobileNumber(loginName)) {
                requireView().findViewById<EditText>(R.id.phone_num).error =
                    getString(R.string.user_change_right_mobile)
                requireView().findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            }
            // The image answer is only validated here. bindMobile receives just the number and the
            // SMS code.
            if (imgCode.isBlank()) {
                requireView().findViewById<EditText>(R.id.image_code).error = "输入右侧计算结果"
                requireView().findViewById<EditText>(R.id.image_code).requestFocus()
                return
            } else if (snsCode.isBlank()) {
                requireView().findViewById<EditText>(R.id.sns_code).error =
                    getString(R.string.forgot_sns_code_null_tip)
                requireView().findViewById<EditText>(R.id.sns_code).requestFocus()
                return
            }
            hideInputkeybord()
            bindMobile(loginName, snsCode)
        } else if (v === requireView().findViewById<View>(R.id.quit)) {
            // Clearing the stored user and broadcasting "LOGOUT_ACTION" only happen while a
            // Context is available; the playback-history clear below runs either way.
            val contextx = context
            if (contextx != null) {
                UserManager.clearUser(contextx)
                contextx.sendBroadcast(Intent("LOGOUT_ACTION"))
            }
            // Exceptions from MediaKit are caught and printed so quitting still reaches the
            // Activity finish.
            try {
                MediaKit.clearProgressRecord()//清除本地视频播放历史
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val context = context
            if (context != null) {
                (context as Activity).finish()
            }
        }
    }

    //短信验证码
    private fun requestSnsCode(loginName: String, identityCode: String) {
        // Success fetches a new image code. Failure and error stop the countdown and restore the
        // button.
        view?.findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
        ApiApp.smsCode(loginName, identityCode, TYPE, object : Network.OnResponseStringListener {
            override fun onSuccess(data: String) {
                var data = data
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                data = if (data.isEmpty()) "" else data
                ToastUtils.showToast(context, "获取验证成功$data")
                val loginNameImg =
                    view?.findViewById<EditText>(R.id.phone_num)?.text?.toString()?.trim { it <= ' ' }
                        ?: return
                val token = RxApplication.getTokenId()
                requestImageCode(loginNameImg, token)
            }

            // Failure and error reset the same state: they stop pending ticks, restore the button
            // label and enable it, and set time back to 60 so the next click counts down from the
            // start.
            override fun onFailure(status: Int, message: String) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                handler.removeCallbacks(runnable)
                view?.findViewById<TextView>(R.id.get_sns_code)?.text = "获取验证码"
                view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                handler.removeCallbacks(runnable)
                view?.findViewById<TextView>(R.id.get_sns_code)?.text = "获取验证码"
                view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }
        })
    }

    //图片验证码
    fun requestImageCode(loginName: String, token: String) {
        // The progress bar is shown for the request and hidden in every callback. Not private,
        // unlike the other request helpers.
        view?.findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
        ApiApp.imageCode(loginName, TYPE, object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(model: ImageCodeModel.VCode?) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                if (model != null) {
                    val imageCode = model.code
                    val imageCodeByteArr =
                        Base64.decode(imageCode.replace(token, ""), Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(
                        imageCodeByteArr, 0,
                        imageCodeByteArr.size
                    )

                    view?.findViewById<ImageView>(R.id.image)?.setImageBitmap(bitmap)
                }
            }

            override fun onFailure(status: Int, message: String) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                ToastUtils.showToast(context, message)

            }

        })
    }

    private fun bindMobile(mobile: String, snsCode: String) {
        // The account is identified by the login name stored in UserManager, not by the number
        // typed on this screen. Without an attached Context the name is null and the bind is
        // refused.
        val loginName = context?.let { UserManager.getLoginName(it) }
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(context, "用户名不能为空")
            return
        }
        view?.findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
        ApiUser.bindMobile(
            loginName,
            mobile,
            snsCode,
            object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                override fun onSuccess(model: UserModel.UserInfoModel?) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                    // isAdded guards the context!! below, since the response can arrive after the
                    // fragment has left its Activity.
                    if (isAdded) {
                        if (model != null) {
                            val context = context!!
                            UserManager.setUser(context, model)
                            UserManager.isGetInfo = true
                            listener?.onFragmentInteraction()
                        }
                    }
                    // The success toast is shown even when the model is null or the fragment is no
                    // longer added, in which case nothing was stored.
                    ToastUtils.showToast(context, "绑定成功")
                }

                override fun onFailure(status: Int, message: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                    ToastUtils.showToast(context, message)
                }

                override fun onError(message: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                    ToastUtils.showToast(context, message)
                }
            })
    }

    /**
     * Seconds left on the SMS button. It is shared by the runnable, the SMS failure callbacks and
     * onDestroyView, which all reset it to 60.
     */
    internal var time = 60//倒计时60s
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every tick of runnable runs there.
     */
    internal var handler = Handler()
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            // Trace: from 60 the first tick sets 59 and shows "59秒", then reposts every 1000 ms.
            // The tick at time 1 shows "0秒". The next tick, at 0, restores the label, enables the
            // button and resets time to 60 without reposting.
            if (time > 0) {
                time--
                requireActivity().runOnUiThread {
                    view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled = false
                    view?.findViewById<TextView>(R.id.get_sns_code)?.text =
                        time.toString() + "秒"
                }
                handler.postDelayed(this, 1000)
            } else {
                requireActivity().runOnUiThread {
                    view?.findViewById<TextView>(R.id.get_sns_code)?.text = "获取验证码"
                    view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled = true
                }
                time = 60
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host Context must implement the listener; otherwise attaching throws, so the
        // fragment can only live in such an Activity.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        // Removing pending ticks here stops the runnable from touching views or calling
        // requireActivity after the view is gone. Resetting time lets a recreated view start a
        // full countdown.
        handler.removeCallbacks(runnable)
        time = 60
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun hideInputkeybord() {
        // Hides the keyboard for whichever view in the host Activity holds focus; with no focused
        // view the window token passed is null.
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = (context as Activity).currentFocus
        imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction()
    }

    companion object {
        /**
         * Sent with both the image-code and SMS-code requests.
         */
        private const val TYPE = "bind"

        @JvmStatic
        fun newInstance(param1: String): MobileBindFragment {
            val fragment = MobileBindFragment()
            val args = Bundle()
            args.putString("param1", param1)
            fragment.arguments = args
            return fragment
        }
    }
}
