/*
 * Lists the user's circles in a grid and handles a tap according to the mode that the "from" extra
 * fixes. In share mode, a tap only records the selected module. The publish button then sends the
 * typed text, with the intent's source and business_id, to that module. In post mode, a tap opens
 * AddMyTopicActivity for the module and closes this screen. The adapter reads the same
 * cornerModules list that the load callback refills in place and then notifies.
 */
package com.ixdalio.rx.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.CornerModuleAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.corner.ApiCorner;
import com.ixdalio.rx.network.corner.CornerModuleModel;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.UserManager;
import com.jallevo.app.rx.base.image.BaseImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到圈子：从分享面板进入时（source、business_id、title、text、image），选一个圈子、写几句话后发布；
 * 从圈子页的发帖按钮进入时（from = postCorner），选好圈子即转到发帖页。
 */
public class ShareCornerActivity extends BaseActivity {

    /**
     * The value of the "from" extra that selects post mode; any other value, or none, gives share
     * mode.
     */
    private static final String FROM_POST_CORNER = "postCorner";

    /**
     * The backing list shared with the adapter; being final, it is changed in place and never
     * reassigned, so the adapter always sees the current items.
     */
    private final List<CornerModuleModel.CornerModule> cornerModules = new ArrayList<>();
    private CornerModuleAdapter adapter;
    private EditText contentEt;
    private TextView selectedTv;
    /**
     * The module chosen in share mode; it is null until the first tap, and share() sends nothing
     * while it is null.
     */
    private CornerModuleModel.CornerModule selected;
    private boolean postCorner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_corner;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void initData() {
        // Calling equals on the constant copes with a missing extra: null gives false, so share
        // mode is the default.
        postCorner = FROM_POST_CORNER.equals(getIntent().getStringExtra("from"));
        favorIb.setVisibility(View.GONE);
        shareIb.setVisibility(View.GONE);
        contentEt = findViewById(R.id.share_corner_content);
        selectedTv = findViewById(R.id.share_corner_selected);
        if (postCorner) {
            commonTitleTv.setText(R.string.corner_choose);
            // Post mode hides the whole share form and never sets up the title, text, image or
            // nextButton.
            findViewById(R.id.share_corner_form).setVisibility(View.GONE);
        } else {
            commonTitleTv.setText(R.string.lable_share_to_corner);
            nextButton.setText("发布");
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(v -> share());
            ((TextView) findViewById(R.id.share_corner_title)).setText(getIntent().getStringExtra("title"));
            ((TextView) findViewById(R.id.share_corner_text)).setText(getIntent().getStringExtra("text"));
            String image = getIntent().getStringExtra("image");
            // Without an image URL, the image view is left as the layout defines it.
            if (!TextUtils.isEmpty(image)) {
                BaseImage.showImage(image, (ImageView) findViewById(R.id.share_corner_image));
            }
        }

        GridView gridView = findViewById(R.id.corner_module_gv);
        adapter = new CornerModuleAdapter(cornerModules, R.layout.corner_module_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes cornerModules directly, which holds because the adapter was built
            // on that same list.
            CornerModuleModel.CornerModule module = cornerModules.get(position);
            if (postCorner) {
                startActivity(new Intent(context, AddMyTopicActivity.class).putExtra("corner_id", module.getId()));
                finish();
            } else {
                selected = module;
                selectedTv.setText(getString(R.string.corner_share_to, module.getTitle()));
            }
        });

        showLoading();
        // The loading indicator shown just before the call is hidden on every outcome, and a null
        // list from the server counts as empty.
        ApiCorner.cornerModule(UserManager.INSTANCE.getLoginName(context), new Network.OnResponseListListener<CornerModuleModel.CornerModule>() {
            @Override
            public void onSuccess(List<? extends CornerModuleModel.CornerModule> list) {
                hideLoading();
                // Clearing first means a repeated load replaces the grid's items instead of
                // appending to them.
                cornerModules.clear();
                if (list != null) {
                    cornerModules.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int status, String message) {
                hideLoading();
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onError(String message) {
                hideLoading();
                ToastUtils.showToast(context, message);
            }
        });
    }

    private void share() {
        // Nothing is sent or logged to analytics until a module has been picked.
        if (selected == null) {
            ToastUtils.showToast(context, "请选择圈子");
            return;
        }
        RXAnalyties.onEvent(this, nextButton, "SHARE_TO_CORNER");
        showLoading();
        // The button stays unclickable while the request runs, so a second tap cannot send a
        // duplicate share; every outcome makes it clickable again.
        nextButton.setClickable(false);
        // source and business_id are passed exactly as the launching intent holds them, null when
        // absent.
        ApiCorner.shareToTopic(UserManager.INSTANCE.getLoginName(context), contentEt.getText().toString(), selected.getId(),
                getIntent().getStringExtra("source"), getIntent().getStringExtra("business_id"), new Network.OnResponseBaseListener() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        nextButton.setClickable(true);
                        ToastUtils.showToast(context, "分享成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        hideLoading();
                        nextButton.setClickable(true);
                        ToastUtils.showToast(context, message);
                    }

                    @Override
                    public void onError(String message) {
                        hideLoading();
                        nextButton.setClickable(true);
                        ToastUtils.showToast(context, message);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("分享到圈子");
        RXAnalyties.onResume(this, "分享到圈子");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分享到圈子");
        RXAnalyties.onPuase(this, "分享到圈子");
    }
}
