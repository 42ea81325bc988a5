/*
 * Download-management screen: it shows two tabbed download lists in a pager, an optional banner
 * ad, and a title-bar button that toggles an edit mode. The button's own text is the only
 * edit-mode state. Each tap flips that text and sends an EDIT_ACTION broadcast, and list adapters
 * ask editStatus() whether delete controls should show. Item taps from the list fragment arrive in
 * onListFragmentInteraction, which opens a video, document or course screen for finished
 * downloads.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixdalio.adsmodule.AdsUtil;
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity;
import com.ixdalio.planmodulekotlin.utils.ProgressUtil;
import com.ixdalio.qx.R;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.rx.adapter.DownPagerAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.fragment.DownloadFragment;
import com.ixdalio.rx.network.ad.AdModel;
import com.ixdalio.rx.utils.DisplayUtil;
import com.ixdalio.rx.utils.StringUtils;
import com.ixdalio.rx.utils.UserManager;
import com.google.android.material.tabs.TabLayout;
import com.jallevo.app.rx.base.image.BaseImage;

public class DownloadActivity extends BaseActivity implements DownloadFragment.OnListFragmentInteractionListener {
    /**
     * Broadcast action sent on every edit-toggle tap; the intent carries no extras, so the new
     * mode has to be read back through editStatus().
     */
    public static final String EDIT_ACTION = "EDIT_ACTION";

    @BindView(R.id.download_tab_layout)
    TabLayout downloadTabLayout;
    @BindView(R.id.my_pager)
    ViewPager myPager;
    @BindView(R.id.ad_iv)
    ImageView adIv;
    @BindView(R.id.wifi_layout)
    View wifi_layout;
    /**
     * First entry of the download ad list, or null when that list is empty; the click listener set
     * in initData reads it.
     */
    public AdModel adEntity;

    @Override
    protected void initSubView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initData() {
        commonTitleTv.setText("下载管理");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("删除");
        ProgressUtil.dealwifi(wifi_layout, this, UserManager.INSTANCE.getLoginName(context));
        myPager.setAdapter(new DownPagerAdapter(getSupportFragmentManager()));
        downloadTabLayout.setupWithViewPager(myPager);
        // Only the first ad is used; with an empty list adEntity stays null and the ad image is
        // neither sized nor given a click listener.
        if (AdsUtil.INSTANCE.getDownloadAd().size() > 0) {
            adEntity = AdsUtil.INSTANCE.getDownloadAd().get(0);
        }
        if (adEntity != null) {
            int w = DisplayUtil.getScreenWidth(context);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) adIv.getLayoutParams();
            // 广告图高度为屏幕宽度的五分之一
            linearParams.height = w / 5;
            adIv.setLayoutParams(linearParams);
            adIv.setVisibility(View.VISIBLE);
            BaseImage.showImage(adEntity.getImageUrl(), adIv);
            adIv.setOnClickListener(v -> {
                WelcomeActivity.Companion.adClick(adEntity, context);
            });
        }
        WelcomeActivity.Companion.getAdByNet(context);
    }

    @Override
    protected void initTitleBar() {

    }

    @OnClick(R.id.next_button)
    void onClick(View v) {
        if (v == nextButton) {
            // Toggles between the delete label (normal mode) and the done label (edit mode); the
            // label is compared as text, so changing either string here must be matched in
            // editStatus().
            if (nextButton.getText().equals("删除")) {
                nextButton.setText("完成");
            } else {
                nextButton.setText("删除");
            }
            Intent intent = new Intent();
            intent.setAction(EDIT_ACTION);
            context.sendBroadcast(intent);
        }
    }


    @Override
    public void onListFragmentInteraction(DownloadItem item) {
        // Only items with status 3, which the list adapter labels as downloaded, open anything;
        // taps on items in any other state are ignored.
        if (3 == item.getStatus()) {
            if (StringUtils.isBlank(item.getType())) {
                TaoCourseDownVideoActivity.start(context, item);
            } else if (item.getType().equals("document")) {
                Intent intent = new Intent(context, DocumentReaderActivity.class);
                intent.putExtra("name", item.getTitle());
                intent.putExtra("id", item.getSection_id());
                intent.putExtra("columnId", item.getChapter_id());
                intent.putExtra("categoryName", item.getGroup_title());
                startActivity(intent);
            } else {
                // Course items open only for a logged-in user; otherwise the tap does nothing.
                if (UserManager.INSTANCE.isLogin(context)) {
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("plan_id", item.getPland_id());
                    intent.putExtra("course_id", item.getCourse_id());
                    intent.putExtra("plan_name", item.getType());
                    startActivity(intent);
                }

            }
        }

    }

    /**
     * True while the button shows the done label, i.e. after an odd number of taps since initData
     * set the delete label.
     */
    @Override
    public boolean editStatus() {
        return !nextButton.getText().equals("删除");
    }

}
