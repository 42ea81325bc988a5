/*
 * Sets up the app's modules in onCreate by handing each one callbacks into the app, such as token,
 * user details, ad clicks, storage folders and a stream loader for X5. Most callbacks are
 * suppliers or lambdas, so modules read the current user and network state each time they need it,
 * not a copy taken at start-up. It also keeps static state that screens share: the back and quit
 * flags, a cached token and the application instance that the static helpers depend on.
 */
package com.ixdalio.rx;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixdalio.adsmodule.AdsModule;
import com.ixdalio.crashmodule.CrashHandler;
import com.ixdalio.crashmodule.CrashModule;
import com.ixdalio.face.BaiduFace;
import com.ixdalio.mediakit.MediaKit;
import com.ixdalio.planmodulekotlin.PlanModuleKotlin;
import com.ixdalio.qx.download.Download;
import com.ixdalio.questionbank.QuestionBankKt;
import com.ixdalio.rx.activity.WelcomeActivity;
import com.ixdalio.rx.entity.RxInfo;
import com.ixdalio.rx.message.MessageDispatcher;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.app.Token;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.push.Push;
import com.ixdalio.rx.push.PushMessageListener;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.DirUtils;
import com.ixdalio.rx.utils.HttpUtil;
import com.ixdalio.rx.utils.NetUtil;
import com.ixdalio.rx.utils.PreferenceUtils;
import com.ixdalio.rx.utils.SystemInfoUtil;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.x5.X5;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;

/**
 * The application: sets up what the modules expect from their host (network, analytics, X5, push,
 * media, crash report, ads, question bank, plans) and keeps the state shared by the screens.
 */
public class RxApplication extends Application {

    /** Set when a screen is left with the back button; cleared when a screen is shown again. */
    public static boolean isBack = false;

    /** Time (ms) of the first back press on the main screen; 0 when the app is not quitting. */
    public static long quitTime = 0;

    /**
     * Set at the start of onCreate. getTokenId and setRxInfo use it, so they need onCreate to have
     * run.
     */
    private static RxApplication instance;
    /**
     * Loaded from preferences on first use; setToken replaces it.
     */
    private static Token token;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final Context context = this;
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // internal files folder is used.
        DirUtils.appFileDir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        DirUtils.cacheDir = getCacheDir();
        Download.init(this);

        // Suppliers rather than values, so each request reads the token and the connectivity state
        // at the time it is sent.
        Network.networkConfig.setToken(() -> getTokenId());
        Network.networkConfig.setSharedPreferencesForApi(() -> getSharedPreferences("api", MODE_PRIVATE));
        Network.networkConfig.setCacheFile(() -> new File(getCacheDir(), "http"));
        Network.networkConfig.setNetworkAvailable(() -> NetUtil.isNetworkAvalibleService(context));

        AdsModule.INSTANCE.setContext(this);
        CrashModule.setListener(() -> this);
        CrashHandler.getInstance().init(this);
        RXAnalyties.init(this);
        MediaKit.Companion.initWith(this, false);
        BaiduFace.initLicense(this);
        // the order screens report their pages and clicks for customer service; the app has no such service
        Payment.setCustomerServeiceInterface(new Payment.PaymentCustomerServeiceInterface() {
            @Override
            public void click(String label) {
                Log.i("Payment", "customer service: " + label);
            }

            @Override
            public void page(String url, String id, String sdkPage) {
                Log.i("Payment", "customer service page: " + url + " " + id + " " + sdkPage);
            }
        });
        // For each URL, X5 gets a loader that runs on the shared pool and opens the routed URL. A
        // 200 response hands over the open stream and its length (-1 when the length is unknown).
        // Any other status passes that code on, and any exception reports -1.
        X5.INSTANCE.initX5(this, new File(getCacheDir(), "x5"), (url, onSteamListener) -> HttpUtil.getThreadPoolExecutor().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Network.route(url)).openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    onSteamListener.success(connection.getInputStream(), connection.getContentLength());
                } else {
                    onSteamListener.failed(connection.getResponseCode());
                }
            } catch (Exception e) {
                onSteamListener.failed(-1);
            }
        }));
        Push.initPush(this);
        Push.registerMessageListener(new PushMessageListener() {
            @Override
            public void onMessage(String customContentString) {
                // The push payload is passed on unparsed.
                MessageDispatcher.notificationMessage(context, customContentString);
            }

            @Override
            public void onPushInfoUpdated() {
                // the push channel is sent with sync_config
                WelcomeActivity.Companion.initSyncConfig(context, false);
            }
        });

        // The question bank asks for the user's details through these lambdas, so a login or
        // logout is reflected on the next call.
        QuestionBankKt.setUserId(() -> UserManager.INSTANCE.getUserId(context));
        QuestionBankKt.setUserNickName(() -> UserManager.INSTANCE.getNickName(context));
        QuestionBankKt.setUserAvatar(() -> UserManager.INSTANCE.getAvatarUrl(context));
        QuestionBankKt.setLogin(activity -> UserManager.INSTANCE.isLogin(activity));
        QuestionBankKt.setAdClick((ad, activity) -> {
            WelcomeActivity.Companion.adClick(ad, activity);
            // A Kotlin function type returning Unit needs Unit.INSTANCE returned from the Java
            // lambda.
            return Unit.INSTANCE;
        });
        QuestionBankKt.setAppApplication(() -> this);

        PlanModuleKotlin.planToken = new PlanModuleKotlin.PlanTokenListener() {
            @Override
            public String getLoginName() {
                return UserManager.INSTANCE.getLoginName(context);
            }

            @Override
            public String getSystemInfo() {
                return SystemInfoUtil.getSystemInfo(context);
            }
        };
        PlanModuleKotlin.adClickListener = adEntity -> WelcomeActivity.Companion.adClick(adEntity, context);
        PlanModuleKotlin.getPlanAdsByNetListener = () -> WelcomeActivity.Companion.getAdByNet(context);
    }

    /**
     * The id of the token that sync_config handed out, or "" before the first sync.
     */
    public static String getTokenId() {
        // Before onCreate, instance is null, so nothing is cached and the call returns "".
        if (token == null && instance != null) {
            token = new PreferenceUtils(instance).getToken();
        }
        // A missing token or a token without an id both give "".
        return token == null || token.getId() == null ? "" : token.getId();
    }

    public static void setToken(Token newToken) {
        token = newToken;
    }

    /**
     * Saves the community's last visit time for a login name (null: the logged-in user).
     */
    public static void setRxInfo(String loginName, String cornerTimestamp) {
        // Reads the stored RxInfo, or starts a new one, then overwrites both fields and saves it
        // back.
        PreferenceUtils preferences = new PreferenceUtils(instance);
        RxInfo info = preferences.getRxInfo();
        if (info == null) {
            info = new RxInfo();
        }
        info.setLogin_name(TextUtils.isEmpty(loginName) ? UserManager.INSTANCE.getLoginName(instance) : loginName);
        info.setCorner_timestamp(cornerTimestamp);
        preferences.setKeyRxInfo(info);
    }
}
