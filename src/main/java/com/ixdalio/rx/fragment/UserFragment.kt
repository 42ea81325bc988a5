/*
 * Shows the user's own profile screen. A toolbar menu opens settings, a header shows the name,
 * phone number and avatar, and a RecyclerView lists entries by type, with a UserModel always
 * placed first to drive the feature buttons. Each time the fragment becomes visible, initData
 * rebuilds the list from the locally stored user and draws it, then asks the server for fresh
 * info. A successful reply is saved through UserManager before setUserInfo re-reads it. A status-2
 * failure clears the stored user and broadcasts a logout. Analytics page tracking starts in
 * onFragmentVisibleChange and ends in onPause.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.R
import com.ixdalio.questionbank.activity.PaperListActivity
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.activity.DocumentListActivity
import com.ixdalio.rx.activity.MyCourseActivity
import com.ixdalio.rx.activity.MyFavorActivity
import com.ixdalio.rx.activity.SettingActivity
import com.ixdalio.rx.activity.UserInfoSettingActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.message.MessageCenterActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.questionbank.PaperType
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.DisplayUtil
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.jallevo.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.startActivity

class UserFragment : KBaseFragment(), View.OnClickListener {
    /**
     * Created in onViewCreated, so it is null before the view exists; callers use safe calls.
     */
    private var adapter: Adapter? = null
    /**
     * Shared by reference with the adapter, so changing it and calling notifyDataSetChanged
     * redraws the rows. initData resets it to one UserModel; the adapter can also draw AdModel,
     * DocumentColumn and Label entries.
     */
    private val list: MutableList<Any?> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_mine)
        // Returns true only for the settings item, marking it handled; any other item falls
        // through to false.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_settings ->{
                    requireActivity().startActivity<SettingActivity>()
                    return@setOnMenuItemClickListener true
                }
            }
            return@setOnMenuItemClickListener false
        }
        adapter = Adapter(list)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Fills the list and header right away; onResume calls initData again through
        // onFragmentVisibleChange.
        initData()
        // The click is routed to onClick, which compares the clicked view against this layout.
        requireView().findViewById<RelativeLayout>(R.id.top_user_layout).setOnClickListener(this)
    }

    private fun initData() {
        // Clearing first keeps exactly one UserModel at index 0, which getUserInfo later
        // overwrites in place.
        list.clear()
        val userModel = UserModel()
        // Without a context the placeholder has a null userInfo. The feature row still binds and
        // shows zero counts.
        userModel.userInfo = context?.let { UserManager.getUser(it) }
        list.add(userModel)
        // Asynchronous: the header and list are drawn first from cached values, then redrawn when
        // the reply arrives.
        getUserInfo()
        setUserInfo()
        adapter?.notifyDataSetChanged()
    }

    private fun getUserInfo() {
        val loginName = context?.let { UserManager.getLoginName(it) }
        // No request is sent when the stored login name is null or empty, so a logged-out user
        // keeps the placeholder row.
        if (!TextUtils.isEmpty(loginName)) {
            ApiUser.info(loginName, object : Network.OnResponseModelListener<UserModel> {
                override fun onSuccess(model: UserModel?) {
                    // The reply can arrive after the fragment is detached. Returning early avoids
                    // requireView/requireActivity throwing.
                    if (!isAdded) {
                        return
                    }
                    if (context != null) {
                        if (model?.userInfo != null) {
                            // Must be stored before setUserInfo below, because setUserInfo reads
                            // from UserManager rather than from this model.
                            UserManager.setUser(context!!, model.userInfo!!)
                        }
                    }

                    // Replaces the cached placeholder so the server's counts reach the feature
                    // row; a null model keeps the old entry.
                    if (list.size > 0 && model != null) {
                        list[0] = model
                    }
                    setUserInfo()
                    adapter?.notifyDataSetChanged()
                }

                override fun onFailure(status: Int, message: String) {
                    if (!isAdded) {
                        return
                    }
                    // Status 2 is handled as an ended session. The stored user is cleared,
                    // LOGOUT_ACTION is broadcast and media progress is wiped. setUserInfo then
                    // re-reads the stored login name to redraw the header.
                    if (status == 2) {
                        val context = context
                        if (context != null) {
                            UserManager.clearUser(context)
                            context.sendBroadcast(Intent("LOGOUT_ACTION"))
                        }
                        // A MediaKit failure is only logged, so the header refresh and the toast
                        // still run.
                        try {
                            MediaKit.clearProgressRecord()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        setUserInfo()
                    }
                    // Shown for every failure status, including the status-2 logout.
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
                }

                override fun onError(message: String) {
                    if (!isAdded) {
                        return
                    }
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming counts as becoming visible, so every return to this screen reloads the data and
        // fetches ads.
        this.onFragmentVisibleChange(true)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            initData()
            context?.let { WelcomeActivity.getAdByNet(it) }
            // Started here and ended in onPause with the same page name.
            MobclickAgent.onPageStart("我的")
            RXAnalyties.onResume(activity, "我的")
        }
    }

    private fun setUserInfo() {
        // The header branch depends only on whether a login name is stored, not on the cached user
        // object.
        if (TextUtils.isEmpty(context?.let { UserManager.getLoginName(it) })) {
            requireView().findViewById<TextView>(R.id.nick_name_tv).text = "快,点我登录"
            requireView().findViewById<TextView>(R.id.user_real_name).visibility = View.GONE
            requireView().findViewById<RoundImageView>(R.id.user_avatar)
                .setImageResource(R.drawable.user_default_avatar)
        } else {
            // Mask the middle digits of the mobile number
            requireView().findViewById<TextView>(R.id.nick_name_tv).text =
                context?.let { UserManager.getMobile(it) }.let { phone ->
                    if (phone != null && phone.length > 10) {
                        // For "13812345678" (length 11), substring(3, 7) is "1234" and the text
                        // becomes "138****5678". Numbers of 10 characters or fewer are shown as
                        // stored, and a null number gives null text.
                        val stars = phone.substring(3, 7)
                        phone.replace(stars, "****")
                    } else {
                        phone
                    }
                }
            // Re-shown here because the logged-out branch hides it.
            requireView().findViewById<TextView>(R.id.user_real_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.user_real_name).text =
                context?.let { UserManager.getRealName(it) }
            BaseImage.setAvatar(
                context?.let { UserManager.getAvatarUrl(it) },
                requireView().findViewById<ImageView>(
                    R.id.user_avatar
                )
            )
        }
    }

    /**
     * One single-text row. A null color keeps the layout's text color. size is applied through
     * TextView.textSize, which is in scaled pixels. gravity takes android.view.Gravity flags.
     */
    data class Label(
        val color: Int?,
        val size: Int,
        val text: String,
        val gravity: Int
    )

    /**
     * Uses layout resource ids as view types, so onCreateViewHolder can inflate the viewType
     * directly.
     */
    class Adapter(val list: List<Any?>) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
        }

        /**
         * Any entry that is not a UserModel, AdModel or DocumentColumn maps to the label layout.
         * onBindViewHolder then casts it to Label, so such entries must be Labels.
         */
        override fun getItemViewType(position: Int): Int {
            val item = list.get(position)
            if (item is UserModel) {
                return R.layout.user_fragment_feature_list_layout
            } else if (item is AdModel) {
                return R.layout.user_fragment_item_ad
            } else if (item is DocumentColumn) {
                return R.layout.user_fragment_item_document
            } else {
                return R.layout.user_fragment_item_single_label
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            val model = list.get(position)
            if (model is UserModel) {
                // Reset on every bind because recycled views would otherwise keep the previous
                // counts.
                itemView.findViewById<TextView>(R.id.course_count).text = "0 >"
                itemView.findViewById<TextView>(R.id.message_count).text = "0 >"
                val count = model.count
                if (count != null) {
                    itemView.findViewById<TextView>(R.id.course_count).text =
                        "${count.course} >"

                    // Red HTML markup is used only for a positive count; zero keeps the plain "0
                    // >" set above.
                    if (count.message > 0) {
                        itemView.findViewById<TextView>(R.id.message_count).text =
                            Html.fromHtml("<font color=red> ${count.message}</font> >")
                    }
                }
                itemView.findViewById<ConstraintLayout>(R.id.course_layout).setOnClickListener {
                    // Course, class, exam and download buttons do nothing when logged out; only
                    // the message button opens regardless.
                    if (UserManager.isLogin(it.context)) {
                        itemView.context.startActivity<MyCourseActivity>()
                    }
                }
                itemView.findViewById<ConstraintLayout>(R.id.class_layout).setOnClickListener {
                    if (UserManager.isLogin(it.context)) {
                        // The web page address is h5Url plus a hash route of user id, login name
                        // and platform id, read at click time.
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                WebActivity::class.java
                            ).putExtra(
                                "Url",
                                Network.h5Url + "#/m/classList/${UserManager.getUserId(itemView.context)}/${
                                    UserManager.getLoginName(
                                        itemView.context
                                    )
                                }/${GlobalCache.getInstance().platformId}"
                            )
                        )
                    }
                }
                itemView.findViewById<ConstraintLayout>(R.id.exam_layout).setOnClickListener {
                    if (UserManager.isLogin(it.context)) {
                        // Casting itemView.context to Activity requires the RecyclerView to be
                        // inflated with an Activity context.
                        PaperListActivity.startPaperListActivity(
                            itemView.context as Activity,
                            PaperType.Mock
                        ) { examId, buttonId ->
                            if (buttonId == R.id.paper_button) {
                                it.context.startActivity(
                                    Intent(
                                        itemView.context,
                                        WebActivity::class.java
                                    ).putExtra(
                                        "Url",
                                        Network.h5Url + "#/m/exam/review/${UserManager.getUserId(
                                            it.context
                                        )}/$examId/${GlobalCache.getInstance().platformId}?title_bar_mode=none"
                                    )
                                )
                            } else {
                                it.context.startActivity(
                                    Intent(
                                        itemView.context,
                                        WebActivity::class.java
                                    ).putExtra(
                                        "Url",
                                        Network.h5Url + "#/m/exam/${UserManager.getUserId(
                                            it.context
                                        )}/$examId/${GlobalCache.getInstance().platformId}?title_bar_mode=none"
                                    )
                                )
                            }
                        }
                    }
                }
                itemView.findViewById<ConstraintLayout>(R.id.down_layout).setOnClickListener {
                    if (UserManager.isLogin(it.context)) {
                        itemView.context.startActivity<MyFavorActivity>()
                    }
                }
                itemView.findViewById<ConstraintLayout>(R.id.message_layout).setOnClickListener {
                    itemView.context.startActivity<MessageCenterActivity>()
                }
            } else if (model is AdModel) {
                BaseImage.showImage(model.imageUrl, itemView.findViewById(R.id.ad))
                // The banner spans the screen width at one fifth of that height, e.g. width 1080
                // gives 1080 by 216.
                val width = DisplayUtil.getScreenWidth(itemView.context)
                itemView.findViewById<ImageView>(R.id.ad).layoutParams =
                    ConstraintLayout.LayoutParams(
                        width,
                        width / 5
                    )
                itemView.findViewById<ImageView>(R.id.ad).setOnClickListener {
                    // The click is passed, with its model, to the same ad handler WelcomeActivity
                    // uses.
                    WelcomeActivity.adClick(model, itemView.context)
                }
            } else if (model is DocumentColumn) {
                itemView.findViewById<TextView>(R.id.name).text = model.name
                itemView.setOnClickListener {
                    // Opens the column's document list, passing its id and type; the context must
                    // also be an Activity here.
                    DocumentListActivity.start(
                        itemView.context as Activity,
                        column_id = model.id,
                        type = model.type
                    )
                }
            } else {
                // Smart-casts model so the Label fields can be read below.
                model as Label
                if (model.color != null) {
                    // Applied only when set; a recycled view keeps whatever color it had before.
                    itemView.findViewById<TextView>(R.id.tv).setTextColor(model.color)
                }
                itemView.findViewById<TextView>(R.id.tv).text = model.text
                itemView.findViewById<TextView>(R.id.tv).textSize = model.size.toFloat()
                itemView.findViewById<TextView>(R.id.tv).gravity = model.gravity
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the page tracking started in onFragmentVisibleChange.
        MobclickAgent.onPageEnd("我的")
        RXAnalyties.onPuase(activity, "我的")
    }

    override fun onClick(v: View?) {
        val context = context
        if (context != null) {
            // Clicks while logged out are ignored; the login prompt shown in the header opens
            // nothing here.
            if (UserManager.isLogin(context)) {
                if (v == view?.findViewById<RelativeLayout>(R.id.top_user_layout)) {
                    context.startActivity<UserInfoSettingActivity>()
                }
            }
        }

    }

    companion object {
        /**
         * Plain factory with no arguments; all data is loaded from UserManager and the network
         * once the view exists.
         */
        fun newInstance(): UserFragment {
            return UserFragment()
        }
    }
}
