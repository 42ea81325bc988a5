/*
 * Lets the user write a post for a corner, attach up to eight pictures and send it. picList backs
 * the picture grid: when fewer than eight pictures are chosen, a "+" marker sits at index 0 and is
 * drawn as the add button. PicSelectAdapter's gallery and delete handlers keep that marker in
 * place. Sending removes the marker, uploads the pictures, then passes the returned URL string to
 * ApiCorner.addTopic. Every failure hides the loading state, re-enables the send button and
 * restores the marker via restoreAddMarker.
 */
package com.ixdalio.rx.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.CommonAdapter;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.corner.ApiCorner;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.DisplayUtil;
import com.ixdalio.rx.utils.StringUtils;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.UploadUtil;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.utils.ViewHolder;
import com.jallevo.app.rx.base.image.BaseImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddMyTopicActivity extends BaseActivity {


    @BindView(R.id.topic_content)
    EditText topicContent;
    @BindView(R.id.main_gridView)
    GridView mainGridView;

    /**
     * Holds local file paths plus the marker; the marker is only ever inserted at index 0, so the
     * picture count is size minus one while it is present.
     */
    public  List<String> picList; //保存图片路径的list
    public  PicSelectAdapter adapter; //上传图片的适配器
    /**
     * Marker value that makes the adapter draw the add button instead of a picture.
     */
    private String addMediaBean = "+";
    private String corner_id;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_my_topic;
    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void initTitleBar() {
    }

    @Override
    protected void initData() {

        commonTitleTv.setText("发帖");
        nextButton.setText("发送");
        nextButton.setVisibility(View.VISIBLE);
        // Null if the starting intent carries no such extra; it is passed unchanged to addTopic.
        corner_id = getIntent().getStringExtra("corner_id");

        picList = new ArrayList<>();
        picList.add(addMediaBean);  //添加号
        //布置适配器
        adapter = new PicSelectAdapter(picList, R.layout.add_gridview_item);
        mainGridView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发帖页面");//统计页面
        RXAnalyties.onResume(AddMyTopicActivity.this,"发帖页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发帖页面");//统计页面
        RXAnalyties.onPuase(AddMyTopicActivity.this,"发帖页面");
    }

    @OnClick({R.id.next_button})
    public void onClick(View view) {
        if (view == nextButton) {//发送帖子
            RXAnalyties.onEvent(AddMyTopicActivity.this,view,"ADD_TOPIC");
            final String content = topicContent.getText().toString();
            // Blank content stops here, before the loading state or any upload starts, so nothing
            // needs undoing.
            if (StringUtils.isBlank(content)) {
                ToastUtils.showToast(context, "帖子内容不能为空");
                topicContent.requestFocus();

                return;
            }
            showLoading();
            // The "+" marker is removed so it is not uploaded as a file path; on failure it is
            // put back so the grid keeps its add cell.
            if (picList.size() > 0) {
                if(picList.get(0).equals("+")){
                    picList.remove(picList.get(0));
                }
            }

            // Send stays disabled until a callback answers, so a second tap cannot start another
            // upload; each callback path below turns it back on.
            nextButton.setClickable(false);
            //先上传图片
            UploadUtil.upload(UserManager.INSTANCE.getLoginName(context), "topic", picList, new UploadUtil.UploadListener() {
                @Override
                public void success(String picUrls) {
                    //图片返回的url显示多图
                    //加入一个帖子
                    ApiCorner.addTopic(UserManager.INSTANCE.getLoginName(context), content, corner_id, picUrls, new Network.OnResponseBaseListener() {
                        @Override
                        public void onSuccess() {
                            hideLoading();
                            nextButton.setClickable(true);
                            ToastUtils.showToast(context, "发帖成功");
                            // On success the page closes, so the marker is not restored here.
                            AddMyTopicActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            hideLoading();
                            nextButton.setClickable(true);
                            restoreAddMarker();
                            ToastUtils.showToast(context, code + " " + msg);
                        }

                        @Override
                        public void onError(String reason) {
                            hideLoading();
                            nextButton.setClickable(true);
                            restoreAddMarker();
                            ToastUtils.showToast(context, reason);

                        }
                    });



                }

                @Override
                public void fail(String message) {
                    hideLoading();
                    nextButton.setClickable(true);
                    restoreAddMarker();
                    ToastUtils.showToast(context, "图片上传失败");

                }
            });

        }
    }


    private void restoreAddMarker() {
        // Adds the marker only when it is missing and there is room: with 3 pictures the list
        // becomes the marker plus 3, while with 8 pictures it stays at 8 and the grid shows no add
        // button.
        if (picList.size() < 8 && (picList.isEmpty() || !picList.get(0).equals(addMediaBean))) {
            picList.add(0, addMediaBean);
            adapter.notifyDataSetChanged();
        }
    }

    class PicSelectAdapter extends CommonAdapter<String> {
        PicSelectAdapter(List<String> datas, int mLayoutId) {
            super(datas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final String picselect) {
            // These are raw pixels, not density-scaled values.
            int px10 = 10;   //设定边界
            int px20 = 2 * px10;
            int width = DisplayUtil.getScreenWidth(context);
            // Square side of a quarter of the screen width minus 20 px, e.g. 1080 / 4 - 20 = 250
            // px on a 1080-pixel-wide screen; the add button and the thumbnail both use it.
            RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(width / 4 - px20, width / 4 - px20);
            View vAddPic = holder.getView(R.id.add_picture_button);
            vAddPic.setLayoutParams(ls);
            //添加一个小图片
            View vSmallImage = holder.getView(R.id.add_grid_item_iv);
            vSmallImage.setLayoutParams(ls);
            //设定界面
            if ("+".equals(picselect)) {
                holder.setVisibility(R.id.add_picture_button, View.VISIBLE);
                holder.setVisibility(R.id.item_photo_layout, View.GONE);//图片
                holder.getView(R.id.add_picture_button).setOnClickListener(v -> {
                    // Size minus one leaves out the marker, so the limit is the room left: with 3
                    // pictures the list has 4 entries and the limit is 8 - 3 = 5.
                    int limit = 8 - (picList.size() - 1);
                    BaseImage.openGallery(context, limit, selectedPics -> {
                        picList.addAll(selectedPics);
                        // Nine entries means eight pictures plus the marker, so the marker at
                        // index 0 is dropped and the grid is full.
                        if (picList.size() == 9) {
                            picList.remove(0);
                        }
                        //通知数据改变
                        adapter.notifyDataSetChanged();
                    });
                });

            } else {  //显示图标
                holder.setVisibility(R.id.add_picture_button, View.GONE);//设置 不显示
                holder.setVisibility(R.id.item_photo_layout, View.VISIBLE);//显示
                holder.setImage(R.id.add_grid_item_iv, "file:///" + picselect);
                //点击叉子 清除当前图片
                holder.getView(R.id.add_grid_item_del_btn).setOnClickListener(v -> {
                    // remove(Object) drops the first equal path, so if the same path was picked
                    // twice only one copy goes per tap.
                    picList.remove(picselect);
                    // Puts the "+" back at the front once space frees up below the limit, or when
                    // the list is empty after removal.
                    if(picList.isEmpty() || !picList.get(0).equals(addMediaBean)){ //当且仅当第一个不是加号
                        picList.add(0,addMediaBean);
                    }
                    adapter.notifyDataSetChanged();
                });

            }
        }
    }
}
