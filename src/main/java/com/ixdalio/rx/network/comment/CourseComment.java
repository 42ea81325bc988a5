/*
 * Holds a comment count and a list of Comment objects, and can be passed through a Parcel.
 * writeToParcel and the Parcel constructor must handle count and list in the same order, because
 * Parcel values are read back by position.
 */
package com.ixdalio.rx.network.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixdalio.rx.network.common.Comment;

import java.util.List;

/**
 * Description： 评论内容
 */
public class CourseComment implements Parcelable {

    private int count;
    private List<Comment> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // writeTypedList also accepts a null list, and createTypedArrayList restores it as null.
        dest.writeTypedList(this.list);
    }

    public CourseComment() {
    }

    protected CourseComment(Parcel in) {
        this.count = in.readInt();
        // Comment.CREATOR rebuilds each element, so Comment must remain Parcelable for this to
        // work.
        this.list = in.createTypedArrayList(Comment.CREATOR);
    }

    public static final Parcelable.Creator<CourseComment> CREATOR = new Parcelable.Creator<CourseComment>() {
        @Override
        public CourseComment createFromParcel(Parcel source) {
            return new CourseComment(source);
        }

        @Override
        public CourseComment[] newArray(int size) {
            return new CourseComment[size];
        }
    };
}
