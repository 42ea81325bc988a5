/*
 * Shows a web page in a WebView, with pull-to-refresh and a button for posting a topic. Each time
 * the fragment becomes visible or is refreshed, it records the current time through
 * RxApplication.setRxInfo and loads a URL carrying the login name, the Base64-encoded token id and
 * the time. When hidden, it asks the page to pause video. Links that the page opens are
 * intercepted and routed by their target query parameter to native screens or an outside viewer.
 * The goToInfo flag set by that routing stops onResume from reloading the page.
 */
package com.ixdalio.rx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixdalio.qx.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.activity.ShareCornerActivity;
import com.ixdalio.rx.activity.TaoCourseInfoActivity;
import com.ixdalio.rx.activity.TopicInfoActivity;
import com.ixdalio.rx.activity.TopicListActivity;
import com.ixdalio.rx.activity.WebActivity;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.base.BaseFragment;
import com.ixdalio.rx.listener.ClickToCommentListener;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.comment.ApiComment;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.NetUtil;
import com.ixdalio.rx.utils.TimeUtils;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.Tool;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.view.sendCommentView;
import com.umeng.analytics.MobclickAgent;

public class CornerFragment extends BaseFragment implements View.OnClickListener {
    public static CornerFragment newInstance() {
        return new CornerFragment();
    }

    @BindView(R.id.corner_webview)
    WebView cornerWebview;

    @BindView(com.ixdalio.app.zyjnts.hebei.R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;

    @BindView(R.id.postTopic)
    ImageButton postTopic;

    @BindView(com.ixdalio.rx.payment.R.id.toolbar)
    View toolbar;

    /**
     * Set to true after opening a detail screen or an http link; onResume then skips the reload,
     * and the next visibility change clears the flag.
     */
    private boolean goToInfo = false;

    private String getCornerUrl() {
        // The token id bytes are Base64 encoded, and the trailing millisecond time makes each
        // generated URL different.
        return Network.INSTANCE.getH5Url() + "/h5/app/corner/index.html?login_name=" + UserManager.INSTANCE.getLoginName(context) + "&t=" + Base64.encodeToString(RxApplication.getTokenId().getBytes(), Base64.DEFAULT) + "&" + System.currentTimeMillis();

    }

    public View getFragmentToolbar() {
        return toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corner, container, false);

        ButterKnife.bind(this, view);
        initWebView();
        // The cache is cleared only if the NetUtil check passes; otherwise cached content is kept.
        if (NetUtil.isNetworkAvalibleService(context)) {
            cornerWebview.clearCache(true);
        }
        // Pull-to-refresh uses the local refreshListener, not BaseFragment's list listener;
        // initListWrapper is never called here.
        swipeContainer.setOnRefreshListener(new refreshListener());
        postTopic.setVisibility(View.VISIBLE);
        postTopic.setOnClickListener(this);
        return view;
    }


