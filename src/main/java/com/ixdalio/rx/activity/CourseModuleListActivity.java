/*
 * Shows a paged list of courses for one module and opens a course's detail screen when a row is
 * tapped. Every load goes through the handler. onCreate, pull-to-refresh and reaching the end of
 * the list each set the page on queryParameter and then post LOAD_LIST, and that message calls
 * ApiCourse.moduleList. Results go into courseList, which the adapter holds by reference, so the
 * callbacks change that list and then notify the adapter. The module id and name come from the
 * launching intent, and the name reaches the toolbar through onTitleChanged.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.course.ApiCourse;
import com.ixdalio.rx.network.course.CourseListModel;
import com.ixdalio.rx.network.course.RequestCourseListQueryParameter;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UserManager;
import com.google.android.material.snackbar.Snackbar;
import com.jallevo.app.rx.base.image.BaseImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CourseModuleListActivity extends AppCompatActivity {

    /**
     * Shared with listAdapter by reference. It is only ever changed in place with clear and
     * addAll, never reassigned, so the adapter always sees the current rows.
     */
    private List<CourseListModel.ListModel> courseList = new ArrayList<>();
    /**
     * Holds the filter and the current page for every request; its page is set before each
     * LOAD_LIST is posted.
     */
    private RequestCourseListQueryParameter queryParameter = new RequestCourseListQueryParameter();
    private SwipeRefreshLayout refreshView;
    private TextView noDataView;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    /**
     * Intent extra keys. MODULE_ID selects the category to load, and MODULE_NAME becomes the title
     * when an id is given.
     */
    public static final String MODULE_ID = "ModuleId";
    public static final String MODULE_NAME = "ModuleName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        // Runs before setTitle below, so titleView exists by the time onTitleChanged copies the
        // module name into the toolbar.
        initAppBar();
        // The course list layout has a filter bar, which this screen hides.
        findViewById(R.id.course_filter_layout).setVisibility(View.GONE);
        noDataView = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.no_data_tips);
        refreshView = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.swipe_container);
        refreshView.setColorSchemeResources(R.color.colorPrimary);
        // Going back to the first page makes onSuccess clear the old rows before it adds the fresh
        // ones.
        refreshView.setOnRefreshListener(() -> {
            queryParameter.firstPage();
            handler.sendEmptyMessage(LOAD_LIST);
        });
        layoutManager = new LinearLayoutManager(this);
        listView = findViewById(com.ixdalio.app.zyjnts.hebei.R.id.course_lv);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(listAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept up to date by onScrolled and read when scrolling stops.
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // only a list made of full pages of 10 may have more to load
                    if (lastVisibleItemPosition + 1 == listAdapter.getItemCount() && courseList.size() % 10 == 0) {
                        // Example: with 20 rows and row 19 the last visible, 19 + 1 == 20 and 20 %
                        // 10 == 0, so the next page is requested. With 25 rows the remainder is 5
                        // and nothing loads.
                        queryParameter.nextPage();
                        handler.sendEmptyMessage(LOAD_LIST);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // A missing or empty id is sent as an empty category id and the title is left unchanged;
        // otherwise MODULE_NAME sets the title.
        String moduleId = getIntent().getStringExtra(MODULE_ID);
        if (TextUtils.isEmpty(moduleId)) {
            moduleId = "";
        } else {
            setTitle(getIntent().getStringExtra(MODULE_NAME));
        }
        // The query is reset in full, with no search word and the first page, before the first
        // load.
        queryParameter.setLoginName(UserManager.INSTANCE.getLoginName(this));
        queryParameter.setCategoryId(moduleId);
        queryParameter.setWord(null);
        queryParameter.setIsPackage("");
        queryParameter.firstPage();
        queryParameter.setFrom(getIntent().getStringExtra("from"));
        // The load is posted rather than called, so the request starts from the handler after
        // onCreate returns.
        handler.sendEmptyMessage(LOAD_LIST);
    }

    /**
     * Shows either the list or the no-data text, never both.
     */
    private void showList(boolean listOrNo) {
        listView.setVisibility(listOrNo ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(listOrNo ? View.GONE : View.VISIBLE);
    }

    /**
     * Built with the looper of the thread that creates the activity, so LOAD_LIST is handled on
     * that thread. LOAD_LIST is the only message code it acts on.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case LOAD_LIST:
                ApiCourse.moduleList(queryParameter, new Network.OnResponseListListener<CourseListModel.ListModel>() {
                    @Override
                    public void onSuccess(List<? extends CourseListModel.ListModel> entities) {
                        // A first-page result replaces the list; later pages are appended to it.
                        if (queryParameter.isFirstPage()) {
                            courseList.clear();
                        }
                        if (entities != null && !entities.isEmpty()) {
                            courseList.addAll(entities);
                            showList(true);
                        } else {
                            // An empty later page leaves the rows already shown. Only an empty
                            // first page switches to the no-data text.
                            if (queryParameter.isFirstPage()) {
                                showList(false);
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        refreshView.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // With nothing on screen, the message goes into the no-data text.
                        // Otherwise the rows stay visible and a snackbar shows the code and
                        // message.
                        if (courseList.isEmpty()) {
                            showList(false);
                            noDataView.setText(message);
                        } else {
                            Snackbar.make(listView, code + " " + message, Snackbar.LENGTH_SHORT).show();
                        }
                        // Each callback ends the refresh spinner, whether or not the load came
                        // from a swipe.
                        refreshView.setRefreshing(false);
                    }

                    @Override
                    public void onError(String error) {
                        if (courseList.isEmpty()) {
                            showList(false);
                            noDataView.setText(error);
                        } else {
                            Snackbar.make(listView, error, Snackbar.LENGTH_SHORT).show();
                        }
                        refreshView.setRefreshing(false);
                    }
                });
                // Returning true marks LOAD_LIST as handled; any other message falls through to
                // false.
                return true;
        }
        return false;
    });

    private static final int LOAD_LIST = 1;

    /**
     * Created with the instance, so it already exists when onCreate attaches it. The click
     * callback reads the row straight from courseList and passes its id and name to the detail
     * screen.
     */
    private CourseListAdapter listAdapter = new CourseListAdapter(courseList, position -> {
        CourseListModel.ListModel model = courseList.get(position);
        Intent intent = new Intent(this, TaoCourseInfoActivity.class);
        intent.putExtra("course_id", model.getId());
        intent.putExtra("title", model.getName());
        startActivity(intent);
    });

    /**
     * Binds courseList rows into item_course_list views. It holds the handler's list rather than a
     * copy, so changes appear after notifyDataSetChanged.
     */
    private class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {

        private List<CourseListModel.ListModel> entityList;
        private OnRecyclerViewItemClickListener listener;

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
            holder.playView.setText(getString(R.string.format_view_count, model.getPlays()));
            holder.titleView.setText(model.getName());
            holder.hoursTextView.setText(getString(R.string.format_hours, model.getTestHours()));
            holder.orgNameTextView.setText(getString(R.string.format_org_name, model.getOrgName()));
            BaseImage.showImage(model.getImageUrl(), holder.imageView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return entityList == null ? 0 : entityList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView playView, titleView, hoursTextView, orgNameTextView;
            private final ImageView imageView;

            public ViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
                super(itemView);
                playView = itemView.findViewById(R.id.course_plays);
                titleView = itemView.findViewById(R.id.course_title);
                imageView = itemView.findViewById(R.id.course_list_iv);
                hoursTextView = itemView.findViewById(R.id.item_hours);
                orgNameTextView = itemView.findViewById(R.id.item_org_name);
                itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // getLayoutPosition gives the row as it is currently laid out, which is
                        // then used as an index into courseList in the click callback.
                        listener.onClick(getLayoutPosition());
                    }
                });
            }
        }
    }

    /**
     * Turns off the action bar's own title so only the toolbar_title TextView shows it, and adds a
     * back arrow that onOptionsItemSelected handles.
     */
    private void initAppBar() {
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
        // The back arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The null check covers titles set before initAppBar has found the view.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name, so each analytics call
        // pairs with its counterpart.
        MobclickAgent.onPageStart("自定义模块课程列表页");
        RXAnalyties.onResume(this, "自定义模块课程列表页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("自定义模块课程列表页");
        RXAnalyties.onPuase(this, "自定义模块课程列表页");
    }
}
