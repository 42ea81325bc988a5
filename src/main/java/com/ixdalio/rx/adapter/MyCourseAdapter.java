/*
 * Lists the user's courses in a ListView with a pinned section header, split into in-progress and
 * ended sections by each course's expired flag. getView shows an inline section title on the first
 * row and on every row whose expired flag differs from the row above, then fills in the image,
 * name, learned percentage, refund status and expiry date. The list view asks getPinnedHeaderState
 * whether the header is hidden, shown or being pushed up, and configurePinnedHeader labels it from
 * the expired flag at the given position. Pushing compares the expiry dates of neighbouring rows,
 * while inline titles compare expired flags.
 */
package com.ixdalio.rx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.network.course.CourseEntity;
import com.ixdalio.rx.view.PinnedHeaderListView;
import com.jallevo.app.rx.base.image.BaseImage;

import java.util.List;

public class MyCourseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private static class ViewHolder {
        private ImageView course_iv;
        private TextView course_title;
        private TextView expired_tv;
        private TextView title_tv;
        private TextView course_status;   // 退款中
        private TextView progress_percent;  // 已学％
    }

    private List<CourseEntity> courseEntities;

    public MyCourseAdapter(List<CourseEntity> courseEntities) {
        this.courseEntities = courseEntities;
    }

    // 0: header hidden, 1: header visible, 2: header pushed up
    @Override
    public int getPinnedHeaderState(int position) {
        // An empty list or a negative position hides the header.
        if (getCount() == 0)
            return 0;
        if (position < 0)
            return 0;
        if (isMove(position))
            return 2;
        return 1;
    }

    /**
     * True when the next row's expiry date differs from this row's, meaning this is the last row
     * with its date, which makes the header state 2. The last row (its next item is null), a
     * missing entity or a null date gives false.
     */
    private boolean isMove(int position) {
        CourseEntity entity = (CourseEntity) getItem(position);
        CourseEntity nextEntity = (CourseEntity) getItem(position + 1);
        if (entity == null || nextEntity == null)
            return false;
        String time = entity.getExpiry_date();
        String nextTime = nextEntity.getExpiry_date();
        if (time == null || nextTime == null)
            return false;
        return !time.equals(nextTime);
    }

    /**
     * A title is needed at row 0 and wherever the expired flag changes from the previous row; for
     * flags false, false, true, titles show at rows 0 and 2.
     */
    private boolean needTitle(int position) {
        if (position == 0)
            return true;
        if (position < 0)
            return false;
        CourseEntity entity = (CourseEntity) getItem(position);
        CourseEntity previousEntity = (CourseEntity) getItem(position - 1);
        if (entity == null || previousEntity == null)
            return false;
        return entity.is_expired() != previousEntity.is_expired();
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The list is read directly, so position must be a valid index.
        CourseEntity entity = (CourseEntity) courseEntities.get(position);
        TextView textView = (TextView) header.findViewById(R.id.header);
        if (entity.is_expired())
            textView.setText(R.string.ended_course);
        else
            textView.setText(R.string.inprocess_course);
    }

    @Override
    public int getCount() {
        if (courseEntities != null)
            return courseEntities.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (courseEntities != null) {
            // An index at or past the end returns null, and isMove relies on this when it looks at
            // the row after the last one.
            if (i < getCount())
                return courseEntities.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views cached in the tag; a recycled row reuses the holder
        // stored there.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_course_item, parent, false);
            holder.course_iv = (ImageView) convertView.findViewById(R.id.course_iv);
            holder.course_title = (TextView) convertView.findViewById(R.id.course_title);
            holder.expired_tv = (TextView) convertView.findViewById(R.id.expiry_date);
            holder.title_tv = (TextView) convertView.findViewById(R.id.header);
            holder.course_status = convertView.findViewById(R.id.course_status);
            holder.progress_percent = convertView.findViewById(R.id.progress_percent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseEntity entity = (CourseEntity) courseEntities.get(position);
        if (needTitle(position)) {
            holder.title_tv.setVisibility(View.VISIBLE);
            if (entity.is_expired())
                holder.title_tv.setText(R.string.ended_course);
            else
                holder.title_tv.setText(R.string.inprocess_course);
        } else {
            holder.title_tv.setVisibility(View.GONE);
        }
        BaseImage.showImage(entity.getImage_url(), holder.course_iv);
        holder.course_title.setText(entity.getName());
        // The status is hidden first so a recycled row does not keep an earlier course's refund
        // label; it shows again only for an unexpired course with status "1".
        holder.course_status.setVisibility(View.GONE);
        if (entity.is_expired()){
            holder.expired_tv.setVisibility(View.GONE);
            holder.progress_percent.setVisibility(View.GONE);
        }
        else {
            holder.progress_percent.setVisibility(View.VISIBLE);
            // Progress is held as a fraction and scaled before formatting, so 0.25 is passed to
            // did_learned as 25.0.
            holder.progress_percent.setText(parent.getContext().getString(R.string.did_learned, entity.getProgress_percent() * 100.0));
            holder.expired_tv.setVisibility(View.VISIBLE);
            if ("1".equals(entity.getStatus())) {
                holder.course_status.setVisibility(View.VISIBLE);
                holder.course_status.setText("退款中");
            }
            // An expiry date of "-1" leaves the date text empty; any other value is formatted into
            // the expired_time string.
            if ("-1".equals(entity.getExpiry_date()))
                holder.expired_tv.setText("");
            else
                holder.expired_tv.setText(parent.getContext().getString(R.string.expired_time, entity.getExpiry_date()));
        }
        return convertView;
    }
}
