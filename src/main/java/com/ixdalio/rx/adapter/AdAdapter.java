/*
 * Shows a list of ad images in a RecyclerView, one row per AdModel, and reports a tap on a row to
 * an optional listener together with that row's model. onCreateViewHolder inflates the row and
 * caches its ImageView in the holder, and onBindViewHolder loads the image URL for the bound
 * position into it.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.network.ad.AdModel;
import com.jallevo.app.rx.base.image.BaseImage;

import java.util.List;

public class AdAdapter extends RecyclerView.Adapter<AdAdapter.ViewHolder> {
    private List<AdModel> datas;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view,AdModel model);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public AdAdapter(Context context, List<AdModel> datas) {
        inflater = LayoutInflater.from(context);
        // The list is kept by reference, so getItemCount and binding always read the caller's
        // current contents.
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_ad_list, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        holder.imageAd = (ImageView) itemView.findViewById(R.id.image_ad);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseImage.showImage(datas.get(position).getImageUrl(), holder.imageAd);
        // A click handler is attached only if a listener was set before this row was bound; a
        // listener set later reaches only rows bound after that.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                // The position is read at tap time rather than captured at bind time, so a row
                // that has moved still reports the model it now shows.
                onItemClickListener.onItemClick(holder.itemView,datas.get(holder.getAdapterPosition()));
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageAd;
        public ViewHolder(View view) {
            super(view);
        }
    }
}
