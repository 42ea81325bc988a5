/*
 * Binds and releases MyTopicFragment's WebView and refresh layout. The constructor looks up each
 * view by id in the inflated layout and stores it in the fragment, and unbind clears those fields
 * again.
 */
package com.ixdalio.rx.fragment;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;

public class MyTopicFragment_ViewBinding implements Unbinder {
    private MyTopicFragment target;

    /**
     * Each lookup throws if the id is missing or the view has another type, naming the field in
     * the message.
     */
    @UiThread
    public MyTopicFragment_ViewBinding(MyTopicFragment target, View source) {
        this.target = target;

        target.topicListWebview = Utils.findRequiredViewAsType(source, R.id.topic_list_webview, "field 'topicListWebview'", WebView.class);
        target.swipeContainer = Utils.findRequiredViewAsType(source, com.ixdalio.app.zyjnts.hebei.R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    }

    /**
     * Can run only once: a second call finds target null and throws IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        MyTopicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topicListWebview = null;
        target.swipeContainer = null;

    }
}
