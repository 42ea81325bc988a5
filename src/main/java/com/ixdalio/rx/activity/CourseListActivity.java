/*
 * Every load goes through a LOAD_LIST message to the handler. Pull-to-refresh, scrolling to the
 * end and each filter choice first move queryParameter to the first or next page and then send
 * that message. The handler calls ApiCourse.list with the shared queryParameter, and the response
 * fills courseList, which is the adapter's backing list. requestSeq and the firstPage flag
 * captured for each request let a stale response be dropped and decide whether a page replaces or
 * extends the list.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.fragment.CourseFilterCategoryFragment;
import com.ixdalio.rx.fragment.CourseFilterPickFragment;
import com.ixdalio.rx.fragment.CourseFilterPriceFragment;
import com.ixdalio.rx.fragment.CourseFilterSortFragment;
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.course.ApiCourse;
import com.ixdalio.rx.network.course.CourseCategoryModel;
import com.ixdalio.rx.network.course.CourseListModel;
import com.ixdalio.rx.network.course.RequestCourseListQueryParameter;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UserManager;
import com.google.android.material.snackbar.Snackbar;
import com.jallevo.app.rx.base.image.BaseImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged course list of one category, with a filter bar: sub-category, type (course or package),
 * price and sort order. Each bar item opens its filter panel (a CourseFilter*Fragment) over the
 * list; a choice closes the panel, renames the bar item and loads the first page again.
 * <p>
 * Extras: CategoryId and CategoryName (the category), optional CategorySubId and CategorySubName
 * (a sub-category chosen before), optional from (where the user came from, for statistics).
 */
