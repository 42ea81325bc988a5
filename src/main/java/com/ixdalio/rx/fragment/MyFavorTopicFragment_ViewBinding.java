/*
 * Fills in and clears MyFavorTopicFragment's two view fields. The constructor looks up each view
 * by id in the inflated layout and casts it to the field's type, and it fails if a view is
 * missing. unbind sets both fields back to null so the fragment stops holding the views.
 */
package com.ixdalio.rx.fragment;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdalio.qx.R;

public class MyFavorTopicFragment_ViewBinding implements Unbinder {
    private MyFavorTopicFragment target;

    @UiThread
    public MyFavorTopicFragment_ViewBinding(MyFavorTopicFragment target, View source) {
        this.target = target;

        target.topicListWebview = Utils.findRequiredViewAsType(source, R.id.topic_list_webview, "field 'topicListWebview'", WebView.class);
        target.swipeContainer = Utils.findRequiredViewAsType(source, com.ixdalio.app.zyjnts.hebei.R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        MyFavorTopicFragment target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topicListWebview = null;
        target.swipeContainer = null;
    }
}
