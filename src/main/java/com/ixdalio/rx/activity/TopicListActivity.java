/*
 * Loads a topic-list H5 page from the url extra into a WebView with pull-to-refresh, and once
 * loading finishes it uses the page's own title as the screen title. Link taps come through
 * TopicWebViewClient into goToTarget. Another list opens in this same WebView, while topic,
 * course, internal and other links start new screens. The page script reaches the shared
 * TopicJavaScript bridge under the name android.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.umeng.analytics.MobclickAgent;

/**
 * 帖子列表：圈子页里的列表链接（target=topic_list）在这里以 H5 页面打开，页面里的链接同圈子页一样转到原生页面。
 */
public class TopicListActivity extends BaseActivity {

    private WebView topicListWebview;
    private SwipeRefreshLayout swipeContainer;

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
        commonTitleTv.setText("帖子列表");
        // The title bar's share and favorite buttons are hidden because the screen has no single
        // topic; sharing a topic from the page still goes through the bridge's setShare.
        favorIb.setVisibility(View.GONE);
        shareIb.setVisibility(View.GONE);
        topicListWebview = findViewById(R.id.topic_list_webview);
        swipeContainer = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.swipe_container);
        swipeContainer.setOnRefreshListener(() -> topicListWebview.reload());

        WebSettings settings = topicListWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        topicListWebview.setWebViewClient(new TopicWebViewClient(swipeContainer) {
            @Override
            void goToTarget(Uri uri) {
                TopicListActivity.this.goToTarget(uri);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is replaced only when the page has one, so a page without a title
                // keeps the previous text.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    commonTitleTv.setText(view.getTitle());
                }
            }
        });
        topicListWebview.setWebChromeClient(new WebChromeClient());
        // The bridge is added before the first load, so the page script can reach it from the
        // start.
        topicListWebview.addJavascriptInterface(new TopicJavaScript(this, topicListWebview), "android");

        String url = getIntent().getStringExtra("url");
        // With no url, nothing loads and the spinner is never started.
        if (!TextUtils.isEmpty(url)) {
            swipeContainer.setRefreshing(true);
            topicListWebview.loadUrl(url);
        }
    }

    // 与圈子页相同：按 target 参数打开原生页面，另一页列表在本页打开
    private void goToTarget(Uri uri) {
        String target = uri.getQueryParameter("target");
        if ("topic_list".equalsIgnoreCase(target)) {
            // Loading in place adds the list to this WebView's history instead of opening a new
            // screen for each list.
            topicListWebview.loadUrl(uri.toString());
        } else if ("topic_info".equalsIgnoreCase(target)) {
            Intent intent = new Intent(context, TopicInfoActivity.class);
            intent.putExtra("url", uri.toString());
            startActivity(intent);
        } else if ("course_info".equalsIgnoreCase(target)) {
            Intent intent = new Intent(context, TaoCourseInfoActivity.class);
            intent.putExtra("course_id", uri.getQueryParameter("course_id"));
            startActivity(intent);
        } else if ("internal_url".equalsIgnoreCase(target)) {
            startActivity(new Intent(context, WebActivity.class).putExtra("Url", uri.toString()));
        } else {
            // Any other or missing target, compared ignoring case, is handed to the system with
            // ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("帖子列表");
        RXAnalyties.onResume(this, "帖子列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("帖子列表");
        RXAnalyties.onPuase(this, "帖子列表");
    }
}
