/*
 * Shows the signed-in user's message categories in a pull-to-refresh list and opens a category's
 * message list when a row is tapped. Every load goes through the handler's LOAD_DATA message: the
 * first open, a swipe refresh, and a return from the list screen with RESULT_OK. That message
 * calls ApiMessage.category, and a non-empty result replaces the contents of the shared messages
 * list that backs the adapter. An empty or failed response shows the empty-state layout only when
 * nothing was loaded before. Page start and end are reported to both analytics tools in onResume
 * and onPause.
 */
package com.ixdalio.rx.message

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View

import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.CommonAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.network.message.MessageCategoryModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.utils.ViewHolder
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_message_center.*

class MessageCenterActivity : BaseActivity() {

    companion object {
        private const val TAG = "MessageCenterActivity"
        private const val REQUEST_LIST = 201
        private const val LOAD_DATA = 0x203
    }

    private val messages = ArrayList<MessageCategoryModel>()
    // The adapter holds this same list instance, so clearing it, refilling it and calling
    // notifyDataSetChanged updates the rows without building a new adapter.
    private val adapter = MessageAdapter(this.messages)

    // Returns true only for LOAD_DATA to mark the message as handled; any other what value returns
    // false.
    private val handler = Handler {
        when (it.what) {
            LOAD_DATA -> {
                ApiMessage.category(UserManager.getLoginName(context), {
                    hideLoading()
                    swipe_container.isRefreshing = false
                    // An empty result leaves earlier items on screen; the empty layout appears
                    // only if nothing was shown before.
                    if (it.isEmpty()) {
                        if (this.messages.isEmpty()) {
                            showList(false)
                        }
                    } else {
                        this.messages.clear()
                        this.messages.addAll(it)
                        adapter.notifyDataSetChanged()
                        showList(true)
                    }
                }, { code, error ->
                    Log.i(TAG, "onFailure: $code : $error")
                    hideLoading()
                    swipe_container.isRefreshing = false
                    // A failure also keeps existing items visible rather than clearing them.
                    if (this.messages.isEmpty()) {
                        showList(false)
                    }
                })
                return@Handler true
            }
            else -> {
                return@Handler false
            }
        }
    }

    // Exactly one of the list and the empty-state layout is visible after each call.
    fun showList(isShow: Boolean) {
        no_data_layout.visibility = if (isShow) View.GONE else View.VISIBLE
        message_lv.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun initData() {
        commonTitleTv?.text = "消息"

        swipe_container.setColorSchemeResources(R.color.colorPrimary)

        swipe_container.setOnRefreshListener {
            handler.sendEmptyMessage(LOAD_DATA)
        }

        // The full loading indicator is shown only for the first load; later reloads use the swipe
        // spinner. Both callbacks hide both.
        showLoading()
        handler.sendEmptyMessage(LOAD_DATA)

        message_lv.adapter = adapter

        message_lv.setOnItemClickListener { _, _, position, _ ->
            val message = this.messages[position]
            val intent = Intent(context, MessageListActivity::class.java)
            intent.putExtra("TITLE", message.showTitle)
            intent.putExtra("TYPE", message.type)
            // REQUEST_LIST lets onActivityResult reload the categories, for example their new
            // counts, when the list screen returns.
            startActivityForResult(intent, REQUEST_LIST)
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("消息页")
        RXAnalyties.onPuase(this, "消息页")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("消息页")
        RXAnalyties.onResume(this, "消息页")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a result other than RESULT_OK, leaves the list unchanged.
        if (requestCode == REQUEST_LIST && resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessage(LOAD_DATA)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_center
    }

    override fun initTitleBar() {

    }

    override fun initSubView() {

    }

    inner class MessageAdapter(datas: MutableList<MessageCategoryModel>) : CommonAdapter<MessageCategoryModel>(datas, R.layout.message_item_layout) {
        override fun convert(holder: ViewHolder, message: MessageCategoryModel) {
            holder.setText(R.id.message_item_title_tv, message.showTitle)
                    .setText(R.id.message_item_content_tv, message.content)
                    .setImage(R.id.message_item_iv, message.iconResId)

            // The badge is reset to hidden first so that a row bound again does not keep an
            // earlier item's count.
            holder.setVisibility(R.id.message_item_new_count_tv, View.GONE)
            // A count of 0 or less keeps the badge hidden; a count of 3 shows "3".
            if (message.newCount > 0) {
                holder.setText(R.id.message_item_new_count_tv, message.newCount.toString())
                        .setVisibility(R.id.message_item_new_count_tv, View.VISIBLE)
            }
        }

    }
}
