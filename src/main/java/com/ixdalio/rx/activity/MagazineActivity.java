/*
 * Shows a magazine portal in a WebView after a sign-on request. initData configures the WebView,
 * picks a login name (a fixed guest name when no user is logged in), signs it with an MD5 hash of
 * the name, a salt and the current UTC hour, and loads the resulting URL through Network.route.
 * Link navigations stay inside the WebView, and onResume and onPause pass the lifecycle to the
 * WebView alongside analytics page tracking.
 */
package com.ixdalio.rx.activity;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.MD5Util;
import com.ixdalio.rx.utils.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MagazineActivity extends BaseActivity {
    @BindView(R.id.magazine_webview)
    WebView magazineWebview;
    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void initData() {
        if (commonTitleTv != null) {
            commonTitleTv.setText("期刊杂志");
        }
        magazineWebview.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        magazineWebview.getSettings().setAllowFileAccess(true); // 设置可以访问文件

        magazineWebview.getSettings().setPluginState(WebSettings.PluginState.ON); //设置WebView使用插件
        // A transparent background lets the layout show through until the page paints.
        magazineWebview.setBackgroundColor(0);
        WebSettings webSettings = magazineWebview.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false);
        String l = "";
        // The guest name is used when the login name is null or empty.
        if (TextUtils.isEmpty(UserManager.INSTANCE.getLoginName(context))) {
            l="youke";
        } else {
            l=UserManager.INSTANCE.getLoginName(context);
        }
        // The signature changes every hour, since getUTCTimeStr stops at the hour.
        String url = "http://cljy.dps.qikan.com/api/Authentification/UnityAuth?signkey=" + MD5Util.getMD5(l + "YOUR_SIGN_SALT" + getUTCTimeStr()) + "&serviceid=YOUR_SERVICE_ID&loginname=" + l + "&nickname=&realname=&email=&redirecturl=&loginurl=";
        magazineWebview.loadUrl(Network.route(url));
        magazineWebview.setWebChromeClient(new WebChromeClient() {
        });
        magazineWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked URL in this WebView itself rather than handing it to another
                // app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (errorCode == 404) {
                    System.out.print("404");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("杂志页");
        RXAnalyties.onResume(this, "杂志页");
        magazineWebview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("杂志页");
        RXAnalyties.onPuase(this, "杂志页");
        magazineWebview.onPause();
    }
    /**
     * Returns the current UTC time as the year followed by zero-padded month, day and hour, with
     * no separators. Local time is shifted back by the zone and daylight offsets; at UTC+8 with no
     * DST, 15:xx local becomes 07:xx and the hour is appended as "07".
     */
    public static String getUTCTimeStr() {
        StringBuilder UTCTimeBuffer = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January as 0, so 1 is added.
        int month = cal.get(Calendar.MONTH) + 1; //解决结果与系统时间相差一个月的问题
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return UTCTimeBuffer.append(year).append(month <= 9 ? "0" + month : month).append(day <= 9 ? "0" + day : day).append(hour <= 9 ? "0" + hour : hour).toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magazine;
    }
}
