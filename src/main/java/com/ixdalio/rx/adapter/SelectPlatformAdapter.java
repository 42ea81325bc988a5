/*
 * Builds the rows of a platform picker: one row per platform, then a single extra row from the
 * cancel layout at the end. Platform rows use a layout whose views are cached in a holder; they
 * show the platform name, show a check mark when the platform id equals the current one, and use
 * corner backgrounds that depend on the row's place in the group. The extra row is inflated and
 * returned with nothing bound. Two view types stop the list from reusing an extra-row view for a
 * platform position, or the other way round.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.network.user.UserModel;

import java.util.List;

public class SelectPlatformAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserModel.PlatformIdsModel> platforms;
    private String cur_platform_id;
    /**
     * View type of platform rows; TYPE_2 is the trailing row, and both lie in
     * 0..getViewTypeCount()-1 as ListView requires.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    public SelectPlatformAdapter(Context context,List<UserModel.PlatformIdsModel> platforms,String cur_platform_id){
        this.platforms = platforms;
        this.cur_platform_id = cur_platform_id;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the platforms for the trailing row, so three platforms give a count of 4.
        return platforms.size()+1;
    }

    @Override
    public Object getItem(int i) {
        // The trailing position has no model and returns null.
        if(i<platforms.size())
            return platforms.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position<platforms.size()) {
            return TYPE_1;
        }else {
            return TYPE_2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        int type = getItemViewType(position);
        // Only platform rows store a holder in the tag; the trailing row has none, so its recycled
        // view is returned unchanged.
        if (convertView == null) {
            switch (type){
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.select_platform_item, parent, false);
                    holder1 = new ViewHolder1();
                    holder1.item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                    holder1.platform_name = (TextView) convertView.findViewById(R.id.platform_name);
                    holder1.check = (ImageView) convertView.findViewById(R.id.checked);
                    holder1.divider = convertView.findViewById(R.id.divider);
                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    convertView = inflater.inflate(R.layout.select_platform_cancel_item, parent, false);
                    break;
            }
        } else {
            switch (type){
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    break;
            }
        }
        switch (type){
            case TYPE_1:
                // cur_platform_id must be non-null, since equals is called on it.
                if(cur_platform_id.equals(platforms.get(position).getPlatformId())){
                    holder1.check.setVisibility(View.VISIBLE);
                }else {
                    holder1.check.setVisibility(View.GONE);
                }
                // The background depends on the position; with three platforms, row 0 gets the
                // top-corner shape and a divider, row 1 the middle shape and a divider, and row 2
                // the bottom-corner shape with its divider hidden. With a single platform, row 0
                // takes the first branch, so the bottom shape is not used.
                if(position==0){
                    holder1.item.setBackgroundResource(R.drawable.dialog_bottom_item_corners_top_selector);
                    holder1.divider.setVisibility(View.VISIBLE);
                }else if(position==platforms.size()-1){
                    holder1.item.setBackgroundResource(R.drawable.dialog_bottom_item_corners_bottom_selector);
                    holder1.divider.setVisibility(View.INVISIBLE);
                }else {
                    holder1.item.setBackgroundResource(R.drawable.dialog_item_corners_selector);
                    holder1.divider.setVisibility(View.VISIBLE);
                }
                holder1.platform_name.setText(platforms.get(position).getPlatformName());
                break;
            case TYPE_2:
                break;
        }

        return convertView;
    }

    private class ViewHolder1 {
        private RelativeLayout item;
        private TextView platform_name;
        private ImageView check;
        private View divider;
    }
}
