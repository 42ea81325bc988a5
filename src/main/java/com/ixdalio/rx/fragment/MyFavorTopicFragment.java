/*
 * Shows the signed-in user's favorited posts by loading a web page into a WebView and sending taps
 * on its links to native screens. onCreateView binds the views, links pull-to-refresh to a WebView
 * reload, and loads a URL built from the H5 base address, the login name and the Base64-encoded
 * token id. The WebViewClient replaces failed loads with a bundled error page, cancels on SSL
 * errors and stops the refresh spinner when a page finishes. It also hands every link to
 * goToTarget, which picks a screen from the link's target query parameter. onResume and onPause
 * report the start and end of the page to two analytics helpers.
 */
package com.ixdalio.rx.fragment;

import android.annotation.TargetApi;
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

/**
 * 我的收藏-帖子
 */
public class MyFavorTopicFragment extends BaseFragment {
    /**
     * The activity used to build intents and to read the login name; newInstance sets it, and
     * onCreate fills it in when the fragment was not built that way.
     */
    private Activity context;
    /**
     * Both fields are filled by ButterKnife.bind in onCreateView and stay null until then, so
     * initWebView has to run after binding.
     */
    @BindView(com.ixdalio.qx.R.id.topic_list_webview) public WebView topicListWebview;
    @BindView(R.id.swipe_container) SwipeRefreshLayout swipeContainer;

    /**
     * context is stored in a plain field; onCreate fills it from the host activity when an
     * instance was not built through this factory.
     */
    public static MyFavorTopicFragment newInstance(Activity context) {
        MyFavorTopicFragment myFavorTopicFragment = new MyFavorTopicFragment();
        myFavorTopicFragment.context = context;
        return myFavorTopicFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates skips newInstance, so context is still null here
        // and is taken from the host activity.
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.ixdalio.qx.R.layout.activity_topic_list, container, false);
        ButterKnife.bind(this, view);
        // Pull-to-refresh goes to LvOnScrollListener, whose onRefresh reloads the WebView;
        // onPageFinished later turns the spinner off.
        swipeContainer.setOnRefreshListener((new LvOnScrollListener()));
        initWebView();
        return view;
    }

    private void initWebView(){
        WebSettings settings = topicListWebview.getSettings();
        // JavaScript is switched on for the loaded page.
        settings.setJavaScriptEnabled(true);
        //webview从5.0开始默认不允许混合模式,https中不能加载http资源,需要设置开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        topicListWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // This callback loads the bundled error page for every error code; a 404 also
                // prints a marker to standard output first.
                if(errorCode == 404){
                    System.out.print("404");
                }
                super.onReceivedError(webView, errorCode, description, failingUrl);
                webView.loadUrl("file:///android_asset/error.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Leaves this form of error report to the default WebViewClient handling.
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // Only redirect to the error page when the main page itself failed,
                // not for every failing resource inside it
                if (request.getUrl().toString().equals(view.getUrl()) ){
                    view.loadUrl("file:///android_asset/error.html");
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load on any SSL error instead of continuing with it.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every navigation is intercepted and returns true, so the WebView never follows a
                // link itself and goToTarget decides where it goes.
                Uri uri = Uri.parse( s);
                goToTarget(uri);
                return true;
            }

            private void goToTarget(Uri uri) {
                // Compares the target parameter ignoring case; a missing target never matches and
                // falls through to ACTION_VIEW. Example: a link ending in
                // ?target=course_info&course_id=42 opens TaoCourseInfoActivity with the extra
                // course_id set to "42". topic_list and topic_info pass the whole URL on instead.
                final String target = uri.getQueryParameter("target");
                if ("topic_list".equalsIgnoreCase(target)) {
                    //跳转到帖子列表。

                    Intent tpList = new Intent(context, TopicListActivity.class);
                    tpList.putExtra("url",uri.toString());
                    startActivity(tpList);
                }else if ("topic_info".equalsIgnoreCase(target)) {
                    //跳转到帖子详情。
                    Intent intent = new Intent(context, TopicInfoActivity.class);
                    intent.putExtra("url", uri.toString());
                    context.startActivity(intent);
                }
                else if ("course_info".equalsIgnoreCase(target)) {
                    Intent intent = new Intent(context, TaoCourseInfoActivity.class);
                    intent.putExtra("course_id",uri.getQueryParameter("course_id"));
                    startActivity(intent);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(uri);
                    startActivity(i);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner when any load finishes, including the error page and a
                // reload started by pull-to-refresh.
                swipeContainer.setRefreshing(false);
            }
        });
        topicListWebview.setWebChromeClient(new WebChromeClient(){
        });

        // Example: with base B and login name user1, the loaded URL is
        // B/h5/app/corner/favorTopicList.html?login_name=user1&t= followed by the Base64 text of
        // the token id.
        topicListWebview.loadUrl(Network.INSTANCE.getH5Url()+"/h5/app/corner/favorTopicList.html?login_name="+ UserManager.INSTANCE.getLoginName(context)+"&t="+ Base64.encodeToString(RxApplication.getTokenId().getBytes(), Base64.DEFAULT));
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onPageStart("我收藏的帖子");
        // The same page name is passed in onPause, so each start reported here has a matching end.
        RXAnalyties.onResume(getActivity(), "我收藏的帖子");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd("我收藏的帖子");
        RXAnalyties.onPuase(getActivity(), "我收藏的帖子");
    }

    /**
     * Only refresh does real work here: it reloads the current page, and onLoadMore adds nothing
     * to the base behaviour.
     */
    class LvOnScrollListener extends BaseFragment.MoreRefreshListener{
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

}
