/*
 * Base screen that inflates each subclass's layout into a shared shell with a toolbar, then runs
 * the subclass hooks and the ButterKnife binding in a fixed order. It also carries a paging list
 * helper: initListWrapper, refreshAndLoadMoreListener and MoreRefreshListener share listData,
 * adapter, isRefresh and noMore to drive pull-to-refresh and loading at the end of the list. It
 * provides a loading overlay as well. The share and favor buttons act on the ids and texts set
 * through setBusinessIdAndType and setShares. initListWrapper must run before any footer or list
 * callback is used, since those read mLv, listData and adapter.
 */
package com.ixdalio.rx.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Optional;

import com.ixdalio.qx.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.activity.ShareCornerActivity;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.app.ApiApp;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.UserManager;
import com.leaf.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 功能：将通用的代码封装起来
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until initListWrapper runs; the list callback clears it and appends to it in place.
     */
    private List listData;  //原始
    private BaseAdapter adapter;
    private ListView mLv = null;
    /**
     * May be null; each use checks it before touching the refresh spinner.
     */
    private SwipeRefreshLayout swipeContainer = null;
    private String node;
    private Type typeOfT;

    @BindView(R.id.common_title_tv)
    protected TextView commonTitleTv; //标题
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(com.ixdalio.app.zyjnts.hebei.R.id.close_ib)
    protected ImageButton closeIb;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(R.id.delete_ib)
    protected ImageButton deleteIb;
    @SuppressWarnings("DefaultFileTemplate")
    @BindView(R.id.favor_ib)
    protected ImageButton favorIb;
    @SuppressWarnings("DefaultFileTemplate")
    @BindView(R.id.share_ib)
    public ImageButton shareIb;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(com.ixdalio.app.zyjnts.hebei.R.id.loading)
    protected LinearLayout loading;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(R.id.search_btn)
    protected ImageButton searchBtn;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(R.id.news_search_layout)
    protected RelativeLayout newsSearchLayout;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(R.id.news_search_et)
    protected EditText newsSearchEt;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(R.id.news_search_cancel_tv)
    protected TextView newsSearchCancelTv;
    @SuppressWarnings("DefaultFileTemplate")
    @Nullable
    @BindView(R.id.next_button)
    protected TextView nextButton;

    protected Context context;
    private View mLvFooterMoreV = null;
    protected Toolbar toolbar;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initTitleBar();

    protected abstract void initSubView();
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base); // 设置基础布局，子类布局加入 base_content 中

        // A layout id of 0 means the subclass adds no content of its own, and only the shell is
        // shown.
        if (getLayoutId() != 0) {
            View view = LayoutInflater.from(this).inflate(getLayoutId(), null);
            ((LinearLayout) findViewById(R.id.base_content)).addView(view);
        }

        toolbar = findViewById(com.ixdalio.rx.payment.R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarUtil.setGradientColor(this, findViewById(R.id.appBar));

        this.context = this;    // 当前页面的Context

        // initTitleBar and initSubView run before ButterKnife.bind, so the @BindView fields are
        // not yet assigned by binding there; initData is the first hook that sees them bound.
        initTitleBar();

        initSubView();

        ButterKnife.bind(this); // 获得绑定控件
        initData();


        // Set after initData, so any navigation listener a subclass put on the toolbar in its
        // hooks is replaced by BackListener.
        toolbar.setNavigationOnClickListener(new BackListener());
    }

    protected void hideSoftInput() {
        // Any exception while hiding the keyboard is swallowed; with no focused view nothing
        // happens.
        try {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * 显示加载圆圈
     */
    public void showLoading() {
        // Hides the keyboard before showing the overlay; each step is a no-op when there is no
        // focused view or no loading view in the layout.
        hideSoftInput();
        if(loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    // 监听Back按钮
    protected class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the app-wide RxApplication.isBack flag before the normal back handling runs.
            RxApplication.isBack = false;
            onBackPressed();
        }
    }

    /**
     * 设置加载更多的View是否显示以及显示的文本
     *
     * @param isLoading 加载更多的View的进度条是否显示或隐藏
     * @param resId     加载更多的View显示的文本输入值的资源id
     */
    protected void setFooterMoreView(boolean isLoading, int resId) {
        // Resolves the text through context, which is set in onCreate, so this cannot run before
        // onCreate.
        setFooterMoreView(isLoading, context.getString(resId));
    }

    /**
     * 设置加载更多的View是否显示以及显示的文本
     *
     * @param isLoading 加载更多的View的进度条是否显示或隐藏
     * @param text      加载更多的View显示的文本
     */
    protected void setFooterMoreView(boolean isLoading, String text) {
        // The footer is inflated and added to mLv only once; later calls just switch its progress
        // bar and replace its text.
        if (mLvFooterMoreV == null) {
            mLvFooterMoreV = View.inflate(this, R.layout.inc_v_more, null);
            // The false argument makes the footer unselectable, so tapping it does nothing as a
            // list item.
            mLv.addFooterView(mLvFooterMoreV, null, false);
        }
        // 进度条是否显示
        mLvFooterMoreV.findViewById(R.id.pb_more).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // 对应的文本
        ((TextView) mLvFooterMoreV.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.tv_more)).setText(text);
    }


    protected boolean isRefresh = true;//用于设定是否刷新
    /**
     * Set when a page comes back null or with fewer than 10 items, and cleared only by onRefresh;
     * while it is true, reaching the end of the list starts no load.
     */
    protected boolean noMore = false;

    // 刷新和加载更多的列表数据回调
    protected Network.OnResponseListListener refreshAndLoadMoreListener = new Network.OnResponseListListener() {

        @Override
        public void onSuccess(List list) {
            if(swipeContainer != null && swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);    // 停止刷新
            }

            // Example: a refresh returns 10 items, so the list is cleared, then holds 10, and the
            // footer offers more; a later load-more returns 4, so the list holds 14, noMore
            // becomes true and the footer shows the end text.
            if(isRefresh) {
                // 原始数据清空
                listData.clear();
            }

            if (list != null) {
                // 添加服务器返回的新数据
                listData.addAll(list);
            }
            // 不足一页（10条）则视为没有更多数据
            if (list != null && list.size() >= 10) {
                setFooterMoreView(false, R.string.footer_more_data);
            } else {
                noMore = true;
                // 如果没有更多数据，那么设置状态为没有更多数据
                setFooterMoreView(false, R.string.footer_more_nomore);
            }
            // 更新UI
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int code, String message) {
            if(swipeContainer != null && swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);    // 停止刷新
            }

            // On failure the footer only shows an error. isRefresh and noMore are left as they
            // were, so scrolling to the end again retries the same page.
            setFooterMoreView(false, "加载失败");
            // Only load-more failures call onLoadMoreFailed; a failed refresh keeps whatever
            // listData already held.
            if (!isRefresh) {
                onLoadMoreFailed();
            }
        }

        @Override
        public void onError(String message) {
            // Handled exactly like onFailure, only without a status code.
            if(swipeContainer != null && swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);    // 停止刷新
            }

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

    /**
     * Stores references, not copies: the callback later clears and appends to this same listData
     * and then calls adapter.notifyDataSetChanged, so listData must be mutable and should be the
     * list the adapter shows.
     */
    protected void initListWrapper(SwipeRefreshLayout swipeContainer, ListView lv, List<?> listData, BaseAdapter adapter, String node, Type typeOfT) {
        this.mLv = lv;
        this.swipeContainer = swipeContainer;
        this.listData = listData;
        this.adapter = adapter;
        this.node = node;
        this.typeOfT = typeOfT;
    }

    // 刷新和加载点击事件的监听（包括上拉加载更多的监听和下拉加载刷新的监听）
    public class MoreRefreshListener implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
        // 滚动的时候回掉
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // 滑到最后，加载更多
            // 判断ListView的状态
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !(swipeContainer != null && swipeContainer.isRefreshing())) {
                // 判断当前显示的item是不是最后一个
                if (mLv.getLastVisiblePosition() == (mLv.getCount() - 1)) {
                    // 显示“服务器正在加载更多”
                    if(!noMore) {
                        // Load-more fires only when scrolling has stopped, no refresh is running,
                        // the last visible position is the final row and noMore is false; with 10
                        // items plus the footer, getCount is 11, so the last visible position must
                        // be 10.
                        setFooterMoreView(true, R.string.footer_more_loading);
                        // isRefresh must be false before onLoadMore so the shared callback appends
                        // the page instead of replacing the list.
                        isRefresh = false;
                        onLoadMore();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onRefresh() {
            // Resets paging so the next successful result replaces listData and load-more is
            // allowed again; this method only shows the spinner and sends no request itself.
            isRefresh = true;
            noMore = false;

            if(swipeContainer != null) {
                swipeContainer.setRefreshing(true);
            }
        }

        /**
         * Empty here, so load-more sends nothing unless a subclass of this listener overrides it.
         */
        public void onLoadMore() {
        }
    }

    /**
     * Returning true consumes every touch on the loading overlay, so views beneath it get no
     * touches while it is shown.
     */
    @OnTouch(com.ixdalio.app.zyjnts.hebei.R.id.loading)
    boolean onTouch() {
        return true;
    }

    /**
     * Starts empty, so the favor button shows its "information empty" toast until
     * setBusinessIdAndType is called.
     */
    private String businessId = "";
    private String type;

    /**
     * Both values feed the favor requests, the share report and the corner-share intent; favoring
     * needs both to be non-empty.
     */
    public void setBusinessIdAndType(String businessId, String type) {
        this.businessId = businessId;
        this.type = type;
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.share_ib, R.id.favor_ib})
    @Optional
    public void onBaseClick(View v) {
        // The two buttons are told apart by comparing v with the bound shareIb and favorIb fields.
        if (v == shareIb) {
            RXAnalyties.onEvent((Activity) context, v, "SHARE");
            //分享
            SHARE_MEDIA[] share = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
            };

            ShareAction shareAction = new ShareAction(this).setDisplayList(share);
            // The extra corner-share button is added only when showCornerShare is true, which is
            // its default.
            if (showCornerShare) {
                shareAction.addButton(getString(R.string.lable_share_to_corner), "lable_share_to_corner", "share_to_corner_icon", "share_to_corner_icon");
            }

            shareAction.setShareboardclickCallback((snsPlatform, share_media) -> {
                // A null platform means a custom button was tapped; only the keyword added above
                // is handled.
                if (share_media == null) {
                    //自定义按钮
                    if (snsPlatform.mKeyword.equals("lable_share_to_corner")) {
                        Intent intent = new Intent(context, ShareCornerActivity.class);
                        // These extras carry the raw fields, which may still be empty or null; the
                        // fallback values are applied only on the platform branch.
                        intent.putExtra("source", type);
                        intent.putExtra("business_id", businessId);
                        intent.putExtra("title", title);
                        intent.putExtra("text", text);
                        intent.putExtra("image", image);
                        startActivity(intent);
                    }
                } else {
                    // Uses the launcher icon as the thumbnail when no image was set.
                    UMImage thumb = TextUtils.isEmpty(image) ?
                        new UMImage(context, R.drawable.ic_launcher_share) : new UMImage(context, image);
                    //设置回退信息
                    text = TextUtils.isEmpty(text) ? "工作用电脑,学习用手机" : text;
                    // The fallbacks are written back into the fields, so after one platform share,
                    // later shares and the corner-share intent also see the fallback values
                    // instead of empty ones.
                    title = TextUtils.isEmpty(title) ? "职业技能" : title;
                    url = TextUtils.isEmpty(url) ? "http://share.example" : url;
                    UMWeb web = new UMWeb(url);
                    web.setDescription(text);
                    web.setTitle(title);
                    web.setThumb(thumb);
                    // A second ShareAction sends the web card straight to the chosen platform; the
                    // first one only drives the share board.
                    ShareAction shareAction1 = new ShareAction(BaseActivity.this).setPlatform(share_media).withMedia(web);
                    shareAction1.setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            ToastUtils.showToast(context, "分享成功");
                            // Reports the share to the server with the login name, business id,
                            // type and platform name; every reply is ignored.
                            ApiApp.addShare(
                                UserManager.INSTANCE.getLoginName(BaseActivity.this.context),
                                businessId, type, share_media.toString(), new Network.OnResponseBaseListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(int code, String message) {

                                    }

                                    @Override
                                    public void onError(String message) {

                                    }
                                });
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            //判断是否为2008错误,如果为2008提示未安装相关应用
                            if (throwable != null && throwable.getMessage().contains("2008")) {
                                ToastUtils.showToast(context, "分享失败,未安装应用");
                            } else {
                                ToastUtils.showToast(context, "分享失败");
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    });
                    shareAction1.share();

                }

            });
            // Opening the board sends nothing; all sharing happens in the board callback above.
            shareAction.open();
        } else if (v == favorIb) {
            // Without a login the tap is dropped silently, with no message.
            if (!UserManager.INSTANCE.isLogin(context)) {
                return;
            }
            if (!TextUtils.isEmpty(businessId) && !TextUtils.isEmpty(type)) {
                //判断是否已收藏
                if (favorIb != null && favorIb.getTag() != null && (Boolean) favorIb.getTag()) {
                    ApiApp.removeFavor(
                        UserManager.INSTANCE.getLoginName(context), businessId, type,
                        new Network.OnResponseBaseListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showToast(context, "取消收藏");
                                // Icon and tag change only on success, so a failed request leaves
                                // the button in its old state.
                                favorIb.setImageResource(R.drawable.finance_help_favor_normal);
                                favorIb.setTag(false);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtils.showToast(context, message);
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showToast(context, message);
                            }
                        });
                } else {
                    RXAnalyties.onEvent((Activity) context, v, "FAVOR");
                    ApiApp.addFavor(
                        UserManager.INSTANCE.getLoginName(context), businessId, type,
                        new Network.OnResponseBaseListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showToast(context, "收藏成功");
                                favorIb.setImageResource(R.drawable.finance_help_favor_checked);
                                favorIb.setTag(true);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtils.showToast(context, message);
                            }

                            @Override
                            public void onError(String message) {
                                ToastUtils.showToast(context, message);
                            }
                        });
                }
            } else {
                // Reached when businessId or type is empty or null, for example before
                // setBusinessIdAndType was called.
                ToastUtils.showToast(context, "信息为空,无法收藏.");
            }
        }
    }

    private String title;
    private String text;
    private String url;
    private String image;
    private boolean showCornerShare = true;

    /**
     * Only stores the values for the next share tap; nothing is sent here.
     */
    public void setShares(String title, String text, String url, String image, boolean showCornerShare) {
        this.title = title;
        this.text = text;
        this.url = url;
        this.image = image;
        this.showCornerShare = showCornerShare;
    }

    /**
     * Keeps the corner-share button shown.
     */
    public void setShares(String title, String text, String url, String image) {
        setShares(title, text, url, image, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so it can finish the share flow for the
        // app it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
