/*
 * Shows downloaded training items as an expandable list of group header rows, each of which can
 * open to list its downloaded children. A type label appears above a header whenever the type
 * changes from the row before it. Each header click takes a serialized snapshot of the rows the
 * first time, and setChildItems then rebuilds the visible rows from that snapshot with at most one
 * group opened. Child rows can be deleted in edit mode, and removing a group's last visible child
 * also removes its header and refreshes the snapshot. The edit flag comes from the listener.
 */
package com.ixdalio.rx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.R;
import com.ixdalio.qx.download.Download;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.rx.fragment.DownloadFragment;
import com.jallevo.app.rx.base.image.BaseImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DownloadItem} and makes a call to the
 * specified {@link DownloadFragment.OnListFragmentInteractionListener}.
 */
public class TrainDownloadedRecyclerViewAdapter extends RecyclerView.Adapter<TrainDownloadedRecyclerViewAdapter.ViewHolder> {

    /**
     * Rows in display order: header rows plus the children of at most one opened group. Each
     * toggle replaces this list object with a rebuilt copy.
     */
    private List<DownloadItem> mValues;
    private final DownloadFragment.OnListFragmentInteractionListener mListener;

    /**
     * Layout resource IDs serve as view type values, and onCreateViewHolder inflates them
     * directly.
     */
    private static final int VIEW_TYPE_ITEM = R.layout.fragment_train_downloaded_child_item;
    //父项
    private static final int VIEW_TYPE_PARENT = R.layout.fragment_train_downloaded_item;

    private boolean edit = false;
    /**
     * Snapshot of the rows used to rebuild the list on each toggle. It is taken on the first
     * header click and retaken when a delete removes a header row.
     */
    private List<DownloadItem> originalItems;

    /**
     * Copies the list by serializing it to bytes and reading it back, so the elements must be
     * Serializable. Later flag changes on the copies do not reach the source items.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    public TrainDownloadedRecyclerViewAdapter(List<DownloadItem> items, DownloadFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Re-reads edit mode from the listener and rebinds all rows so child delete buttons follow it.
     */
    public void edit() {
        if (mListener != null) {
            edit = mListener.editStatus();
        }
        notifyDataSetChanged();
    }

