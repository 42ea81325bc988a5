/*
 * Shows a two-level course category picker: a vertical list of main categories and a two-column
 * grid of their sub-categories, loaded once from ApiCourse.category using the current login name.
 * After loading, the first main category is auto-selected and its children fill the grid behind an
 * extra first entry labelled 全部 that carries the main category's own id. Tapping a main category
 * either refills the grid or, when it has no children, opens CourseListActivity straight away.
 * Tapping a grid entry opens CourseListActivity with both the main and sub ids and names. The two
 * category lists are owned by the activity and are changed in place, with a notifyDataSetChanged
 * after each change.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.CourseCategoryAdapter;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.course.ApiCourse;
import com.ixdalio.rx.network.course.CourseCategoryModel.ListModel;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UserManager;
import com.google.android.material.snackbar.Snackbar;
import com.leaf.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryActivity extends AppCompatActivity{


    private static final String TAG = "CourseCategoryActivity";
    private RecyclerView mainCategoryListView;
    private TextView noDataView;
    private CourseCategoryAdapter mainListAdapter;
    private CourseCategoryAdapter subListAdapter;

    /**
     * Stays null until the first successful load or a main-list click; the sub-grid click handler
     * reads it, and the grid only gets items once it has been set.
     */
    private ListModel selectedMainCategory;
    /**
     * Changed only with clear and add, never reassigned, so the same list objects given to the
     * adapters stay current.
     */
    private List<ListModel> mainCategories = new ArrayList<>();
    private List<ListModel> subCategories = new ArrayList<>();

    /**
     * Pixel size read once in onCreate and used by the grid's item decoration.
     */
    private int subListItemMargin;
    private RecyclerView subCategoryListView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_category);
        initAppBar();

        noDataView = findViewById(R.id.no_data_tips);
        subListItemMargin = getResources().getDimensionPixelSize(R.dimen.course_list_category_item_margin);

        mainCategoryListView = findViewById(R.id.course_category_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mainCategoryListView.setLayoutManager(layoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.base_standard_shape_item_divider);
        if (divider != null) {
            mDividerItemDecoration.setDrawable(divider);
        }
        mainCategoryListView.addItemDecoration(mDividerItemDecoration);

        (mainListAdapter = new CourseCategoryAdapter(1, mainCategories, position -> {
            // Main-list click: a category with children refills the grid; one without children
            // navigates at once.
            selectedMainCategory = mainCategories.get(position);
            List<ListModel> list = selectedMainCategory.getList();
            if (list != null && !list.isEmpty()) {
                subCategories.clear();
                // The 全部 entry reuses the main category's id, so picking it sends a sub id equal
                // to the main id.
                subCategories.add(0, new ListModel(selectedMainCategory.getId(), "全部"));
                subCategories.addAll(list);
                subListAdapter.notifyDataSetChanged();
                subCategoryListView.setVisibility(View.VISIBLE);
            } else {
                // With no children there is nothing to pick, so the grid is hidden, but
                // subCategories keeps the previous category's entries until the next refill.
                Intent intent = new Intent(CourseCategoryActivity.this, CourseListActivity.class);
                intent.putExtra("CategoryId", selectedMainCategory.getId());
                intent.putExtra("CategoryName", selectedMainCategory.getName());
                CourseCategoryActivity.this.startActivity(intent);
                subCategoryListView.setVisibility(View.GONE);
            }
        })).setCheckable(true);

        mainCategoryListView.setAdapter(mainListAdapter);
        // Assigned only after the main adapter's click lambda already refers to it, which works
        // because that lambda runs on a later click, never during onCreate.
        subCategoryListView = findViewById(R.id.course_category_sub_list);
        subCategoryListView.setLayoutManager(new GridLayoutManager(this, 2));
        subListAdapter = new CourseCategoryAdapter(2, subCategories, position -> {
            if (subCategories == null) {
                Log.d(TAG, "onItemClick: subCategories is null.");
                return;
            }
            Intent intent = new Intent(CourseCategoryActivity.this, CourseListActivity.class);
            ListModel listModel = subCategories.get(position);
            // Sends both levels. For the 全部 entry at position 0, with main id A, CategoryId and
            // CategorySubId are both A.
            intent.putExtra("CategoryId", selectedMainCategory.getId());
            intent.putExtra("CategoryName", selectedMainCategory.getName());
            intent.putExtra("CategorySubId", listModel.getId());
            intent.putExtra("CategorySubName", listModel.getName());
            CourseCategoryActivity.this.startActivity(intent);
        });
        subCategoryListView.setAdapter(subListAdapter);
        subCategoryListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every side of every cell gets the margin, so two neighbouring cells end up twice
                // the margin apart, while the grid's outer edge gets it once.
                outRect.set(subListItemMargin, subListItemMargin, subListItemMargin, subListItemMargin);
            }
        });
        // Starts the network load; the lists and visibility are filled in asynchronously by the
        // listener below.
        if (mainCategories.isEmpty()) {
            getCourseCategory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page name must match the one passed in onPause so both analytics libraries pair the
        // start and end events.
        MobclickAgent.onPageStart("淘课分类页");
        RXAnalyties.onResume(this,"淘课分类页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("淘课分类页");
        RXAnalyties.onPuase(this,"淘课分类页");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handles the toolbar back arrow enabled in initAppBar by closing the activity.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void initAppBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        setSupportActionBar(toolbar);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_topbar_back);
        }
    }

    /**
     * Switches between showing both lists and showing only the empty or error text, never both.
     */
    private void showList(boolean show) {
        mainCategoryListView.setVisibility(show ? View.VISIBLE : View.GONE);
        subCategoryListView.setVisibility(show ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void getCourseCategory() {
        ApiCourse.category(UserManager.INSTANCE.getLoginName(this), new Network.OnResponseListListener<ListModel>() {
            @Override
            public void onSuccess(@Nullable List<? extends ListModel> data) {
                // A null or empty result counts as no data and shows the standard empty-state
                // text.
                if (data == null || data.isEmpty()) {
                    showList(false);
                    noDataView.setText(R.string.no_data_tips);
                } else {
                    mainCategories.clear();
                    mainCategories.addAll(data);
                    // Auto-selects the first main category. If its id is empty, nothing is marked
                    // selected and the grid is left unfilled, but the main list is still shown.
                    selectedMainCategory = mainCategories.get(0);
                    String selectedMainCategoryId = selectedMainCategory.getId();
                    if (!TextUtils.isEmpty(selectedMainCategoryId)) {
                        mainListAdapter.setSelectedId(selectedMainCategoryId);
                        subCategories.clear();
                        subCategories.add(0, new ListModel(selectedMainCategory.getId(), "全部"));
                        List<ListModel> subList = selectedMainCategory.getList();
                        // Unlike the click handler, a category without children still shows the
                        // grid, holding only the 全部 entry.
                        if (subList != null) {
                            subCategories.addAll(subList);
                        }
                        subListAdapter.notifyDataSetChanged();
                        subCategoryListView.setVisibility(View.VISIBLE);
                    }
                    // Notified after the selected id is set so the first row is drawn checked.
                    mainListAdapter.notifyDataSetChanged();
                    showList(true);
                }
            }
            @Override
            public void onFailure(int code, @NotNull String msg) {
                // Replaces the screen with the message only when nothing has been loaded yet.
                // Otherwise the loaded lists stay and a Snackbar shows code and message, for
                // example 500 and Server error as "500 Server error".
                if (mainCategories.isEmpty()) {
                    showList(false);
                    noDataView.setText(msg);
                } else {
                    Snackbar.make(mainCategoryListView, code + " " + msg, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@NotNull String t) {
                // Same rule as onFailure, but with no code, so the Snackbar shows the error text
                // alone.
                if (mainCategories.isEmpty()) {
                    showList(false);
                    noDataView.setText(t);
                } else {
                    Snackbar.make(mainCategoryListView, t, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
}
