/*
 * Bridges a topic page's script to the hosting activity, and methods that touch views or dialogs
 * post their work to the activity's UI thread. setShare loads the share data and then triggers the
 * activity's own share click. showCommentView opens a comment dialog whose text goes to
 * sendComment, which posts the comment and reloads the page on success.
 */
package com.ixdalio.rx.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.listener.ClickToCommentListener;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.comment.ApiComment;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.Tool;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.view.sendCommentView;

/**
 * 帖子列表与帖子详情页面脚本调用的方法（名为 android）：分享帖子、调出评论框发表评论、查询登录。
 * 它们在后台线程上到达，界面操作转到主线程；评论成功后页面重新加载。
 */
public class TopicJavaScript {

    private final BaseActivity activity;
    private final WebView webView;

    /**
     * Package-private, so only screens in this package create the bridge, each with the WebView it
     * serves.
     */
    TopicJavaScript(BaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void setShare(String id, String title, String summary, String imgUrl, String url) {
        activity.runOnUiThread(() -> {
            // The business id and share data are set before the click, so the share uses this
            // topic rather than whatever the activity held before.
            activity.setBusinessIdAndType(id, "topic");
            activity.setShares(title, summary, url, imgUrl);
            activity.onBaseClick(activity.shareIb);
        });
    }

    @JavascriptInterface
    public void showCommentView(String id) {
        activity.runOnUiThread(() -> {
            // Without a logged-in user the call does nothing; the page can ask checkLogin first.
            if (UserManager.INSTANCE.isLogin(activity)) {
                sendCommentView view = new sendCommentView(activity, new ClickToCommentListener() {
                    @Override
                    public void toComment(String comment) {
                        sendComment(id, comment);
                    }
                });
                view.show();
                Tool.showSoftInput(activity, view.comment_text);
            }
        });
    }

    @JavascriptInterface
    public boolean checkLogin() {
        // Runs on the bridge thread and returns its answer straight to the script.
        return UserManager.INSTANCE.isLogin(activity);
    }

    private void sendComment(String id, String comment) {
        activity.showLoading();
        ApiComment.add(UserManager.INSTANCE.getLoginName(activity), UserManager.INSTANCE.getNickName(activity), id, "topic", comment,
                new Network.OnResponseBaseListener() {
                    @Override
                    public void onSuccess() {
                        activity.hideLoading();
                        ToastUtils.showToast(activity, "评论成功");
                        // On success the page is reloaded, so it fetches its content again.
                        webView.reload();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        activity.hideLoading();
                        ToastUtils.showToast(activity, message);
                    }

                    @Override
                    public void onError(String message) {
                        activity.hideLoading();
                        ToastUtils.showToast(activity, message);
                    }
                });
    }
}