    /**
     * Starts from a copy of the snapshot with every row collapsed and all children dropped, so
     * opening a group closes the previous one. A failed copy is only printed, which leaves the
     * list empty.
     */
    public void setChildItems(boolean isopend, String title, String type) {
        mValues.clear();
        try {
            mValues = deepCopy(originalItems);
            for (Iterator<DownloadItem> i = mValues.iterator(); i.hasNext(); ) {
                DownloadItem item = i.next();
                item.setExpanded(false);
                if (!item.isParent()) {
                    i.remove();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Opening loads the group's children from Download (the third argument is passed as 3),
        // marks them as children, and inserts them right after the first header whose group title
        // and type equal the arguments. Here the header's group title must not be null.
        if (isopend) {
            List<DownloadItem> items = Download.getDownloadItemsByGroupAndType(title, type, 3);
            for (DownloadItem item : items) {
                item.setParent(false);
            }
            for (int i = 0; i < mValues.size(); i++) {
                DownloadItem item = mValues.get(i);
                if (item.getGroup_title().equals(title) && item.getType().equals(type)) {
                    item.setExpanded(isopend);
                    mValues.addAll(i + 1, items);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // Edit mode is refreshed when holders are created, so new rows reflect the current state.
        if(mListener!=null) {
            edit = mListener.editStatus();
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        DownloadItem item = mValues.get(position);
        if (item.isParent()) {
            return VIEW_TYPE_PARENT;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);
        switch (holder.viewType) {
            case VIEW_TYPE_ITEM:
                holder.downloadedChildTv.setText(holder.mItem.getTitle());
                holder.mView.setOnClickListener(v -> {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                });
                // The delete button only shows in edit mode.
                holder.downloadedChildDeleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
                holder.downloadedChildDeleteButton.setOnClickListener(v -> {
                    Download.delete(holder.mItem);
                    // The row after this one, or null when this is the last row, is read before
                    // the position check.
                    DownloadItem next = holder.getAdapterPosition() + 1 < mValues.size() ? mValues.get(holder.getAdapterPosition() + 1) : null;
                    // A header right before this row, with no row or another header after it,
                    // means this is the group's only visible child. The header is then removed as
                    // well and the snapshot retaken. For example, [A, a1, B] with a1 deleted
                    // becomes [B].
                    if (holder.getAdapterPosition() != -1) {
                        DownloadItem pre = mValues.get(holder.getAdapterPosition() - 1);
                        if (pre.isParent() && (next == null || next.isParent())) {
                            mValues.remove(pre);
                            try {
                                originalItems = deepCopy(mValues);
                            } catch (IOException | ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mValues.remove(holder.mItem);
                    notifyDataSetChanged();
                });
                break;
            case VIEW_TYPE_PARENT:
                // Shows the type label above this header only when needTitle finds a type change
                // at this position.
                holder.mTypeTv.setVisibility(needTitle(position) ? View.VISIBLE : View.GONE);
                holder.mTypeTv.setText(holder.mItem.getType());
                holder.downloadedTitleTv.setText(holder.mItem.getGroup_title());
                BaseImage.showImage(holder.mItem.getImg(), holder.downloadedIv);
                holder.downloadedCountTv.setText(holder.mItem.getGroup_count() + "课件");
                holder.downloadedRightIv.setImageResource(holder.mItem.isExpanded() ? R.drawable.btn_arrowup_g : R.drawable.btn_arrowdown_g);
                // Every header click toggles expansion; in this list there is no single-item case.
                holder.mView.setOnClickListener(v -> {

                    // setChildItems rebuilds from the snapshot, so it is taken here before the
                    // first toggle.
                    if (originalItems == null) {
                        try {
                            originalItems = deepCopy(mValues);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The arrow changes on the clicked holder right away. setChildItems then
                    // rebuilds the rows with this group's expanded state and rebinds everything.
                    holder.mItem.setExpanded(!holder.mItem.isExpanded());
                    holder.downloadedRightIv.setImageResource(holder.mItem.isExpanded() ? R.drawable.btn_arrowup_g : R.drawable.btn_arrowdown_g);
                    setChildItems(holder.mItem.isExpanded(), holder.mItem.getGroup_title(), holder.mItem.getType());
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * True for the first row, and for any other row whose type differs from the row just above it
     * (which may be a child). It is false when either row or either type is null. For example,
     * rows typed [X, X, Y] give true, false, true.
     */
    private boolean needTitle(int position) {
        if (position == 0) {
            return true;
        } else if (position < 0) {
            return false;
        } else {
            DownloadItem item = mValues.get(position);
            DownloadItem item1 = mValues.get(position - 1);
            if (item != null && item1 != null) {
                String type = item.getType();
                String type1 = item1.getType();
                if (type1 != null && type != null) {
                    return !type.equals(type1);
                }
            }
            return false;
        }
    }


    /**
     * Each holder looks up only the views in its own layout, so fields for the other type stay
     * null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public DownloadItem mItem;
        public final int viewType;
        public TextView mTypeTv = null;
        //parent
        public ImageButton downloadedDeleteIb = null;
        public TextView downloadedTitleTv = null;
        public TextView downloadedCountTv = null;
        public ImageView downloadedRightIv = null;
        public ImageView downloadedIv = null;

        //child
        public TextView downloadedChildTv = null;
        public ImageButton downloadedChildDeleteButton = null;

        public ViewHolder(View view, int type) {
            super(view);
            mView = view;
            viewType = type;
            switch (type) {
                case VIEW_TYPE_ITEM:
                    downloadedChildTv = view.findViewById(R.id.downloaded_child_tv);
                    downloadedChildDeleteButton = view.findViewById(R.id.downloaded_child_delete_ib);
                    break;
                case VIEW_TYPE_PARENT:
                    // Only header layouts carry the type label that needTitle controls.
                    mTypeTv = view.findViewById(R.id.downloaded_type_tv);
                    downloadedDeleteIb = view.findViewById(R.id.downloaded_delete_ib);
                    downloadedTitleTv = view.findViewById(R.id.downloaded_title_tv);
                    downloadedCountTv = view.findViewById(R.id.downloaded_count_tv);
                    downloadedRightIv = view.findViewById(R.id.downloaded_right_iv);
                    downloadedIv = view.findViewById(R.id.downloaded_iv);
                    break;
            }
        }
    }
}
