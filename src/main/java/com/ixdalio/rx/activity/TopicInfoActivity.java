/*
 * Shows one topic as an H5 page in a WebView inside a pull-to-refresh container. When no url extra
 * is given, the page URL is built from a topic_id extra. TopicWebViewClient sends every link tap
 * to goToTarget, which opens the screen named by the link's target parameter. The page script
 * calls the JavaScript bridge to share, comment, check login and report favorite state.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UserManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 帖子详情：H5 页面，由圈子页的链接（url）或帖子 id（topic_id，来自搜索、广告、消息）打开。
 * 标题栏的分享、收藏按钮作用于这个帖子；页面脚本可调出评论框。
 */
public class TopicInfoActivity extends BaseActivity {

    private WebView topicWebview;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Taken from the topic_id extra or from the given url's topic_id parameter; null when neither
     * supplies it.
     */
    private String topicId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_list;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void initData() {
        commonTitleTv.setText("帖子详情");
        topicWebview = findViewById(R.id.topic_list_webview);
        swipeContainer = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.swipe_container);
        // Pulling down reloads the page; TopicWebViewClient.onPageFinished then stops the spinner.
        swipeContainer.setOnRefreshListener(() -> topicWebview.reload());

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            topicId = getIntent().getStringExtra("topic_id");
            // The token is Base64-encoded with NO_WRAP so that no line break enters the query; the
            // id and login name are appended as they are, without URL encoding.
            url = Network.INSTANCE.getH5Url() + "/h5/app/corner/topicInfo.html?target=topic_info&topic_id=" + topicId
                    + "&login_name=" + UserManager.INSTANCE.getLoginName(context)
                    + "&t=" + Base64.encodeToString(RxApplication.getTokenId().getBytes(), Base64.NO_WRAP);
        } else {
            // A given url is loaded as it is and only read for its topic_id.
            topicId = Uri.parse(url).getQueryParameter("topic_id");
        }
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            // appendQueryParameter escapes the value and adds it after any parameters already
            // present.
            url = Uri.parse(url).buildUpon().appendQueryParameter("from", from).build().toString();
        }
        // 分享与收藏都针对这个帖子
        setBusinessIdAndType(topicId, "topic");
        // The favorite state starts as false until the page reports otherwise through setFavor.
        favorIb.setTag(false);

        WebSettings settings = topicWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Media may start without a tap; onPause runs the page's pauseVideo, so playback is asked
        // to stop when the screen leaves the foreground.
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content; this setting exists
            // only from Lollipop onward.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        topicWebview.setWebViewClient(new TopicWebViewClient(swipeContainer) {
            @Override
            void goToTarget(Uri uri) {
                TopicInfoActivity.this.goToTarget(uri);
            }
        });
        topicWebview.setWebChromeClient(new WebChromeClient());
        topicWebview.addJavascriptInterface(new JavaScript(), "android");
        // The spinner is started by hand for the first load, because the refresh listener fires
        // only on a user pull.
        swipeContainer.setRefreshing(true);
        topicWebview.loadUrl(url);
    }

    private void goToTarget(Uri uri) {
        String target = uri.getQueryParameter("target");
        // Targets are compared ignoring case; an unknown or missing target opens the link with
        // ACTION_VIEW in whatever app handles it.
        if ("topic_list".equalsIgnoreCase(target)) {
            startActivity(new Intent(context, TopicListActivity.class).putExtra("url", uri.toString()));
        } else if ("topic_info".equalsIgnoreCase(target)) {
            startActivity(new Intent(context, TopicInfoActivity.class).putExtra("url", uri.toString()));
        } else if ("course_info".equalsIgnoreCase(target)) {
            startActivity(new Intent(context, TaoCourseInfoActivity.class)
                    .putExtra("course_id", uri.getQueryParameter("course_id")));
        } else if ("internal_url".equalsIgnoreCase(target)) {
            startActivity(new Intent(context, WebActivity.class).putExtra("Url", uri.toString()));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("帖子详情");
        RXAnalyties.onResume(this, "帖子详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("帖子详情");
        RXAnalyties.onPuase(this, "帖子详情");
        topicWebview.loadUrl("javascript:pauseVideo();");
    }

    /**
     * 页面脚本调用的方法：帖子页共有的分享、评论与登录查询，另加收藏状态
     */
    public class JavaScript extends TopicJavaScript {
        JavaScript() {
            super(TopicInfoActivity.this, topicWebview);
        }

        @JavascriptInterface
        public void setFavor(boolean favor) {
            // Bridge methods are called off the main thread, so the button is changed on the UI
            // thread, and its tag keeps the current state as a Boolean.
            runOnUiThread(() -> {
                favorIb.setImageResource(favor ? R.drawable.finance_help_favor_checked : R.drawable.finance_help_favor_normal);
                favorIb.setTag(favor);
            });
        }
    }
}
