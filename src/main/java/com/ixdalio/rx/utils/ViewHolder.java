/*
 * Caches an inflated list-item view and its child views for adapter reuse. get inflates a new item
 * and stores the holder in the view's tag when convertView is null, and otherwise recovers the
 * holder from that tag. getView finds each id once and caches it, and the setters return this so
 * calls can be chained.
 */
package com.ixdalio.rx.utils;

import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevo.app.rx.base.image.BaseImage;

/**
 * A ViewHolder.
 *
 */

public class ViewHolder {

    private SparseArray<View> mViews;//存放缓控件的集合
    private View mConvertView;//条目对应的view对象

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 返回viewholder
     *
     * @param convertView 复用的条目view对象
     * @param parent      条目的布局对象,如果缓存的条目对象为空,那么就需要使用条目布局解析,需要父容器对象
     * @param layoutId    条目布局的id
     */
    public static ViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (null == convertView) {
            return new ViewHolder(parent, layoutId);
        } else {
            // The tag is cast directly, so a convertView not created by this class fails with a
            // ClassCastException.
            return (ViewHolder) convertView.getTag();
        }
    }

    public ViewHolder(ViewGroup parent, int layoutId) {
        mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Storing the holder in the tag is what lets get recover it when the adapter recycles this
        // view.
        mConvertView.setTag(this);
    }

    /**
     * 返回视图对象
     *
     * @param viewId 视图id
     * @param <T>    view的子类
     */
    public <T extends View> T getView(int viewId) {
        // A missing id is stored as null, and SparseArray returns null for it, so repeated lookups
        // of a missing id search the view tree again.
        View view = mViews.get(viewId);
        if (null == view) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong subtype fails only when the caller assigns the
        // result.
        return (T) view;
    }

    /**
     * 设置textView文本
     */
    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setText(int viewId, Spanned text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * This int is a string resource id passed to setText, not a number to display.
     */
    public ViewHolder setText(int viewId, int text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView tv = getView(viewId);
        tv.setTextColor(textColor);
        return this;
    }

    /**
     * 设置图片
     */
    public ViewHolder setImage(int viewId, String url) {
        ImageView imageView = getView(viewId);
        // Loading and display from the URL are handed to BaseImage.showImage.
        BaseImage.showImage(url,imageView);
        return this;
    }

    public ViewHolder setImage(int viewId, int imageId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(imageId);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }
}
