/*
 * Shows one type of message for the logged-in user as a list and marks a message read when its
 * unread row is tapped. The list request and the mark-read request are both posted to the handler,
 * under LOAD_LIST and MARK_READ. When a mark-read succeeds, its callback posts LOAD_LIST again and
 * sets RESULT_OK for the calling screen. The message type and the title come from the KEY_TYPE and
 * KEY_TITLE intent extras, and neither request is sent when KEY_TYPE is absent.
 */
package com.ixdalio.rx.message

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.ixdalio.qx.R
import com.ixdalio.rx.adapter.CommonAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.network.message.MessageModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.utils.ViewHolder
import com.umeng.analytics.MobclickAgent

class MessageListActivity : BaseActivity(){

    companion object {
        private const val TAG = "MessageListActivity"
        const val KEY_TYPE = "TYPE"
        const val KEY_TITLE = "TITLE"
        private const val LOAD_LIST = 583
        private const val MARK_READ = 852
    }

    /**
     * Routes both requests by message code. It returns true for LOAD_LIST and MARK_READ so those
     * messages count as handled, and false for any other code.
     */
    private val handler : Handler = Handler{
        var consumed = false
        consumed = when(it.what){
            LOAD_LIST->{
                intent.getStringExtra(KEY_TYPE)?.run {
                    ApiMessage.list(UserManager.getLoginName(context),this,{
                        hideLoading()
                        // Each successful load builds a new adapter over a copy of the result,
                        // replacing the previous adapter instead of updating it.
                        findViewById<ListView>(R.id.message_list_lv).adapter = MessageListAdapter(ArrayList(it))
                    },{ code, msg ->
                        Log.i("MessageListActivity", "onFailure: $code : $msg")
                        hideLoading()
                    })
                }
                true
            }
            MARK_READ->{
                // The unchecked cast holds only because the item click listener in initData posts
                // MARK_READ with a MessageModel as obj.
                val messageModel = it.obj as MessageModel
                val messageId = messageModel.messageId
                intent.getStringExtra(KEY_TYPE)?.run {
                    ApiMessage.read(UserManager.getLoginName(context), messageId, this, {
                        Log.i("MessageListActivity", "onSuccess: read message marked.")
                        hideLoading()
                        // Reloading after success lets the tapped row redraw from the new result,
                        // with its read colors.
                        loadListData()
                        // This is set only after a successful mark-read, so the launching screen
                        // sees RESULT_OK only when a message was marked read.
                        setResult(Activity.RESULT_OK)
                    }, failure = { code, msg ->
                        Log.i("MessageListActivity", "onFailure: $code : $msg")
                        hideLoading()
                    })
                }

                true
            }
            else->false
        }
        consumed
    }


    /**
     * It is an inner class so it can reach the activity's context for colors. Read rows are grey
     * in all three fields. Unread rows use tab_indicator_text for content and time and black for
     * the title.
     */
    inner class MessageListAdapter(data : List<MessageModel>)  : CommonAdapter<MessageModel>(data, R.layout.message_list_item_layout){
        override fun convert(holder: ViewHolder, messageModel: MessageModel) {
            holder.setText(R.id.message_list_item_content_tv, messageModel.content)
                .setText(R.id.message_list_item_time_tv, TimeUtils.getDateTimeDescription(messageModel.createTime))
                .setText(R.id.message_list_item_title_tv, messageModel.title)
            holder.setTextColor(R.id.message_list_item_content_tv, ContextCompat.getColor(context, if(messageModel.isRead) android.R.color.darker_gray else android.R.color.tab_indicator_text))
            holder.setTextColor(R.id.message_list_item_time_tv, ContextCompat.getColor(context, if(messageModel.isRead) android.R.color.darker_gray else android.R.color.tab_indicator_text))
            holder.setTextColor(R.id.message_list_item_title_tv, ContextCompat.getColor(context, if(messageModel.isRead) android.R.color.darker_gray else android.R.color.black))
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_list
    }

    override fun initTitleBar() {

    }

    override fun initSubView() {

    }

    override fun initData() {
        // If commonTitleTv is null, the title is not set.
        commonTitleTv?.setText(intent.getStringExtra(KEY_TITLE))
        findViewById<ListView>(R.id.message_list_lv).setOnItemClickListener { parent, view, position, id ->
            val messageModel = parent.getItemAtPosition(position) as MessageModel
            // The click is dispatched before the read check, so read and unread rows both open
            // through MessageDispatcher.
            MessageDispatcher.messageListItemClick(context, intent.getStringExtra(KEY_TYPE), messageModel)
            //标记已读
            if (!messageModel.isRead) {
                // Only unread rows post MARK_READ, so tapping a row that is already read sends no
                // request.
                handler.sendMessage(handler.obtainMessage(MARK_READ, messageModel))
            }
        }
        // The loading indicator is shown once here. The success and failure callbacks of the
        // requests hide it.
        showLoading()
        loadListData()
    }

    /**
     * Posts the request to the handler rather than calling it directly. The mark-read success
     * callback reuses it to refresh.
     */
    fun loadListData() {
        handler.sendEmptyMessage(LOAD_LIST)
    }

    override fun onResume() {
        super.onResume()
        // The same page label is used for onPageStart here and onPageEnd in onPause, so the two
        // calls pair up.
        MobclickAgent.onPageStart("消息列表页")
        RXAnalyties.onResume(this, "消息列表页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("消息列表页")
        RXAnalyties.onPuase(this, "消息列表页")
    }
}
