/*
 * Response body for the comment list. Extending BaseModel lets RxCallback check the status before
 * the nested comment reaches callers.
 */
package com.ixdalio.rx.network.comment;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

public class CommentListModel extends BaseModel {
    @SerializedName("comment")
    private CourseComment comment;

    public CourseComment getComment() {
        return comment;
    }

    public void setComment(CourseComment comment) {
        this.comment = comment;
    }
}
