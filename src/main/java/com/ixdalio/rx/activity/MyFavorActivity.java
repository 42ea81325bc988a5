/*
 * Hosts the user's favourites in two tabs, courses and topics, backed by a ViewPager and a toolbar
 * button that toggles delete mode. Delete mode lives in the global Constants.SHOW_DELETE flag: the
 * button sets it, tells the topic page's WebView through a JavaScript call and redraws the course
 * list, while initData and back reset it. fragments is read by index, so position 0 must hold a
 * MyFavorCourseFragment and position 1 a MyFavorTopicFragment before a tab is selected or the
 * button is pressed.
 */
package com.ixdalio.rx.activity;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.MyFavorPageAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.config.Constants;
import com.ixdalio.rx.fragment.MyFavorCourseFragment;
import com.ixdalio.rx.fragment.MyFavorTopicFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFavorActivity extends BaseActivity {
    @BindView(com.ixdalio.questionbank.R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.my_pager)
    ViewPager myPager;


    private String[] titles = {"课程", "帖子"};
    public List<Fragment> fragments = new ArrayList<>(2);

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void initData() {
        nextButton.setVisibility(View.VISIBLE);
        commonTitleTv.setText("我的收藏");
        nextButton.setText("删除");
        // Reset on entry because the flag is global and an earlier screen may have left it set.
        Constants.SHOW_DELETE = false;
        MyFavorPageAdapter adapter = new MyFavorPageAdapter((Activity) context, getSupportFragmentManager(), titles);
        myPager.setAdapter(adapter);
        // Keeps both pages alive so the fragments and the topic WebView stay reachable from the
        // button.
        myPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(myPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Returning to the course tab reloads its data.
                if (tab.getPosition() == 0) {
                    MyFavorCourseFragment myFavorCourseFragment = (MyFavorCourseFragment) fragments.get(0);
                    myFavorCourseFragment.loadData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @OnClick(R.id.next_button)
    public void onClick() {
        // The button's label holds the mode: "删除" switches delete mode on and the label to "完成",
        // and "完成" switches it back.
        if (nextButton.getText().equals("删除")) {
            Constants.SHOW_DELETE = true;
            nextButton.setText("完成");
            MyFavorTopicFragment myFavorTopicFragment = (MyFavorTopicFragment) fragments.get(1);
            myFavorTopicFragment.topicListWebview.loadUrl("javascript:showDelete(true)");
        } else if (nextButton.getText().equals("完成")) {
            Constants.SHOW_DELETE = false;
            nextButton.setText("删除");
            MyFavorTopicFragment myFavorTopicFragment = (MyFavorTopicFragment) fragments.get(1);
            myFavorTopicFragment.topicListWebview.loadUrl("javascript:showDelete(false)");
        }
        // Runs in both branches so the course rows redraw with the new flag value.
        MyFavorCourseFragment myFavorCourseFragment = (MyFavorCourseFragment) fragments.get(0);
        myFavorCourseFragment.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (Constants.SHOW_DELETE) {
            Constants.SHOW_DELETE = false;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_topic;
    }
}