public class CourseListActivity extends AppCompatActivity implements
        CourseFilterCategoryFragment.OnCourseFilterCategorySelectedListener,
        CourseFilterPickFragment.OnCourseFilterPickSelectedListener,
        CourseFilterPriceFragment.OnCourseFilterPriceSelectedListener,
        CourseFilterSortFragment.OnCourseFilterSortSelectedListener {

    /**
     * Intent extra keys; the values are read once in onCreate.
     */
    public static final String CATEGORY_ID = "CategoryId";
    public static final String CATEGORY_NAME = "CategoryName";
    public static final String CATEGORY_SUB_ID = "CategorySubId";
    public static final String CATEGORY_SUB_NAME = "CategorySubName";

    private static final int LOAD_LIST = 1;
    /**
     * The scroll listener treats a non-empty list whose size is a multiple of this as possibly
     * having more pages.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * The adapter holds this same list, so clearing or adding here changes what it shows after the
     * next notify.
     */
    private final List<CourseListModel.ListModel> courseList = new ArrayList<>();
    /**
     * One object that refresh, paging and every filter change, and each request reads its state
     * when it is sent.
     */
    private final RequestCourseListQueryParameter queryParameter = new RequestCourseListQueryParameter();
    private SwipeRefreshLayout refreshView;
    private TextView noDataView;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private View filterContainer;
    private CheckedTextView categoryTab;
    private CheckedTextView pickTab;
    private CheckedTextView priceTab;
    private CheckedTextView sortTab;

    private CourseFilterCategoryFragment categoryFragment;
    private CourseFilterPickFragment pickFragment;
    private CourseFilterPriceFragment priceFragment;
    private CourseFilterSortFragment sortFragment;
    /**
     * The panel now shown, or null when the list is uncovered.
     */
    private Fragment shownFilter;
    /**
     * True while a page request is in flight; requestSeq numbers the requests so only the latest is used.
     */
    private boolean loading;
    /**
     * Increased for every LOAD_LIST message; a response whose captured number differs is ignored.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        initAppBar();

        String categoryId = getIntent().getStringExtra(CATEGORY_ID);
        String categoryName = getIntent().getStringExtra(CATEGORY_NAME);
        String subId = getIntent().getStringExtra(CATEGORY_SUB_ID);
        String subName = getIntent().getStringExtra(CATEGORY_SUB_NAME);
        // Null extras become "" so the title and category id are never null.
        if (categoryId == null) categoryId = "";
        if (categoryName == null) categoryName = "";
        setTitle(categoryName);

        noDataView = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.no_data_tips);
        refreshView = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.swipe_container);
        refreshView.setColorSchemeResources(R.color.colorPrimary);
        // A pull resets to the first page; the handler marks loading as true when it sends the
        // request.
        refreshView.setOnRefreshListener(() -> {
            queryParameter.firstPage();
            handler.sendEmptyMessage(LOAD_LIST);
        });
        layoutManager = new LinearLayoutManager(this);
        listView = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.course_lv);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(listAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll so the idle check knows whether the last row is visible.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // only a list made of full pages may have more to load
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition + 1 == listAdapter.getItemCount()
                        && !courseList.isEmpty() && courseList.size() % PAGE_SIZE == 0
                        && !loading) {
                    // Example: 20 items, last visible index 19, scrolling stops: the next page is
                    // requested. With 25 items (25 % 10 = 5) nothing is requested. loading is set
                    // here at once so that another idle event before the handler runs does not
                    // queue a second request.
                    loading = true;
                    queryParameter.nextPage();
                    handler.sendEmptyMessage(LOAD_LIST);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        filterContainer = findViewById(R.id.course_filter_container);
        categoryTab = findViewById(R.id.course_filter_category);
        pickTab = findViewById(R.id.course_filter_pick);
        priceTab = findViewById(R.id.course_filter_price);
        sortTab = findViewById(R.id.course_filter_sort);
        // A sub-category name passed in the extras is shown instead of the category name.
        categoryTab.setText(TextUtils.isEmpty(subName) ? categoryName : subName);

        // Each panel is created once and reused; toggleFilter compares them by reference.
        categoryFragment = CourseFilterCategoryFragment.newInstance(categoryId, categoryName);
        pickFragment = CourseFilterPickFragment.newInstance();
        priceFragment = CourseFilterPriceFragment.newInstance();
        sortFragment = CourseFilterSortFragment.newInstance();
        categoryTab.setOnClickListener(v -> toggleFilter(categoryFragment));
        pickTab.setOnClickListener(v -> toggleFilter(pickFragment));
        priceTab.setOnClickListener(v -> toggleFilter(priceFragment));
        sortTab.setOnClickListener(v -> toggleFilter(sortFragment));

        // the sub-categories of this category fill the category panel
        ApiCourse.category(UserManager.INSTANCE.getLoginName(this), categoryId,
                new Network.OnResponseListListener<CourseCategoryModel.ListModel>() {
                    @Override
                    public void onSuccess(List<? extends CourseCategoryModel.ListModel> list) {
                        // Copied into a new list because the listener receives a wildcard type. A
                        // failed request leaves the panel without sub-categories.
                        if (list != null) {
                            categoryFragment.addSubCategories(new ArrayList<>(list));
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                    }

                    @Override
                    public void onError(String message) {
                    }
                });

        queryParameter.setLoginName(UserManager.INSTANCE.getLoginName(this));
        // A sub-category given in the extras narrows the first load.
        queryParameter.setCategoryId(TextUtils.isEmpty(subId) ? categoryId : subId);
        queryParameter.setWord("");
        queryParameter.setIsPackage(RequestCourseListQueryParameter.FILTER_ALL);
        queryParameter.setSort(RequestCourseListQueryParameter.SORT_ALL);
        queryParameter.setPrice(RequestCourseListQueryParameter.PRICE_ALL);
        queryParameter.setFrom(getIntent().getStringExtra("from"));
        // The first load shows no refresh spinner; reload, used by filter choices, does.
        queryParameter.firstPage();
        handler.sendEmptyMessage(LOAD_LIST);
    }

    /**
     * Shows the panel, or closes it when it is the one shown.
     */
    private void toggleFilter(Fragment filter) {
        // Tapping the tab of the panel already shown closes that panel.
        if (shownFilter == filter) {
            closeFilter();
            return;
        }
        // commitNow attaches the panel at once, before the container is made visible; replace
        // drops the previous panel.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.course_filter_container, filter)
                .commitNow();
        shownFilter = filter;
        filterContainer.setVisibility(View.VISIBLE);
        // Exactly one tab is checked: the one whose panel is shown.
        categoryTab.setChecked(filter == categoryFragment);
        pickTab.setChecked(filter == pickFragment);
        priceTab.setChecked(filter == priceFragment);
        sortTab.setChecked(filter == sortFragment);
    }

    private void closeFilter() {
        // Only hides the container; the panel stays attached until the next toggleFilter replaces
        // it.
        shownFilter = null;
        filterContainer.setVisibility(View.GONE);
        categoryTab.setChecked(false);
        pickTab.setChecked(false);
        priceTab.setChecked(false);
        sortTab.setChecked(false);
    }

    /**
     * A null choice (a tap beside the options) only closes the panel.
     */
    @Override
    public void onCourseFilterCategorySelected(String categoryId, String name) {
        closeFilter();
        if (categoryId == null) return;
        // The chosen category replaces the id used so far, including a sub-category id that came
        // from the extras.
        categoryTab.setText(name);
        queryParameter.setCategoryId(categoryId);
        reload();
    }

    @Override
    public void onCourseFilterTypeSelected(String type, String name) {
        closeFilter();
        // The same pattern applies to type, price and sort: a null choice only closes the panel,
        // and anything else renames the tab, sets the parameter and loads the first page again.
        if (type == null) return;
        pickTab.setText(name);
        queryParameter.setIsPackage(type);
        reload();
    }

    @Override
    public void onCourseFilterPriceSelected(String price, String name) {
        closeFilter();
        if (price == null) return;
        priceTab.setText(name);
        queryParameter.setPrice(price);
        reload();
    }

    @Override
    public void onCourseFilterSortSelected(String sort, String name) {
        closeFilter();
        if (sort == null) return;
        sortTab.setText(name);
        queryParameter.setSort(sort);
        reload();
    }

    private void reload() {
        // The spinner is shown here by hand because no pull gesture started this load.
        queryParameter.firstPage();
        refreshView.setRefreshing(true);
        handler.sendEmptyMessage(LOAD_LIST);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the screen only when no panel is shown.
        if (shownFilter != null) {
            closeFilter();
        } else {
            super.onBackPressed();
        }
    }

    private void showList(boolean listOrNo) {
        listView.setVisibility(listOrNo ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(listOrNo ? View.GONE : View.VISIBLE);
    }

    private final CourseListAdapter listAdapter = new CourseListAdapter(courseList, position -> {
        // The position comes from the clicked row and indexes courseList, the adapter's backing
        // list. The "from" value is passed on to the course page.
        CourseListModel.ListModel model = courseList.get(position);
        Intent intent = new Intent(this, TaoCourseInfoActivity.class);
        intent.putExtra("course_id", model.getId());
        intent.putExtra("title", model.getName());
        intent.putExtra("from", queryParameter.getFrom());
        startActivity(intent);
    });

    private final Handler handler = new Handler(msg -> {
        if (msg.what != LOAD_LIST) {
            return false;
        }
        // seq and firstPage are captured now, because queryParameter may be changed by another
        // load before this response arrives.
        final int seq = ++requestSeq;
        final boolean firstPage = queryParameter.isFirstPage();
        loading = true;
        ApiCourse.list(queryParameter, new Network.OnResponseListListener<CourseListModel.ListModel>() {
            @Override
            public void onSuccess(List<? extends CourseListModel.ListModel> entities) {
                // Example: a filter change while page 2 is loading sends request 3, so the page 2
                // response (seq 2) is dropped and request 3 clears the loading flag.
                if (seq != requestSeq) return;
                loading = false;
                if (firstPage) {
                    // A first page replaces the list; later pages are appended.
                    courseList.clear();
                }
                if (entities != null && !entities.isEmpty()) {
                    courseList.addAll(entities);
                    showList(true);
                } else if (firstPage) {
                    noDataView.setText(R.string.no_data_tips);
                    showList(false);
                }
                listAdapter.notifyDataSetChanged();
                refreshView.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // The code and message are joined into one text, for example "500 error", and
                // handled as an error.
                onError(code + " " + message);
            }

            @Override
            public void onError(String error) {
                if (seq != requestSeq) return;
                loading = false;
                // With no items the error takes the list's place; otherwise a snackbar shows it
                // and the list stays visible.
                if (courseList.isEmpty()) {
                    showList(false);
                    noDataView.setText(error);
                } else {
                    Snackbar.make(listView, error, Snackbar.LENGTH_SHORT).show();
                }
                refreshView.setRefreshing(false);
            }
        });
        // true marks the message as handled.
        return true;
    });

    private class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {

        private final List<CourseListModel.ListModel> entityList;
        private final OnRecyclerViewItemClickListener listener;

        CourseListAdapter(List<CourseListModel.ListModel> entityList, OnRecyclerViewItemClickListener listener) {
            this.entityList = entityList;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_list, parent, false);
            return new ViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CourseListModel.ListModel model = entityList.get(position);
            // Each count and name is inserted into its formatted string resource.
            holder.playView.setText(getString(R.string.format_view_count, model.getPlays()));
            holder.titleView.setText(model.getName());
            holder.hoursTextView.setText(getString(R.string.format_hours, model.getTestHours()));
            holder.orgNameTextView.setText(getString(R.string.format_org_name, model.getOrgName()));
            BaseImage.showImage(model.getImageUrl(), holder.imageView);
        }

        @Override
        public int getItemCount() {
            return entityList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView playView, titleView, hoursTextView, orgNameTextView;
            private final ImageView imageView;

            ViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
                super(itemView);
                playView = itemView.findViewById(R.id.course_plays);
                titleView = itemView.findViewById(R.id.course_title);
                imageView = itemView.findViewById(R.id.course_list_iv);
                hoursTextView = itemView.findViewById(R.id.item_hours);
                orgNameTextView = itemView.findViewById(R.id.item_org_name);
                itemView.setOnClickListener(v -> {
                    // getLayoutPosition is -1 while the row is not laid out, so such clicks are
                    // ignored.
                    if (listener != null && getLayoutPosition() >= 0) {
                        listener.onClick(getLayoutPosition());
                    }
                });
            }
        }
    }

    private void initAppBar() {
        // The toolbar comes from the payment module's layout ids. Its built-in title is turned
        // off, and titleView shows the title instead.
        Toolbar toolbar = findViewById(com.ixdalio.rx.payment.R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = toolbar.findViewById(com.ixdalio.rx.payment.R.id.toolbar_title);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_topbar_back);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView can still be null if the title changes before initAppBar runs; setTitle in
        // onCreate reaches it afterwards.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the end calls in onPause so each visit to the list is counted once.
        MobclickAgent.onPageStart("淘课课程列表页");
        RXAnalyties.onResume(this, "淘课课程列表页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("淘课课程列表页");
        RXAnalyties.onPuase(this, "淘课课程列表页");
    }
}
