/*
 * Shows the user's posts and comments in a two-tab pager and switches a delete mode from the title
 * bar button. The mode lives in the static flag Constants.SHOW_DELETE. initData resets it to
 * false. onClick flips it along with the button label, passes it to the posts tab's web page
 * through a JavaScript call and refreshes the comments adapter. onBackPressed clears it on
 * leaving. Selecting the second tab calls that tab's loadData.
 */
package com.ixdalio.rx.activity;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.MyTopicPageAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.config.Constants;
import com.ixdalio.rx.fragment.MyTopicCommentsFragment;
import com.ixdalio.rx.fragment.MyTopicFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyTopicActivity extends BaseActivity {
    @BindView(R.id.my_pager)
    ViewPager myPager;
    @BindView(com.ixdalio.questionbank.R.id.tab_layout)
    TabLayout tabLayout;
    /**
     * Read by index: entry 0 is cast to MyTopicFragment and entry 1 to MyTopicCommentsFragment, so
     * the order must match those casts.
     */
    public List<Fragment> fragments=new ArrayList<Fragment>(2);
    /**
     * Tab titles for the adapter, in page order: posts, then comments.
     */
    private String[] titles ={"我的帖子","我的评论"};
    @Override
    protected void initTitleBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_topic;
    }

    @Override
    protected void initData() {
        nextButton.setVisibility(View.VISIBLE);
        commonTitleTv.setText("我的帖子");
        nextButton.setText("删除");
        // Reset because the flag is static and can still be true from an earlier visit.
        Constants.SHOW_DELETE=false;
        MyTopicPageAdapter adapter=new MyTopicPageAdapter((Activity) context,getSupportFragmentManager(),titles);
        myPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both pages alive while switching tabs.
        myPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(myPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Comments load only when their tab, position 1, is chosen.
                if(tab.getPosition()==1){
                    ((MyTopicCommentsFragment)fragments.get(1)).loadData();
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

    @Override
    protected void initSubView() {

    }

    @OnClick(R.id.next_button)
    public void onClick(){
        // The button label doubles as the mode state: 删除 means delete mode is off and 完成 means it
        // is on. Any other label changes nothing, but the comments list is still refreshed.
        if(nextButton.getText().equals("删除")){
            Constants.SHOW_DELETE=true;
            nextButton.setText("完成");
            ((MyTopicFragment)fragments.get(0)).topicListWebview.loadUrl("javascript:showDelete(true)");
        }else if(nextButton.getText().equals("完成")){
            Constants.SHOW_DELETE=false;
            nextButton.setText("删除");
            ((MyTopicFragment)fragments.get(0)).topicListWebview.loadUrl("javascript:showDelete(false)");
        }
        ((MyTopicCommentsFragment)fragments.get(1)).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Clears the static flag so the next screen that reads it starts outside delete mode.
        if(Constants.SHOW_DELETE){
            Constants.SHOW_DELETE=false;
        }
        super.onBackPressed();
    }
}
