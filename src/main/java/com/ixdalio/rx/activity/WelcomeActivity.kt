/*
 * Splash screen that decides where to send the user after start-up, with static helpers for ads.
 * onCreate installs a handler in the shared mHandler. Each onResume calls initSyncConfig, which
 * posts message 0 to that handler: after one second when a cached token is still valid, or once
 * the config sync finishes with no update, a cancelled update, or a failed request. The handler
 * routes only once, opening AdActivity or MainActivity directly or after ProtocolDialog.
 * getAdByNet refreshes the cached ad lists, and adClick opens the screen for a clicked ad and
 * reports the click.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.dialog.ProtocolClickListener
import com.ixdalio.rx.dialog.ProtocolDialog
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.LatestVersion
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.push.PushSetting
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PkgTool
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UpdateUtils
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

import java.util.Date

//判断版本号更新
//未同意显示协议弹窗
//同意好，展示广告页(有广告就展示，否则直接进入主页）
//后台返回直接不再展示广告页
class WelcomeActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "WelcomeActivity"

        /**
         * Shared across all instances and assigned only in onCreate. Any call with fromWelcome
         * true dereferences it with !!, so a WelcomeActivity must have run onCreate first.
         */
        var mHandler: Handler? = null

        fun initSyncConfig(context: Context, fromWelcome: Boolean) {
            val token = PreferenceUtils(context).token
            if (token != null) {
                // Both sides are in seconds because of the integer division by 1000. Example:
                // savetime 1,000,000 ms gives 1000 s; at 4000 s now, the age is 3000. With expires
                // 7200 the sync is skipped and routing is delayed one second.
                if (Date().time / 1000 - token.savetime / 1000 < token.expires) {
                    if (fromWelcome) {
                        mHandler!!.sendEmptyMessageDelayed(0, 1000)
                    }
                    return
                }
            }
            syncConfig(context, fromWelcome)
        }

        private fun syncConfig(context: Context, fromWelcome: Boolean) {
            val channelID = PkgTool.getMetaValue(context, "UMENG_CHANNEL")
            val baiduChannelId = PushSetting().getChannelId(context)
            val baiduUserId = PushSetting().getUserId(context)
            // Passes 1016, the same constant the handler compares with the stored lastVersion,
            // together with the push channel and user ids just read.
            ApiApp.syncConfig(context,
                UserManager.getLoginName(context),
                1016,
                channelID,
                baiduChannelId,
                baiduUserId,
                object : Network.OnResponseModel2Listener<Token, LatestVersion> {
                    override fun onSuccess(model1: Token, model2: LatestVersion) {
                        UpdateUtils.getInstance()
                            .showUpdate(context, false, object : UpdateUtils.CheckUpdateListener {
                                // When an update is found, nothing is posted, so routing waits for
                                // cancelUpdate or whatever the update flow does next.
                                override fun hasUpdate(update: Boolean) {
                                    if (!update && fromWelcome) {
                                        mHandler!!.sendEmptyMessage(0)
                                    }
                                }

                                override fun cancelUpdate() {
                                    if (fromWelcome) {
                                        mHandler!!.sendEmptyMessage(0)
                                    }
                                }
                            }, 1016, model2, model1)
                    }


                    // Failures still post the message, so the splash screen moves on even without
                    // a successful sync.
                    override fun onFailure(status: Int, message: String) {
                        Log.d(TAG, "onFailure: $status $message")
                        if (fromWelcome) {
                            mHandler!!.sendEmptyMessage(0)
                        }
                    }

                    override fun onError(message: String) {
                        Log.d(TAG, "onError: $message")
                        if (fromWelcome) {
                            mHandler!!.sendEmptyMessage(0)
                        }
                    }
                })
        }

        /**
         * Lives in the companion, so the throttle covers the whole process and not one activity.
         */
        private var adTimestamp = 0L

        fun getAdByNet(context: Context) {
            // Example: a fetch at t=0 runs, a call at t=30 s returns at once, and a call at t=61 s
            // fetches again. The timestamp is set before the requests, so a failed fetch also
            // blocks retries for 60 s.
            if (System.currentTimeMillis() - adTimestamp < 60 * 1000) {
                return
            }
            adTimestamp = System.currentTimeMillis()
            val util = com.ixdalio.adsmodule.PreferenceUtils(context)
            // On failure, getAds shows the status and message in a toast. categoryAd failures are
            // only logged, and an empty category list leaves the saved one unchanged.
            ApiAd.getAds({ adModels ->
                util.saveAdsList(adModels)
                AdsUtil.parseAdsDatas()
            }) { status, message -> ToastUtils.showToast(context, "$status $message") }
            val userId = UserManager.getUserId(context)
            val loginName = UserManager.getLoginName(context)
            ApiAd.categoryAd(userId, loginName, { adModels ->
                if (adModels.isNotEmpty()) {
                    util.saveCourseCategoryAdsList(adModels)
                    AdsUtil.parseCourseCategoryAdsData()
                }
            }) { status, message -> Log.w(TAG, "$status $message") }
        }

        fun adClick(adEntity: AdModel, context: Context) {
            val type = adEntity.type
            // A blank type returns before ApiAd.count, so such an ad is not counted. A non-blank
            // type that matches no branch opens nothing but is still counted.
            if (type.isBlank()) {
                return
            }
            when (adEntity.type) {
                "internal_url" -> {
                    // login_name is appended to the ad's URL before it is opened in WebActivity.
                    val builder = Uri.parse(adEntity.businessData).buildUpon()
                    builder.appendQueryParameter("login_name", UserManager.getLoginName(context))
                    val build = builder.build()
                    context.startActivity(
                        Intent(context, WebActivity::class.java).putExtra(
                            "Url",
                            build.toString()
                        )
                    )
                }

                "external_url" -> {
                    // Starting a generic ACTION_VIEW intent can throw if no app handles the URI,
                    // so this branch alone catches errors and shows a toast.
                    try {
                        val builder = Uri.parse(adEntity.businessData).buildUpon()
                        builder.appendQueryParameter("login_name", UserManager.getLoginName(context))
                        val build = builder.build()
                        context.startActivity(Intent(Intent.ACTION_VIEW).setData(build))
                    } catch (e: Exception) {
                        ToastUtils.showToast(context, "地址异常")
                    }
                }
                "category" -> {
                    val cIntent = Intent()
                    cIntent.setClass(context, CourseListActivity::class.java)
                    cIntent.putExtra("CategoryId",adEntity.businessData)
                    cIntent.putExtra("CategoryName",adEntity.title)
                    // The source tag is "recommend|" followed by the ad's location.
                    cIntent.putExtra("from","recommend|${adEntity.location}")
                    context.startActivity(cIntent)
                }
                "course" -> {
                    context.startActivity(
                        Intent(context, TaoCourseInfoActivity::class.java)
                            .putExtra("course_id", adEntity.businessData)
                            .putExtra("title", adEntity.title)
                            .putExtra("from","recommend|${adEntity.location}")
                    )
                }
                "topic" -> {
                    context.startActivity(
                        Intent(context, TopicInfoActivity::class.java)
                            .putExtra("topic_id", adEntity.businessData)
                            .putExtra("from","recommend|${adEntity.location}")
                    )
                }
                "course_package" -> {
                    // Opens the same activity with the same extras as the "course" branch.
                    context.startActivity(
                        Intent(context, TaoCourseInfoActivity::class.java)
                            .putExtra("course_id", adEntity.businessData)
                            .putExtra("title", adEntity.title)
                            .putExtra("from","recommend|${adEntity.location}")
                    )
                }
            }
            // Reported only when the ad has a non-empty id, after any navigation has started.
            if (!TextUtils.isEmpty(adEntity.id)) {
                ApiAd.count(adEntity.id)
            }
        }
    }

    lateinit var context: Context
    /**
     * Set in onPause and cleared in onResume, so messages that arrive while the screen is hidden
     * are dropped.
     */
    private var isBackground = false
    /**
     * Once true, later messages are ignored for the rest of this activity's life.
     */
    private var isRouted = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        context = this
        RxApplication.isBack = false
        // Returning true marks each message as consumed, whether it routes or is dropped.
        mHandler = Handler { //没有Ad去main
            // Only the first message handled in the foreground routes; later ones are ignored.
            if (isBackground || isRouted) return@Handler true
            isRouted = true
            // The direct route needs both the stored protocol flag and a stored lastVersion equal
            // to 1016. Otherwise the dialog is shown first.
            if (PreferenceUtils(context).protocol && 1016 == PreferenceUtils(
                    context
                ).lastVersion
            ) {
                if (!isBackground) {
                    if (AdsUtil.fullscreenAd.isNotEmpty()) {
                        startActivity(Intent(context, AdActivity::class.java))
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_out)
                    } else {
                        startActivity(Intent(context, MainActivity::class.java))
                    }
                    finish()
                }
            } else {
                ProtocolDialog(context, object : ProtocolClickListener {
                    // isBackground is checked again at click time because the user may leave while
                    // the dialog is open.
                    override fun protocolClick() {
                        if (!isBackground) {
                            if (AdsUtil.fullscreenAd.isNotEmpty()) {
                                startActivity(Intent(context, AdActivity::class.java))
                                overridePendingTransition(R.anim.activity_enter, R.anim.activity_out)
                            } else {
                                //没有Ad数据,直接进主页面
                                startActivity(Intent(context, MainActivity::class.java))
                            }
                            finish()
                        }
                    }
                }).showDialog()
            }
            true
        }
        // Parses the ad data already stored, so fullscreenAd may be filled before the network
        // refresh below returns.
        AdsUtil.parseAdsDatas()
        getAdByNet(context)
    }

    override fun onPause() {
        super.onPause()
        // isRouted stays false here, so a message dropped while paused is replaced by the new one
        // that onResume triggers.
        isBackground = true
        MobclickAgent.onPageEnd("欢迎页")
        RXAnalyties.onPuase(this, "欢迎页")
    }

    override fun onResume() {
        super.onResume()
        RxApplication.quitTime = 0
        isBackground = false
        // Runs on every resume, so coming back to this screen starts the token check or sync again
        // and posts a fresh routing message.
        initSyncConfig(this, true)
        MobclickAgent.onPageStart("欢迎页")
        RXAnalyties.onResume(this, "欢迎页")
    }


}
