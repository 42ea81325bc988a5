/*
 * Shows the current user's comments, each row with the user's avatar and nickname from UserManager
 * plus the comment's content and creation time. When SHOW_DELETE is on, tapping a row's delete
 * area calls the comment removal API with the login name, the comment id and the type "topic". On
 * success the comment is removed from the list shared with CommonAdapter and the list redraws;
 * otherwise the returned message is shown as a toast.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.view.View;

import com.ixdalio.app.zyjnts.hebei.R;
import com.ixdalio.rx.config.Constants;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.comment.ApiComment;
import com.ixdalio.rx.network.common.Comment;
import com.ixdalio.rx.utils.ToastUtils;
import com.ixdalio.rx.utils.UserManager;
import com.ixdalio.rx.utils.ViewHolder;

import java.util.List;

public class MyCommentAdapter extends CommonAdapter<Comment> {
    private List<Comment> comments;

    public MyCommentAdapter(List<Comment> comments, int layoutId) {
        super(comments, layoutId);
        this.comments = comments;
    }

    @Override
    public void convert(ViewHolder holder, final Comment comment) {
        // The context is taken from the row view, and the delete handler and its toasts use it.
        final Context context = holder.getConvertView().getContext();
        if (Constants.SHOW_DELETE) {
            holder.getView(R.id.delete_ll).setVisibility(View.VISIBLE);
            holder.getView(R.id.delete_ll).setOnClickListener(view -> deleteMyComment(comment,context));
        } else {
            holder.getView(R.id.delete_ll).setVisibility(View.GONE);
        }
        // Avatar and name come from the logged-in user, not from the comment, so every row shows
        // the same author.
        holder.setImage(R.id.user_photo, UserManager.INSTANCE.getAvatarUrl(context));
        holder.setText(R.id.user_name, UserManager.INSTANCE.getNickName(context));
        holder.setText(R.id.content, comment.getContent());
        holder.setText(R.id.time, comment.getCreate_time());
    }

    private void deleteMyComment(final Comment comment,final Context context){
        ApiComment.remove(UserManager.INSTANCE.getLoginName(context), comment.getId(), "topic", new Network.OnResponseBaseListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(context, "删除成功");
                // This list is the one CommonAdapter counts, so the removal shrinks the row count
                // before the refresh.
                comments.remove(comment);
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
