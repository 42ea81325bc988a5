/*
 * Tracks when a fragment becomes visible to the user, and provides a shared pull-to-refresh and
 * load-more flow for lists. Visibility reaches it by two paths: setUserVisibleHint, and
 * onViewCreated for a fragment that is already visible when its view is made. Both paths fire
 * onFragmentFirstVisible once, before onFragmentVisibleChange(true), and the default visibility
 * callback reports resume and pause to MobclickAgent. For lists, a subclass calls initListWrapper,
 * attaches a MoreRefreshListener and passes refreshAndLoadMoreListener to its requests. The
 * isRefresh and noMore flags then decide whether a response replaces or extends listData, and
 * whether scrolling may load more.
 */
package com.ixdalio.rx.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.network.Network;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    private View rootView;
    private boolean isFragmentVisible;
    private boolean isReuseView;

    private SwipeRefreshLayout swipeContainer;
    private ListView lv;
    private View mLvFooterMoreV = null;
    protected boolean isRefresh = true;
    public boolean noMore = false;
    private List listData;
    private BaseAdapter adapter;
    private String node;
    private Type typeOfT;
    private boolean isFirstVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no activity, context keeps its previous value, so it stays null if it was never
        // set.
        context = getActivity() != null ? getActivity() : context;
        initVariable();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before onViewCreated has stored the view are ignored; onViewCreated
        // checks the hint itself, so the first visibility is not lost.
        if (rootView == null) {
            return;
        }
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // Only a real change from visible to hidden reports false; repeated false hints do
        // nothing.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    /**
     * 设置是否复用 view，默认开启
     *
     * @param isReuse true为开启，false为关闭
     */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Only the first view is recorded, and rootView stays set until onDestroy runs
        // initVariable, so this block runs once per fragment lifetime.
        if (this.rootView == null) {
            this.rootView = rootView;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        // With reuse on, which is the default, super receives the first stored view instead of the
        // newly passed one.
        super.onViewCreated(isReuseView ? this.rootView : rootView, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initVariable();
    }

    /**
     * Runs in both onCreate and onDestroy, so a fragment that is created again fires
     * onFragmentFirstVisible again.
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    /**
     * 可见状态变化时回调
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Subclasses that override this should call super, or the MobclickAgent resume and pause
        // reports stop.
        if(isVisible){
            MobclickAgent.onResume(context);
        } else {
            MobclickAgent.onPause(context);
        }
    }

    /**
     * 当前 Fragment 是否处于可见状态
     * return true  当前 Fragment 对用户可见
     * return false 当前 Fragment 对用户不可见
     */
    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    /**
     * 在Fragment首次可见时回调，
     * 该方法会在 onFragmentVisibleChange() 之前调用
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * Must run before the scroll listener or refreshAndLoadMoreListener is used, because both
     * dereference lv, listData and adapter. Passing a different ListView drops the cached footer,
     * so a new footer is inflated and added to that list.
     */
    public void initListWrapper(SwipeRefreshLayout swipeContainer, ListView lv, List<?> listData, BaseAdapter adapter, String node, Type typeOfT) {
        if (this.lv != lv) {
            mLvFooterMoreV = null;
        }
        this.lv = lv;
        this.swipeContainer = swipeContainer;
        this.listData = listData;
        this.adapter = adapter;
        this.node = node;
        this.typeOfT = typeOfT;
    }

    public class MoreRefreshListener implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Loading more starts only when scrolling stops, no refresh is spinning and the
                // last row is visible. Once the footer is added it counts as a row: with 10 items
                // plus the footer, getCount() is 11, so position 10 must be on screen.
                if ((swipeContainer == null || !swipeContainer.isRefreshing()) && lv.getLastVisiblePosition() == lv.getCount() - 1) {
                    // Once a short page has set noMore, reaching the end does nothing until
                    // onRefresh clears the flag.
                    if (noMore)
                        return;
                    setFooterMoreView(true, R.string.footer_more_loading);
                    // Marks the coming response as an append, so onSuccess keeps the rows already
                    // in the list.
                    isRefresh = false;
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        /**
         * Resets paging so that the next success replaces the list and load-more is allowed again;
         * it starts no request itself.
         */
        @Override
        public void onRefresh() {
            isRefresh = true;
            noMore = false;
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(true);
            }

        }

        /**
         * Empty hook; a subclass overrides it to request the next page with
         * refreshAndLoadMoreListener.
         */
        public void onLoadMore() {

        }
    }

    public void setFooterMoreView(boolean show, int textRes) {
        setFooterMoreView(show, context.getString(textRes));
    }

    public void setFooterMoreView(boolean show, String text) {
        // The footer is inflated lazily and added once per ListView as a non-selectable row. After
        // that, each call only toggles the progress bar and replaces the text.
        if (mLvFooterMoreV == null) {
            mLvFooterMoreV = View.inflate(context, R.layout.inc_v_more, null);
            lv.addFooterView(mLvFooterMoreV, null, false);
        }
        mLvFooterMoreV.findViewById(R.id.pb_more).setVisibility(show ? View.VISIBLE : View.GONE);
        ((TextView) mLvFooterMoreV.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.tv_more)).setText(text);
    }

    /**
     * Shared by refresh and load-more; which case applies is read from isRefresh when the response
     * arrives.
     */
    protected Network.OnResponseListListener refreshAndLoadMoreListener = new Network.OnResponseListListener() {
        @Override
        public void onSuccess(List data) {
            if (swipeContainer != null && swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }

            // On refresh the old rows are cleared first, so a refresh that returns null leaves the
            // list empty.
            if (isRefresh) {
                listData.clear();
            }
            if (data != null) {
                listData.addAll(data);
            }
            // A page of 10 or more items counts as full, so more may follow. For example, 10 items
            // show the more-data footer, while 7 items or null set noMore and show the no-more
            // footer.
            if (data != null && data.size() >= 10) {
                setFooterMoreView(false, R.string.footer_more_data);
            } else {
                noMore = true;
                setFooterMoreView(false, R.string.footer_more_nomore);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int code, String err) {
            if (swipeContainer != null && swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            setFooterMoreView(false, "加载失败");
            // noMore is left as it was, so scrolling to the end again retries. Only a failed
            // load-more calls the page step-back hook.
            if (!isRefresh) {
                onLoadMoreFailed();
            }
        }

        @Override
        public void onError(String error) {
            if (swipeContainer != null && swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            // Handled the same way as onFailure.
            setFooterMoreView(false, "加载失败");
            if (!isRefresh) {
                onLoadMoreFailed();
            }
        }
    };

    /**
     * Called when a load-more request fails. A screen that counts its pages steps back here, so the
     * next load-more asks for the failed page again.
     */
    protected void onLoadMoreFailed() {
    }

}
