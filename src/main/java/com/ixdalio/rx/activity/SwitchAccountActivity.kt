/*
 * Shows the accounts stored with the current user, plus one extra row for logging in with another
 * account. Tapping an account signs in with it through ApiUser, while tapping the last row clears
 * the user, broadcasts a logout and opens the login screen. AccountAdapter and its two view
 * holders pass the tapped position back to the activity. The activity compares that position with
 * the size of accountList to tell which kind of row was hit.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.leaf.library.StatusBarUtil
import com.jallevo.app.rx.base.image.BaseImage

class SwitchAccountActivity : AppCompatActivity() {

    /**
     * The adapter is built over this same list, so it must be filled before the adapter is set in
     * onCreate.
     */
    private val accountList = java.util.ArrayList<UserModel.AccountList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_account)
        initToolsBar()
        // A null account list leaves this empty, and the adapter then shows only the "other
        // account" row.
        UserManager.getUser(this).accountList?.let {
            accountList.addAll(it)
        }
        findViewById<RecyclerView>(R.id.listview).layoutManager = LinearLayoutManager(this)
        // The callback receives the adapter position. Positions below the list size are accounts,
        // and position equal to the size is the extra last row.
        findViewById<RecyclerView>(R.id.listview).adapter = AccountAdapter(accountList, OnRecyclerViewItemClickListener { i: Int ->
            if (i < accountList.size) {
                login(accountList.get(i).id, accountList.get(i).login_name)
            } else {
                // The last item is "log in with another account"
                UserManager.clearUser(this)
                sendBroadcast(Intent("LOGOUT_ACTION"))
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    private fun initToolsBar() {
        StatusBarUtil.setGradientColor(this, findViewById<Toolbar>(R.id.toolbar))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left)
        }
    }

    /**
     * The third sign-in argument is always passed as an empty string here.
     */
    private fun login(accountId: String, login_name: String) {
        ApiUser.signIn(accountId, login_name, "", object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(model: UserModel.UserInfoModel?) {
                // A null model ends the callback with no toast and no screen change.
                if (model == null) return
                // When isNeedUpdate is false, the new user is saved and the screen closes.
                // UserTitleActivity opens first only when isUpdateTitle is false, and then the
                // login broadcast is sent.
                if (!model.isNeedUpdate) {
                    UserManager.setUser(this@SwitchAccountActivity, model)
                    ToastUtils.showToast(this@SwitchAccountActivity, "账号切换成功")
                    if (!model.isUpdateTitle) {
                        startActivity(Intent(this@SwitchAccountActivity, UserTitleActivity::class.java))
                    }
                    finish()
                    sendBroadcast(Intent("LOGIN_ACTION"))
                } else {
                    // In this branch the user is not saved. Login and nick name go as extras to
                    // UserSureActivity instead.
                    ToastUtils.showToast(this@SwitchAccountActivity, "账号切换成功")
                    val intent = Intent(this@SwitchAccountActivity, UserSureActivity::class.java)
                    intent.putExtra("LOGIN_NAME", model.loginName)
                    intent.putExtra("NIKE_NAME", model.nickName)
                    startActivity(intent)
                    finish()
                }
            }

            // Failures and errors keep this screen open and only show the message, so another
            // account can be tapped.
            override fun onFailure(status: Int, message: String) {
                ToastUtils.showToast(this@SwitchAccountActivity, message)
            }

            override fun onError(message: String) {
                ToastUtils.showToast(this@SwitchAccountActivity, message)
            }
        })
    }

    /**
     * The adapter shows one row per account and always adds one more row at the end. The row type
     * is chosen by position alone.
     */
    internal class AccountAdapter(private var list: List<UserModel.AccountList>, private var listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var TYPE_1 = 0
        private val TYPE_2 = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_1) {
                ViewHolder1(LayoutInflater.from(parent.context).inflate(R.layout.item_account_select, null, false), listener)
            } else {
                ViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.item_login_other_account, null, false), listener)
            }
        }

        override fun getItemCount(): Int {
            // The extra 1 is the "log in with another account" row. For example, 2 accounts give 3
            // rows, and position 2 is that row.
            return list.size + 1
        }
        override fun getItemViewType(position: Int): Int {
            // Positions 0 to list.size - 1 use the account layout, and only the final position
            // uses the other layout.
            return if (position < list.size) TYPE_1 else TYPE_2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Rows from ViewHolder2 need no binding, because their layout has no per-row data.
            if (holder is ViewHolder1) {
                val viewHolder = holder
                val itemView = viewHolder.itemView
                // The check mark goes only on the row whose login name matches the stored one. It
                // is set to GONE otherwise because recycled rows would keep an earlier VISIBLE.
                if (UserManager.getLoginName(itemView.context) == list[position].login_name) {
                    itemView.findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.checked).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.login_name).text = list[position].login_name
                BaseImage.showImage(list[position].avatar_url, itemView.findViewById<RoundImageView>(R.id.user_avatar))
            }
        }
    }

    /**
     * The click listener is attached once when the holder is created and reads layoutPosition at
     * click time, so it stays right after rows are reused.
     */
    internal class ViewHolder1 constructor(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setOnClickListener { v ->
                v.findViewById<ImageView>(R.id.checked).visibility = View.VISIBLE
                listener.onClick(layoutPosition)
            }
        }
    }

    internal class ViewHolder2 constructor(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { v -> listener.onClick(layoutPosition) }
        }
    }

    /**
     * The toolbar's up arrow closes this screen without switching account.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
