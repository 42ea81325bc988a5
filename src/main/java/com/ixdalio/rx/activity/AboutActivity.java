package com.ixdalio.rx.activity;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.UpdateUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 */

public class AboutActivity  extends BaseActivity{

    @BindView(R.id.about_copyright)
    TextView copyrightView;
    @BindView(R.id.about_version_tv)
    TextView aboutVersionTv;
    @BindView(R.id.ll_about_version_tv)
    TextView llAboutVersionTv;

    @BindView(R.id.about_qr_code)
    ImageView qrCodeView;

    @BindView(R.id.about_block_3)
    LinearLayout about_block_3;
    @BindView(R.id.about_block_1)
    LinearLayout about_block_1;
    @BindView(R.id.about_bottom_1)
    LinearLayout about_bottom_1;

    @BindView(R.id.setting_check_update_rl)
    RelativeLayout settingCheckUpdateRl;
    @BindView(R.id.setting_share_rl)
    RelativeLayout settingShareRl;

    @BindView(R.id.private_tv)
    TextView privateTv;
    @BindView(R.id.service_tv)
    TextView serviceTv;



    /**
     * True while the QR code is enlarged; each click on the code flips it, and every QR-related
     * setting in onClick is chosen from it.
     */
    private boolean isQrCodeClicked = false;
    /**
     * Width and height from the inflated layout, read in initData before any enlargement so a
     * second click can put them back; they may be layout constants such as wrap or match rather
     * than pixels.
     */
    private int oldQrCodeWidth = 0;
    private int oldQrCodeHeight = 0;
    /**
     * Side length in pixels of the enlarged square QR code, equal to the display width at initData
     * time, e.g. 1080 on a 1080-pixel-wide screen.
     */
    private int qrCodeViewSize = 0;

    /**
     * Counts taps on the bottom block for the whole life of the page; it is never reset.
     */
    private int hideClickCount = 0;

    /**
     * Window brightness captured before any change; a negative value, the window default, means
     * the system setting applies, so restoring it hands control back to the system.
     */
    private float oldScreenBrightness;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_layout;
    }

    @Override
    protected void initSubView() {
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void initData() {
        // The title view belongs to the base class and may be null here, so it is set only when
        // present.
        if(commonTitleTv!=null){
            commonTitleTv.setText("关于");
        }
        getCurrentVersion();

        //版权信息
        copyrightView.setText(getString(R.string.about_copyright, 2023));
        //当前版本，显示版本号
        aboutVersionTv.setText(getString(R.string.version_lable, "1.1.6"));

        // Read after binding but before any click, so these are the sizes from the layout file.
        ViewGroup.LayoutParams qrCodeParams = qrCodeView.getLayoutParams();
        oldQrCodeWidth = qrCodeParams.width;
        oldQrCodeHeight = qrCodeParams.height;

        Point size = new Point();
        // getSize gives the usable display size in pixels; only the width is kept so the enlarged
        // code is a square as wide as the screen.
        getWindowManager().getDefaultDisplay().getSize(size);
        qrCodeViewSize = size.x;

        oldScreenBrightness = getWindow().getAttributes().screenBrightness;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于页面");//统计页面
        RXAnalyties.onResume(AboutActivity.this,"关于页面");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Restores the saved brightness whenever the page leaves the foreground, so leaving with
        // the QR code enlarged does not keep the screen at full brightness; the enlarged layout
        // itself stays as it was.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = oldScreenBrightness;
        getWindow().setAttributes(attributes);

        MobclickAgent.onPageEnd("关于页面");//统计页面
        RXAnalyties.onPuase(AboutActivity.this,"关于页面");
    }

    private void getCurrentVersion(){
        // The map value is cast to String; when the key is missing the label keeps its layout
        // text.
        String curVersionName = (String) UpdateUtils.getCurrentVersion(context).get("curVersionName");
        if (curVersionName!=null){
            llAboutVersionTv.setText(curVersionName);
        }
    }

    @OnClick({R.id.setting_check_update_rl,R.id.setting_share_rl,R.id.about_qr_code,R.id.about_bottom_1,
            R.id.service_tv,R.id.private_tv})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.private_tv:
                Intent privateIntent = new Intent(context,ProcotolActivity.class);
                privateIntent.putExtra("ProtocolType", 9993);//隐私政策
                context.startActivity(privateIntent);
                break;
            case R.id.service_tv:
                Intent serviceIntent = new Intent(context,ProcotolActivity.class);
                serviceIntent.putExtra("ProtocolType", 9992);//用户服务协议
                context.startActivity(serviceIntent);
                break;
            case R.id.about_qr_code:
                // First click hides the three blocks, makes the code a qrCodeViewSize square and
                // sets brightness to 1.0, the maximum; the next click shows the blocks and
                // restores the saved width, height and brightness.
                isQrCodeClicked = !isQrCodeClicked;

                about_bottom_1.setVisibility(isQrCodeClicked? View.GONE:View.VISIBLE);
                about_block_1.setVisibility(isQrCodeClicked? View.GONE:View.VISIBLE);
                about_block_3.setVisibility(isQrCodeClicked? View.GONE:View.VISIBLE);

                ViewGroup.LayoutParams qrCodeParams = qrCodeView.getLayoutParams();
                qrCodeParams.width = isQrCodeClicked? qrCodeViewSize:oldQrCodeWidth;
                qrCodeParams.height = isQrCodeClicked? qrCodeViewSize:oldQrCodeHeight;
                // setLayoutParams is needed after editing the params object so the view is laid
                // out again at the new size.
                qrCodeView.setLayoutParams(qrCodeParams);

                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = isQrCodeClicked ? 1.0f : oldScreenBrightness;
                getWindow().setAttributes(attributes);
                break;
            case R.id.about_bottom_1:
                // Only taps beyond the fifth set RESULT_OK: taps one to five do nothing, and the
                // sixth and every later tap set the result the caller receives when this page
                // finishes.
                hideClickCount++;
                if (hideClickCount > 5){
                    setResult(RESULT_OK);
                }
                break;
            case R.id.setting_share_rl:
                // Fills the share fields through the base class, then passes the base share button
                // to the base click handler, so this row reuses the base share flow.
                setShares("分享", "工作用电脑,学习用手机", "","", false);
                onBaseClick(shareIb);
                break;
        }
    }

}
