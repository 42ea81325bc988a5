/*
 * Shows a list of strings as fixed-size TextView cells that the user can toggle, and keeps the
 * selected ones in a list the caller reads back. getView builds a cell for a position and paints
 * it from select_tags. The cell's click listener then flips both its look and its entry in
 * select_tags.
 */
package com.ixdalio.rx.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdalio.qx.R;
import com.ixdalio.rx.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of tag cells the user can toggle. Selection lives only in select_tags and in each cell's
 * tag, so a recycled or re-created view takes its state from select_tags.
 */
public class TagsAdapter extends BaseAdapter {
    private Activity context;
    private List<String> list;
    /**
     * Each selected text is stored with a "|" appended, so "Java" is held as "Java|";
     * getSelect_tags hands out these suffixed entries.
     */
    private List<String> select_tags = new ArrayList<>();

    public TagsAdapter(Activity context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is not reused, so nothing from an
        // earlier cell carries over.
        TextView textView = new TextView(context);
        // Five cells share the screen width less the 70 offset, and each cell is half as tall as
        // it is wide; if the screen is 1080 and the offset comes back as 210, each cell is (1080 -
        // 210) / 5 = 174 wide and 87 tall.
        int width = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 70)) / 5;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width / 2);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        String text = list.get(position);
        textView.setText(text);
        if (select_tags.contains(text+"|")){
            textView.setBackgroundResource(R.drawable.rectangle_button);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            // The tag string is what the click listener reads to decide which way to toggle, so
            // tag, colours and select_tags must change together.
            textView.setTag("selected");
        }else {
            textView.setBackgroundResource(R.drawable.greystroke_rectangle_button);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color1));
            textView.setTag("noSelected");
        }
        textView.setOnClickListener(view -> {
            if (textView.getTag().equals("selected")){
                textView.setBackgroundResource(R.drawable.greystroke_rectangle_button);
                textView.setTextColor(ContextCompat.getColor(context, R.color.text_color1));
                textView.setTag("noSelected");
                // remove drops only the first matching entry, and add in the other branch appends
                // without checking for an existing one.
                select_tags.remove(text+"|");
            }else if (textView.getTag().equals("noSelected")){
                textView.setTag("selected");
                textView.setBackgroundResource(R.drawable.rectangle_button);
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                select_tags.add(text+"|");
            }
        });
        return textView;
    }

    /**
     * Returns the live list rather than a copy, so later clicks show up in what the caller holds,
     * and the caller's edits change what getView paints.
     */
    public List<String> getSelect_tags() {
        return select_tags;
    }
}
