/*
 * Feeds a RecyclerView from one CourseModel. When the model's type equals "package" ignoring case,
 * each nested course becomes a row with an image, a name and an optional teacher line. Otherwise
 * the model itself is the only row, showing its validity period and price. The same type test
 * picks the row layout, the binding branch and the item count, so the three must stay in step.
 */
package com.ixdalio.rx.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.rx.network.course.CourseInfoModel;
import com.ixdalio.rx.payment.R;
import com.jallevo.app.rx.base.image.BaseImage;

public class CreateCourseOrderAdapter extends RecyclerView.Adapter<CreateCourseOrderAdapter.ViewHolder> {

    /**
     * There is no setter, so showing a different model needs a new adapter.
     */
    private CourseInfoModel.CourseModel model;

    CreateCourseOrderAdapter(CourseInfoModel.CourseModel model) {
        this.model = model;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        // Putting the literal first means a null type is treated as a single course instead of
        // throwing.
        if ("package".equalsIgnoreCase(model.getType())) {
            layoutId = R.layout.payment_item_create_order_package;
        } else {
            layoutId = R.layout.payment_item_create_order_course;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.imageView.getContext();
        if ("package".equalsIgnoreCase(model.getType())) {

            // position indexes getCourses(), whose size getItemCount returned, so it stays in
            // range.
            CourseInfoModel.CourseModel courseModel = model.getCourses().get(position);
            BaseImage.showImage(holder.imageView, courseModel.getImageUrl(), R.drawable.payment_img_default);
            holder.nameView.setText(courseModel.getName());
            String teacher = courseModel.getTeacher();
            // A null or empty teacher hides the line with GONE, which also resets a recycled row
            // that showed a teacher before.
            if (teacher != null && !teacher.isEmpty()) {
                holder.teacherView.setVisibility(View.VISIBLE);
                holder.teacherView.setText(context.getString(R.string.payment_format_teacher, teacher));
            } else {
                holder.teacherView.setVisibility(View.GONE);
            }
        } else {
            BaseImage.showImage(holder.imageView, model.getImageUrl(), R.drawable.payment_img_default);
            holder.nameView.setText(model.getName());

            int availableDays = model.getExpiryDate();
            // -1 leaves the text blank; any other value, for example 30, is formatted through
            // payment_format_available_days.
            String availableDaysText = availableDays == -1 ? "" : context.getString(R.string.payment_format_available_days, availableDays);
            holder.availableDaysView.setText(availableDaysText);
            holder.priceView.setText(context.getString(R.string.payment_format_rmb, model.getCurrentPrice()));
        }
    }

    @Override
    public int getItemCount() {
        int count;
        if ("package".equalsIgnoreCase((model.getType()))) {
            if (model.getCourses() != null) {
                // A package with a null course list shows no rows rather than throwing; "PACKAGE"
                // with three courses gives 3 rows.
                count = model.getCourses().size();
            } else {
                count = 0;
            }
        } else {
            count = 1;
        }

        return count;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView availableDaysView;
        private TextView priceView;
        private TextView teacherView;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for ids absent from the inflated layout; each bind branch
            // touches only the views it needs.
            imageView = itemView.findViewById(R.id.payment_item_image);
            nameView = itemView.findViewById(R.id.payment_item_name);
            availableDaysView = itemView.findViewById(R.id.payment_item_available_days);
            priceView = itemView.findViewById(R.id.payment_item_price);
            teacherView = itemView.findViewById(R.id.payment_item_teacher);
        }
    }
}
