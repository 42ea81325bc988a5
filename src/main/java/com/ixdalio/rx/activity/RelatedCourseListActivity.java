/*
 * Lists courses related to one course, with pull-to-refresh, and opens a chosen course's detail
 * screen. initData reads the course fields from optional intent extras and registers the list,
 * adapter and views with the base class's list handling. It then builds the request parameters
 * once and sends the first ApiCourse.relatedCourse request with refreshAndLoadMoreListener. A
 * refresh resends the same parameters. Scrolling to the end shows a no-more footer instead of
 * requesting another page.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.ixdalio.app.zyjnts.hebei.R;
import com.ixdalio.rx.adapter.CommonAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.course.ApiCourse;
import com.ixdalio.rx.network.course.CourseEntity;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.ViewHolder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatedCourseListActivity extends BaseActivity {
    @BindView(R.id.course_lv)
    ListView courseLv;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    /**
     * Empty by default, so a missing extra still produces its key with an empty value in the
     * request map.
     */
    private String courseId = "";
    private String courseCategoryId = "";
    private String courseName = "";
    private String courseTag = "";
    private String courseTeacher = "";
    /**
     * Shared by the adapter and the click handler; a row's position in the list view indexes
     * straight into it.
     */
    private ArrayList<CourseEntity> courseList;
    private HashMap<String, String> map;

    public static final String COURSE_CATEGORY = "CourseCategory";

    public static final String COURSE_ID = "CourseId";

    public static final String COURSE_NAME = "CourseName";

    public static final String COURSE_TAG = "CourseTag";

    public static final String COURSE_TEACHER = "CourseTeacher";

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected int getLayoutId() {
        return com.ixdalio.qx.R.layout.activity_related_course_list;
    }

    @Override
    protected void initData() {

        if (commonTitleTv != null) {
            commonTitleTv.setText(com.ixdalio.qx.R.string.label_related_course);
        }

        Intent intent = getIntent();
        // Without an intent there is nothing to query, so the screen shows an error toast and
        // closes.
        if (intent == null) {
            Toast.makeText(this, com.ixdalio.qx.R.string.label_data_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Each extra is optional; a present key can still hold null, which then replaces the empty
        // default.
        if (intent.hasExtra(COURSE_CATEGORY)) {
            courseCategoryId = intent.getStringExtra(COURSE_CATEGORY);
        }

        if (intent.hasExtra(COURSE_ID)) {
            courseId = intent.getStringExtra(COURSE_ID);
        }

        if (intent.hasExtra(COURSE_NAME)) {
            courseName = intent.getStringExtra(COURSE_NAME);
        }

        if (intent.hasExtra(COURSE_TAG)) {
            courseTag = intent.getStringExtra(COURSE_TAG);
        }

        if (intent.hasExtra(COURSE_TEACHER)) {
            courseTeacher = intent.getStringExtra(COURSE_TEACHER);
        }

        courseList = new ArrayList<>();
        context = this;
        CourseListAdapter adapter = new CourseListAdapter(courseList);
        // Two separate instances of the same listener class handle the refresh gesture and list
        // scrolling.
        swipeContainer.setOnRefreshListener(new LvOnScrollListener());
        courseLv.setOnScrollListener(new LvOnScrollListener());
        courseLv.setAdapter(adapter);


        courseLv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent1 = new Intent(RelatedCourseListActivity.this, TaoCourseInfoActivity.class);
            intent1.putExtra("course_id", courseList.get(position).getId());
            intent1.putExtra("title", courseList.get(position).getName());
            startActivity(intent1);
            // Finishing here means Back from the course screen skips this list.
            finish();
        });
        // Registers the views, list, adapter, the response key "list" and the element type
        // List<CourseEntity> with the base class before the first request is sent.
        initListWrapper(swipeContainer, courseLv, courseList, adapter, "list",
                new TypeToken<List<CourseEntity>>() {
                }.getType());


        // Kept in a field so every refresh sends the same parameters.
        map = getStringHashMap();
        ApiCourse.relatedCourse(map, refreshAndLoadMoreListener);
    }

    /**
     * Builds the query from course_id, title, tag, category_id and teacher. Only the tag is
     * URL-encoded as UTF-8: a tag "a b" is sent as "a+b", while the other values go in unchanged.
     */
    private HashMap<String, String> getStringHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("course_id", courseId);
        map.put("title", courseName);
        try {
            // A null tag becomes "" because URLEncoder.encode throws on null.
            if (TextUtils.isEmpty(courseTag)) {
                courseTag = "";
            }
            map.put("tag", URLEncoder.encode(courseTag, "utf-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("category_id", courseCategoryId);
        map.put("teacher", courseTeacher);
        return map;
    }

    @Override
    protected void initSubView() {

    }

    /**
     * Fills each row with the formatted play count, the course name and the image loaded from its
     * URL.
     */
    private class CourseListAdapter extends CommonAdapter<CourseEntity> {

        CourseListAdapter(List<CourseEntity> datas) {
            super(datas, com.ixdalio.qx.R.layout.item_course_list);
        }

        @Override
        public void convert(ViewHolder viewHolder, CourseEntity entity) {
            viewHolder.setText(com.ixdalio.qx.R.id.course_plays, getString(com.ixdalio.qx.R.string.format_view_count, entity.getPlays()));
            viewHolder.setText(com.ixdalio.qx.R.id.course_title, entity.getName());
            viewHolder.setImage(com.ixdalio.qx.R.id.course_list_iv, entity.getImage_url());


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("相关课程页");
        RXAnalyties.onResume(this,"相关课程页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("相关课程页");
        RXAnalyties.onPuase(this,"相关课程页");
    }

    /**
     * A refresh resends the same request. Load-more never asks for another page and only shows the
     * no-more footer.
     */
    class LvOnScrollListener extends MoreRefreshListener {
        @Override
        public void onLoadMore() {
            super.onLoadMore();
            setFooterMoreView(false, com.ixdalio.qx.R.string.footer_more_nomore);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            ApiCourse.relatedCourse(map, refreshAndLoadMoreListener);
        }
    }

}
