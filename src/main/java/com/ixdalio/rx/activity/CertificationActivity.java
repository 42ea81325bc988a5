/*
 * Opens a certificate URL from the intent extra in a WebView, shows the page's title as the screen
 * title once it loads, and offers the same URL for sharing.
 */
package com.ixdalio.rx.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.umeng.analytics.MobclickAgent;

/**
 * 证书预览：网页里的证书链接（certPreview）在这里打开，标题栏可分享该证书页。
 */
public class CertificationActivity extends BaseActivity {

    private WebView certificationWebview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void initData() {
        // Placeholder title until onPageFinished supplies the page's own title; a page with an
        // empty title keeps it.
        commonTitleTv.setText("证书");
        favorIb.setVisibility(View.GONE);
        final String url = getIntent().getStringExtra(WebActivity.URL);
        certificationWebview = findViewById(R.id.certification_webview);
        WebSettings settings = certificationWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lays the page out at its own width and zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        certificationWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                if (!TextUtils.isEmpty(view.getTitle())) {
                    commonTitleTv.setText(view.getTitle());
                }
            }
        });
        // 分享证书页本身，不提供“分享到圈子”
        setShares("我的证书", "", url, "", false);
        // Without a URL the WebView stays empty, although the share data was still set above.
        if (!TextUtils.isEmpty(url)) {
            certificationWebview.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start call here pairs with the end call in onPause, so each visit to the page is
        // counted once.
        MobclickAgent.onPageStart("证书页");
        RXAnalyties.onResume(this, "证书页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("证书页");
        RXAnalyties.onPuase(this, "证书页");
    }
}
