/*
 * Shows the signed-in user's topic list as a web page inside a WebView, wrapped in a
 * pull-to-refresh container. onCreateView binds the views, attaches the refresh listener and calls
 * initWebView. initWebView configures the WebView and installs a client that turns every in-page
 * link into an Activity launch. It then loads the page with the user's details in the query
 * string. A pull reloads the page, the finished-page callback stops the spinner, and onResume and
 * onPause report page views to two analytics services.
 */
package com.ixdalio.rx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixdalio.app.zyjnts.hebei.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.activity.TaoCourseInfoActivity;
import com.ixdalio.rx.activity.TopicInfoActivity;
import com.ixdalio.rx.activity.TopicListActivity;
import com.ixdalio.rx.base.BaseFragment;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UserManager;
import com.umeng.analytics.MobclickAgent;

public class MyTopicFragment extends BaseFragment{
    /**
     * Host Activity; goToTarget uses it to build launch Intents, and initWebView passes it to
     * UserManager to read the page's query values.
     */
    private Activity context;
    @BindView(com.ixdalio.qx.R.id.topic_list_webview)
    public WebView topicListWebview;

    /**
     * The Activity is stored here and again in onCreate, after a recreation. The WebView client and the
     * URL builder both read the stored context.
     */
    public static MyTopicFragment newInstance(Activity context) {
        MyTopicFragment myTopicFragment = new MyTopicFragment();

        myTopicFragment.context = context;
        return myTopicFragment;
    }

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;

    /**
     * Pull-to-refresh listener: a refresh reloads the current page, and the spinner it starts is
     * only turned off by onPageFinished, so the two must stay paired.
     */
    class LvOnScrollListener extends MoreRefreshListener {


        @Override
        public void onLoadMore() {
            super.onLoadMore();

        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            topicListWebview.reload();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(com.ixdalio.qx.R.layout.activity_topic_list, container, false);
        // Binding must come before the next lines, which use swipeContainer and topicListWebview;
        // both fields are null until then.
        ButterKnife.bind(this, v);
        swipeContainer.setOnRefreshListener(new LvOnScrollListener());

        initWebView();
        return v;

    }

    private void initWebView() {

        WebSettings webSettings = topicListWebview.getSettings();

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // 设置android5.0以后混合内容加载（http和https）
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        topicListWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (errorCode == 404) {
                    System.out.print("404");
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String url = request.getUrl().toString();
                String currentUrl = view.getUrl();
                if (url.equals(currentUrl)) {
                    view.loadUrl("file:///android_asset/error.html");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 拒绝证书无效的网站
            }

            // Every navigation inside the page is handed to goToTarget. Returning true keeps the
            // WebView from loading the link itself, so the list page stays in place while another
            // screen opens.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                goToTarget(uri);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipeContainer.setRefreshing(false);

            }

            // Routes by the case-insensitive target query parameter. For example, a link ending in
            // ?target=course_info&course_id=42 opens TaoCourseInfoActivity with the extra
            // course_id "42". The topic_list and topic_info targets forward the whole link as the
            // url extra. A link with no target or an unknown one goes to the system with
            // ACTION_VIEW.
            private void goToTarget(Uri uri) {
                String target = uri.getQueryParameter("target");
                if ("topic_list".equalsIgnoreCase(target)) {
                    Intent intent = new Intent(context, TopicListActivity.class);
                    intent.putExtra("url", uri.toString());
                    startActivity(intent);
                } else if ("topic_info".equalsIgnoreCase(target)) {
                    Intent intent = new Intent(context, TopicInfoActivity.class);
                    intent.putExtra("url", uri.toString());
                    context.startActivity(intent);
                } else if ("course_info".equalsIgnoreCase(target)) {
                    Intent detailIntent = new Intent(context, TaoCourseInfoActivity.class);
                    detailIntent.putExtra("course_id", uri.getQueryParameter("course_id"));
                    startActivity(detailIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        topicListWebview.setWebChromeClient(new WebChromeClient());
        // The page identifies the user from query values: login name, nickname, avatar URL, and t,
        // the token id Base64-encoded from its default-charset bytes.
        topicListWebview.loadUrl(Network.INSTANCE.getH5Url() + "/h5/app/corner/myTopicList.html?"
                + "login_name=" + UserManager.INSTANCE.getLoginName(context)
                + "&nick_name=" + UserManager.INSTANCE.getNickName(context)
                + "&avatar=" + UserManager.INSTANCE.getAvatarUrl(context)
                + "&t=" + Base64.encodeToString(RxApplication.getTokenId().getBytes(), Base64.DEFAULT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start call here is paired with the end call in onPause under the same page
        // name, so both analytics services count each visible span once.
        MobclickAgent.onPageStart("我的帖子");
        RXAnalyties.onResume(getActivity(),"我的帖子");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的帖子");
        RXAnalyties.onPuase(getActivity(),"我的帖子");
    }
}