    private void initWebView() {
        WebSettings settings = cornerWebview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Media content is loaded despite being delivered over an insecure (HTTP) connection
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The app cache is kept under the app's files directory, in a webcache folder.
        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/webcache");
        cornerWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The 404 check only prints; any error reported here replaces the page with the
                // bundled error.html asset.
                if (errorCode == 404) {
                    System.out.print("404");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The base implementation forwards main-frame errors to the older callback above,
                // so those errors also show the error page.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error swaps in the error page only for the page's own URL, not for its
                // subresources.
                if (request.getUrl().toString().equals(view.getUrl())) {
                    view.loadUrl("file:///android_asset/error.html");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is consumed by returning true, so the WebView never follows
                // links itself; routing happens only while the fragment is attached.
                if (isAdded()) {
                    Uri uri = Uri.parse(url);
                    goToTarget(uri);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipeContainer.setRefreshing(false);
            }

            private void goToTarget(Uri uri) {
                String target = uri.getQueryParameter("target");
                String from = uri.getQueryParameter("from");
                // Targets are matched ignoring case. For example,
                // ...?target=course_info&course_id=12&from=recommend opens TaoCourseInfoActivity
                // with course_id "12" and from "recommend". A URL with no known target that is not
                // http or https is dropped.
                if ("topic_list".equalsIgnoreCase(target)) { //列表
                    Intent intent = new Intent(getActivity(), TopicListActivity.class);
                    intent.putExtra("url", uri.toString());
                    startActivity(intent);
                } else if ("topic_info".equalsIgnoreCase(target)) { //详情
                    Intent intent = new Intent(context, TopicInfoActivity.class);
                    intent.putExtra("url", uri.toString());
                    if (!TextUtils.isEmpty(from)) {
                        intent.putExtra("from", from);
                    }
                    context.startActivity(intent);
                    goToInfo = true;
                } else if ("course_info".equalsIgnoreCase(target)) { //课程详情
                    Intent intent = new Intent(context, TaoCourseInfoActivity.class);
                    intent.putExtra("course_id", uri.getQueryParameter("course_id"));
                    if (!TextUtils.isEmpty(from)) {
                        intent.putExtra("from", from);
                    }
                    startActivity(intent);
                    goToInfo = true;

                } else if ("internal_url".equalsIgnoreCase(target)) { //内部地址
                    // Appending with "&" works because matching a target means the URL already has
                    // a query string.
                    startActivity(new Intent(getActivity(), WebActivity.class)
                            .putExtra("Url", uri.toString() + "&login_name=" + UserManager.INSTANCE.getLoginName(context)));
                } else if ("external_url".equalsIgnoreCase(target)) { //外部地址
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(uri.toString() + "&login_name=" + UserManager.INSTANCE.getLoginName(context))));
                } else if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    goToInfo = true;
                }
            }
        });

        cornerWebview.setWebChromeClient(new WebChromeClient());
        // Exposes the JavaScript class to the page as the object android.
        cornerWebview.addJavascriptInterface(new JavaScript(), "android");
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            // Stores the current time via setRxInfo with a null first argument, then shows the
            // spinner until onPageFinished clears it.
            RxApplication.setRxInfo(null, TimeUtils.getTime(System.currentTimeMillis()));
            MobclickAgent.onPageStart("圈子");
            RXAnalyties.onResume(getActivity(), "圈子页");
            swipeContainer.setRefreshing(true);
            cornerWebview.loadUrl(getCornerUrl());
        } else {
            MobclickAgent.onPageEnd("圈子");
            RXAnalyties.onPuase(getActivity(), "圈子页");
            // Calls a pauseVideo function that the loaded page is expected to define.
            cornerWebview.loadUrl("javascript:pauseVideo();");
        }

        // Any visibility change clears goToInfo, including the one onResume triggers.
        goToInfo = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from a screen opened by goToTarget, nothing reloads; otherwise resuming
        // reloads the page and repeats the analytics calls.
        if (!goToInfo) {
            onFragmentVisibleChange(true);
        }

    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    /**
     * Reloads the same way as becoming visible, but without the analytics calls.
     */
    private class refreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {

            RxApplication.setRxInfo(null, TimeUtils.getTime(System.currentTimeMillis()));
            swipeContainer.setRefreshing(true);
            cornerWebview.loadUrl(getCornerUrl());
        }
    }

    /**
     * The host context must be a BaseActivity; each callback hides the loading view before showing
     * a toast.
     */
    private void sendCommentPost(String topicId, String comment, String loginName, String nickName) {
        ((BaseActivity) context).showLoading();

        ApiComment.add(loginName, nickName, topicId, "topic", comment, new Network.OnResponseBaseListener() {
            @Override
            public void onSuccess() {
                ((BaseActivity) context).hideLoading();
                ToastUtils.showToast(context, "评论成功");
            }

            @Override
            public void onFailure(int code, String err) {
                ((BaseActivity) context).hideLoading();
                ToastUtils.showToast(context, err);
            }

            @Override
            public void onError(String err) {
                ((BaseActivity) context).hideLoading();
                ToastUtils.showToast(context, err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Opens the post screen only for a logged-in user; otherwise the tap does nothing.
        if (v == postTopic) {
            if (UserManager.INSTANCE.isLogin(context)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShareCornerActivity.class);
                intent.putExtra("from", "postCorner");
                startActivity(intent);
            }
        }
    }

    /**
     * Carries the page's topic id into the comment callback; the comment is sent only if the user
     * is still logged in.
     */
    private class MyClickToComment extends ClickToCommentListener {
        String topicId;

        MyClickToComment(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public void toComment(String comment) {
            super.toComment(comment);
            if (UserManager.INSTANCE.isLogin(context)) {
                sendCommentPost(topicId, comment, UserManager.INSTANCE.getLoginName(context), UserManager.INSTANCE.getNickName(context));
            }
        }
    }

    /**
     * WebView calls these methods on a background thread, so UI work is posted to the activity's
     * UI thread. checkLogin answers directly on the calling thread.
     */
    public class JavaScript {
        /**
         * Sets the business id with type "topic" and the share content, then simulates a tap on
         * the activity's share button.
         */
        @JavascriptInterface
        public void setShare(String id, String title, String summary, String imgUrl, String url) {
            ((BaseActivity) context).runOnUiThread(() -> {
                ((BaseActivity) context).setBusinessIdAndType(id, "topic");
                ((BaseActivity) context).setShares(title, summary, url, imgUrl);
                ((BaseActivity) context).onBaseClick(((BaseActivity) context).shareIb);
            });
        }

        @JavascriptInterface
        public void showCommentView(String id) {
            ((BaseActivity) context).runOnUiThread(() -> {
                if (UserManager.INSTANCE.isLogin(context)) {
                    sendCommentView sendCommentView = new sendCommentView((Activity) context, new MyClickToComment(id));
                    sendCommentView.show();
                    Tool.showSoftInput((Activity) context, sendCommentView.comment_text);
                }
            });

        }

        @JavascriptInterface
        public boolean checkLogin() {
            return UserManager.INSTANCE.isLogin(context);
        }

    }
}
