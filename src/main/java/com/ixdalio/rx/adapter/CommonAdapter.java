/*
 * Base for ListView adapters over a list of T that share one row layout, where subclasses only
 * implement convert to fill a row. getView gets a reusable holder for the layout id from the
 * utility ViewHolder, passes it to convert with the item at that position, and returns the
 * holder's root view.
 */
package com.ixdalio.rx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdalio.rx.utils.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    private List<T> mDatas;
    private int mlayoutId;

    public CommonAdapter(List<T> mDatas, int mlayoutId) {
        this.mDatas = mDatas;
        this.mlayoutId = mlayoutId;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        if (mDatas != null)
            return mDatas.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, mlayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T entity);
}
