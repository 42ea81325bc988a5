/*
 * Shows courses in a list, each row with a title, image, play count and space-separated tags, plus
 * an optional delete control that removes the course from the user's favorites. Delete calls the
 * favorites API with the login name, the course id and the type "course". Only on success is the
 * course removed from the list shared with CommonAdapter and the list redrawn; on failure or error
 * the returned message is shown as a toast.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.view.View;

import com.ixdalio.qx.R;
import com.ixdalio.rx.config.Constants;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.app.ApiApp;
import com.ixdalio.rx.network.course.CourseEntity;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.utils.ViewHolder;

import java.util.List;

/**
 * 课程列表适配器
 */
public class CourseListAdapter extends CommonAdapter<CourseEntity> {
    /**
     * This is the same list object passed to CommonAdapter, so removing from it here also changes
     * what the base class counts and shows.
     */
    private List<CourseEntity> courseEntityList;

    public CourseListAdapter(List<CourseEntity> courseEntityList, int layoutId) {
        super(courseEntityList, layoutId);
        this.courseEntityList = courseEntityList;
    }

    @Override
    public void convert(final ViewHolder holder, final CourseEntity entity) {
        if(entity.getTags()!=null){
            // Tags arrive joined by "|" and each bar becomes a space, so "java|web" shows as "java
            // web".
            holder.setText(R.id.course_tag, entity.getTags().replace("|"," "));
            holder.getView(R.id.course_tag).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.course_tag).setVisibility(View.GONE);
        }
        holder.setText(R.id.course_plays, entity.getPlays() + "次播放");
        // The listener is set again on every bind, so a recycled row deletes the entity it shows
        // now rather than the one it showed first.
        holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                unfavor(entity,holder.getConvertView().getContext());
            }
        });
        // SHOW_DELETE is a Boolean that may be null; null counts as false and hides both the
        // separator view and the delete control.
        if (Constants.SHOW_DELETE != null && Constants.SHOW_DELETE) {
            holder.getView(R.id.view).setVisibility(View.VISIBLE);
            holder.getView(R.id.delete).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.view).setVisibility(View.GONE);
            holder.getView(R.id.delete).setVisibility(View.GONE);
        }
        holder.setText(R.id.course_title, entity.getName());
        holder.setImage(R.id.course_list_iv, entity.getImage_url());
    }


    private void unfavor(final CourseEntity courseEntity, final Context context) {
        ApiApp.removeFavor(
                UserManager.INSTANCE.getLoginName(context),
                courseEntity.getId(),
                "course",
                new Network.OnResponseBaseListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showToast(context, "删除收藏");
                        courseEntityList.remove(courseEntity);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtils.showToast(context, message);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showToast(context, msg);
                    }
                });
    }
}
