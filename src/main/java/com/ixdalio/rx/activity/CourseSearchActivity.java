/*
 * Searches courses by a typed word and lists the results, with pull-to-refresh and load-more, and
 * opens a course's detail screen on tap. Pressing the keyboard's search action resets
 * queryParameter to page one with the new word. It then sets up the base class's list wrapper and
 * sends ApiCourse.list with the inherited refreshAndLoadMoreListener. Later refreshes and
 * load-more calls reuse that same query and change only its page, and a failed load-more steps the
 * page back. Views and click handlers are bound by annotation.
 */
package com.ixdalio.rx.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.CommonAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.course.ApiCourse;
import com.ixdalio.rx.network.course.CourseEntity;
import com.ixdalio.rx.network.course.CourseListModel;
import com.ixdalio.rx.network.course.RequestCourseListQueryParameter;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.utils.ViewHolder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CourseSearchActivity extends BaseActivity {
    @BindView(R.id.global_search_cancel_tv)
    TextView globalSearchCancelTv;
    @BindView(com.ixdalio.app.zyjnts.hebei.R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.global_search_et)
    EditText globalSearchEt;
    @BindView(com.ixdalio.app.zyjnts.hebei.R.id.no_data_layout)
    View noDataLayout;
    @BindView(R.id.search_course_lv)
    ListView searchCourseLv;
    /**
     * Backs searchAdapter and is indexed directly when an item is tapped.
     */
    private List<CourseListModel.ListModel> searchList = new ArrayList<>();
    private CourseListAdapter searchAdapter = new CourseListAdapter(searchList);
    private RequestCourseListQueryParameter queryParameter = new RequestCourseListQueryParameter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_search;
    }

    /**
     * Left empty; the toolbar content is built in initSubView instead.
     */
    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {
        // Clears the toolbar and its navigation icon, then puts the search title layout in their
        // place. The layout is inflated with no parent, so the layout params of its root are not
        // applied.
        toolbar.removeAllViews();
        toolbar.setNavigationIcon(null);
        View titleView = LayoutInflater.from(this).inflate(R.layout.global_search_title_layout, null);
        toolbar.addView(titleView);
    }

    @Override
    protected void initData() {
        searchCourseLv.setAdapter(searchAdapter);
        // Two separate listener objects, one for swipe refresh and one for list scrolling. Both
        // act on the same queryParameter.
        swipeContainer.setOnRefreshListener(new LvOnScrollListener());
        searchCourseLv.setOnScrollListener(new LvOnScrollListener());
        globalSearchEt.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action starts a query. Other editor actions return false and keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                RXAnalyties.onEvent((Activity) context, "COURSE_SEARCH");
                hideSoftInput();
                // Old results are cleared before a new search, so pages from different words never
                // mix.
                searchList.clear();
                //搜索内容
                queryParameter.setLoginName(UserManager.INSTANCE.getLoginName(context));
                queryParameter.setCategoryId("");
                queryParameter.setWord(globalSearchEt.getText().toString());
                queryParameter.setIsPackage("");
                queryParameter.firstPage();
                // The wrapper is set up before the request is sent, with the views, list, adapter,
                // key and element type that the base class takes.
                initListWrapper(swipeContainer, searchCourseLv, searchList, searchAdapter, "list", new TypeToken<List<CourseEntity>>() {
                }.getType());
                ApiCourse.list(queryParameter, refreshAndLoadMoreListener);
                // The empty view is attached only once a search has run, so it does not appear
                // before the first search.
                searchCourseLv.setEmptyView(noDataLayout);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("淘课搜索页");
        RXAnalyties.onResume(this, "淘课搜索页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("淘课搜索页");
        RXAnalyties.onPuase(this, "淘课搜索页");
    }

    @OnClick(R.id.global_search_cancel_tv)
    void onClick() {
        finish();
    }

    @OnItemClick(R.id.search_course_lv)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TaoCourseInfoActivity.class);
        // position indexes searchList, the same list the adapter was built on.
        intent.putExtra("course_id", searchList.get(position).getId());
        intent.putExtra("title", searchList.get(position).getName());
        startActivity(intent);
    }


    private class CourseListAdapter extends CommonAdapter<CourseListModel.ListModel> {

        CourseListAdapter(List<CourseListModel.ListModel> dataList) {
            super(dataList, R.layout.item_course_list);
        }

        @Override
        public void convert(ViewHolder holder, CourseListModel.ListModel entity) {
            // Fills the same item fields as the module course list, using formatted strings for
            // plays, hours and organization.
            holder.setText(R.id.course_plays, getString(R.string.format_view_count, entity.getPlays()));
            holder.setText(R.id.course_title, entity.getName());

            holder.setImage(R.id.course_list_iv, entity.getImageUrl());
            holder.setText(R.id.item_hours, getString(R.string.format_hours, entity.getTestHours()));
            holder.setText(R.id.item_org_name, getString(R.string.format_org_name, entity.getOrgName()));
        }
    }

    @Override
    protected void onLoadMoreFailed() {
        // Undoes the nextPage of a failed load-more. If page 3 fails, the query goes back to page
        // 2, so the next attempt asks for page 3 again.
        queryParameter.previousPage();
    }

    /**
     * Load more moves to the next page (back again if it fails). Refresh returns to page one and
     * relies on the base listener to replace the results.
     */
    class LvOnScrollListener extends MoreRefreshListener {
        @Override
        public void onLoadMore() {
            // The base handling runs first; then the page moves on and the same query is sent.
            super.onLoadMore();
            queryParameter.nextPage();
            ApiCourse.list(queryParameter, refreshAndLoadMoreListener);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            queryParameter.firstPage();
            ApiCourse.list(queryParameter, refreshAndLoadMoreListener);
        }

    }

}
