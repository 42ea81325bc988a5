/*
 * Renders download items as rows with cover, title, size text, progress bar, status label and
 * control button, and turns taps into calls on the static Download class. The backing list is the
 * caller's own list object and is changed in place on delete. Edit mode is pulled from the
 * listener when row views are created and whenever edit() is called, and it decides whether each
 * row's delete button shows. Row taps go to the listener; control-button taps pause, resume or
 * retry a download.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.qx.download.Download;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.rx.fragment.DownloadFragment;
import com.ixdalio.rx.utils.HttpUtil;
import com.ixdalio.rx.utils.NetUtil;
import com.ixdalio.rx.utils.PreferenceUtils;
import com.jallevo.app.rx.base.image.BaseImage;

import java.util.List;

public class MyDownloadRecyclerViewAdapter extends RecyclerView.Adapter<MyDownloadRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with whoever created the adapter; delete clicks remove entries from it directly.
     */
    private final List<DownloadItem> items;
    private final DownloadFragment.OnListFragmentInteractionListener mListener;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row view is
     * created.
     */
    private Context context;
    private boolean edit = false;

    public MyDownloadRecyclerViewAdapter(List<DownloadItem> items, DownloadFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_download, parent, false);
        context = parent.getContext();
        // Re-read here as well, so rows created after a toggle start in the current mode.
        if (mListener != null)
            edit = mListener.editStatus();
        return new ViewHolder(view);

    }

    /**
     * Re-reads the listener's edit state and rebinds every row so delete buttons appear or hide;
     * with no listener the flag keeps its last value.
     */
    public void edit() {
        if (mListener != null)
            edit = mListener.editStatus();
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return edit;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.downloadItem = items.get(position);
        BaseImage.showImage(holder.downloadItem.getImg(), holder.mImageView);
        holder.mTitle.setText(holder.downloadItem.getTitle());
        // Sizes are shown in decimal megabytes with integer division, so 2,500,000 of 12,345,678
        // bytes reads 2M/12M.
        holder.mProgressTv.setText(holder.downloadItem.getDownload_size() / 1000 / 1000 + "M/" + holder.downloadItem.getTotal_size() / 1000 / 1000 + "M");
        // Above 1000 MB the bar runs in megabytes, keeping max within int range: 3,000,000,000
        // bytes gives max 3000, whereas the raw byte count would not fit an int. Smaller totals
        // use raw bytes for finer steps.
        if (holder.downloadItem.getTotal_size() / 1000 / 1000 > 1000) {
            holder.mBar.setMax(Long.valueOf(holder.downloadItem.getTotal_size()/1000/1000).intValue());
            holder.mBar.setProgress(Long.valueOf(holder.downloadItem.getDownload_size()/1000/1000).intValue());
        } else {
            holder.mBar.setMax(Long.valueOf(holder.downloadItem.getTotal_size()).intValue());
            holder.mBar.setProgress(Long.valueOf(holder.downloadItem.getDownload_size()).intValue());
        }

        // Reset on every bind because a recycled row may still carry the red colour set for a
        // failed item.
        holder.downloadTv.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        // -1 means no icon; an unknown status leaves the row's previous background and shows an
        // empty label.
        int downloadBackgroundResId = -1;
        int status = holder.downloadItem.getStatus();
        String text = "";
        if (0 == status) {
            downloadBackgroundResId = R.drawable.undownload;
            text = "未开始";
        } else if (1 == status) {
            downloadBackgroundResId = R.drawable.waitingdown;
            text = "已暂停";
        } else if (2 == status) {
            downloadBackgroundResId = R.drawable.pausedown;
            text = "下载中";
        } else if (-1 == status) {
            downloadBackgroundResId = R.drawable.undownload;
            text = "下载失败";
            holder.downloadTv.setTextColor(Color.RED);
        } else if (3 == status) {
            downloadBackgroundResId = R.drawable.pausedown;
            text = "已下载";
        }
        holder.downloadTv.setText(text);
        if (downloadBackgroundResId != -1)
            holder.downloadButton.setBackgroundResource(downloadBackgroundResId);
        // status is captured at bind time, so a tap acts on the status the row was bound with,
        // even after an earlier tap changed the button and label, until the row is rebound.
        holder.downloadButton.setOnClickListener(view -> {
            if (status == 0) {

            } else if (status == 2) {
                // Pausing a running item calls the argument-less Download.stop(), then starts the
                // next item in the list if there is one; the row is shown as waiting at once,
                // before the engine reports anything.
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.waitingdown);
                holder.downloadButton.setTag(1);
                holder.downloadTv.setText(R.string.chapter_list_wait_download);
                Download.stop();
                if ((holder.getAdapterPosition() + 1) < items.size()) {
                    Download.start(items.get(holder.getAdapterPosition() + 1));
                }
            } else if (status == 1) {
                PreferenceUtils util = new PreferenceUtils(context);

                if (!NetUtil.isNetworkAvalibleService(context)) {
                    Toast.makeText(context, R.string.label_no_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetUtil.isWifi(context)) {
                    if (!util.getCanUse3gDownload()) {
                        Toast.makeText(context, R.string.label_no_mobile_network_download,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setTag(2);
                holder.downloadButton.setBackgroundResource(R.drawable.pausedown);
                holder.downloadTv.setText(R.string.chapter_list_downloading);
                // Download.start runs on the shared HTTP thread pool so the click handler returns
                // at once; any exception is only printed.
                HttpUtil.getThreadPoolExecutor().execute(() -> {
                    try {
                        if (null != holder.downloadItem)
                            Download.start(holder.downloadItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            } else if (status == -1) {
                PreferenceUtils util = new PreferenceUtils(context);

                if (!NetUtil.isNetworkAvalibleService(context)) {
                    Toast.makeText(context, R.string.label_no_network,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetUtil.isWifi(context)) {
                    if (!util.getCanUse3gDownload()) {
                        Toast.makeText(context, R.string.label_no_mobile_network_download,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setTag(2);
                holder.downloadButton.setBackgroundResource(R.drawable.pausedown);
                holder.downloadTv.setText(R.string.chapter_list_downloading);
                holder.downloadTv.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                HttpUtil.getThreadPoolExecutor().execute(() -> {
                    try {
                        if (null != holder.downloadItem)
                            Download.start(holder.downloadItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.downloadItem);
            }
        });
        // Shown only in edit mode; the flag is one adapter-wide value, not stored per row.
        holder.mDeleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        holder.mDeleteButton.setOnClickListener(view -> {
            // Deletes through the engine, then removes the object from the shared list and rebinds
            // all rows, which also refreshes every captured status.
            Download.delete(holder.downloadItem);
            items.remove(holder.downloadItem);
            notifyDataSetChanged();
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds a row's views and the item bound to it; downloadItem is replaced on each bind and read
     * by that row's click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final ProgressBar mBar;
        public final TextView mProgressTv;
        public final ImageButton mDeleteButton;
        public final Button downloadButton;
        public final TextView downloadTv;
        public final ImageView mImageView;

        public DownloadItem downloadItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDeleteButton = view.findViewById(R.id.download_delete_ib);
            mImageView = view.findViewById(R.id.download_iv);
            mTitle = view.findViewById(R.id.download_title_tv);
            mBar = view.findViewById(R.id.download_progress_pb);
            mProgressTv = view.findViewById(R.id.download_progress_tv);
            downloadButton = view.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.download_button);
            downloadTv = view.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.download_tv);
        }

    }
}
