/*
 * Subclasses supply only goToTarget, which receives every link the page navigates to. Because
 * shouldOverrideUrlLoading always returns true, the WebView never follows a link itself. The swipe
 * container passed in is the one whose spinner the owning screen starts, and onPageFinished stops
 * it after every finished load, the error page included.
 */
package com.ixdalio.rx.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 帖子页面（列表与详情）共用的 WebViewClient：出错时显示错误页，拒绝证书有误的页面，
 * 页面里的链接交给所在页面转到原生页面，加载完成后结束下拉刷新。
 */
abstract class TopicWebViewClient extends WebViewClient {

    private final SwipeRefreshLayout swipeContainer;

    TopicWebViewClient(SwipeRefreshLayout swipeContainer) {
        this.swipeContainer = swipeContainer;
    }

    /** Opens the link of the page in the screen that its target names. */
    abstract void goToTarget(Uri uri);

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only an HTTP error on the main page URL swaps in the error page; a failed image or
        // script on the page leaves the page shown.
        if (request.getUrl().toString().equals(view.getUrl())) {
            view.loadUrl("file:///android_asset/error.html");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel stops the load, so a page with a certificate error is not shown.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        goToTarget(Uri.parse(url));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        swipeContainer.setRefreshing(false);
    }
}
