/*
 * Binds the goods items of one order into rows that show an image, a name and a price formatted
 * with a currency string. getItemViewType returns the list size for every position, so
 * onCreateViewHolder picks the single-item layout when the order has exactly one item and the
 * multi-item layout otherwise.
 */
package com.ixdalio.rx.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.rx.network.order.OrderListModel.ListModel;
import com.ixdalio.rx.payment.R;
import com.jallevo.app.rx.base.image.BaseImage;

import java.util.List;

class OrderListItemAdapter extends RecyclerView.Adapter<OrderListItemAdapter.ViewHolder> {

    private List<ListModel.ItemsModel> modelList;

    /**
     * Only the reference is stored, so later changes to the list appear once the caller notifies
     * the adapter.
     */
    OrderListItemAdapter(List<ListModel.ItemsModel> modelList) {
        this.modelList = modelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        // The int parameter receives the view type, which here is the item count, not a layout id.
        @LayoutRes int layoutRes = (layoutId == 1) ? R.layout.payment_item_order_course_single :
                R.layout.payment_item_order_course;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type: one item gives 1 and the single layout, three items give 3
        // and the multi-item layout.
        return modelList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ListModel.ItemsModel model = modelList.get(position);
        // A null entry leaves the recycled holder showing whatever it bound last.
        if (model == null)
            return;
        Context context = holder.itemView.getContext();
        holder.nameView.setText(model.getGoodsName());
        holder.priceView.setText(context.getString(R.string.payment_format_rmb, model.getPrice()));
        BaseImage.showImage(holder.imageView, model.getImageUrl(), R.drawable.payment_img_default);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the other callbacks are not asked for any position.
        return modelList == null ? 0 : modelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView priceView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.payment_item_image);
            nameView = itemView.findViewById(R.id.payment_item_name);
            priceView = itemView.findViewById(R.id.payment_item_price);
        }
    }

}
