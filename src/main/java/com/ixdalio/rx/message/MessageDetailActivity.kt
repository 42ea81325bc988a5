/*
 * Shows a single message's title, time and content. If the launching intent has no ID extra, the
 * fields are filled directly from the TITLE, TIME and CONTENT extras. Otherwise the message is
 * fetched with ApiMessage.info for the logged-in user, and the fields are filled from the
 * response. Page start and end are reported to analytics in onResume and onPause.
 */
package com.ixdalio.rx.message

import android.text.TextUtils
import android.util.Log

import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_message_detail.*

class MessageDetailActivity : BaseActivity() {

    companion object {
        private const val TAG = "MessageInfoActivity"
        /**
         * Callers use these keys to pass either an ID or the three display fields.
         */
        const val KEY_ID  = "ID"
        const val KEY_TITLE  = "TITLE"
        const val KEY_TIME  = "TIME"
        const val KEY_CONTENT  = "CONTENT"
    }

    override fun initData() {
        commonTitleTv?.text = "消息详情"

        // TextUtils.isEmpty treats a missing ID and an empty ID the same, so both take the extras
        // path.
        if (TextUtils.isEmpty(intent.getStringExtra(KEY_ID))) {
            message_detail_title_tv.text = intent.getStringExtra(KEY_TITLE)
            // Both paths format the raw time with TimeUtils.getDateTimeDescription.
            message_detail_time_tv.text = TimeUtils.getDateTimeDescription(intent.getStringExtra(KEY_TIME))
            message_detail_content_tv.text = intent.getStringExtra(KEY_CONTENT)
        } else {
            // The ID is already known to be non-empty here; ?.let only satisfies the nullable
            // type.
            intent.getStringExtra(KEY_ID)?.let {
                ApiMessage.info(UserManager.getLoginName(context), it, {
                    message_detail_title_tv.text = it.title
                    message_detail_time_tv.text = TimeUtils.getDateTimeDescription(it.createTime)
                    message_detail_content_tv.text = it.content
                }, { code, error ->
                    Log.i(TAG, "onFailure: $code : $error")
                })
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun initTitleBar() {

    }

    override fun initSubView() {

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("消息详情页")
        RXAnalyties.onResume(this, "消息详情页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("消息详情页")
        RXAnalyties.onPuase(this, "消息详情页")
    }

}
