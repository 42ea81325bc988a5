/*
 * Shows a bottom dialog that lists platforms through SelectPlatformAdapter, which is given the
 * current platform id. A tapped row reports that platform's name and id to the listener, then the
 * dialog closes. Layout, cancel rules and dimming follow the same bottom-sheet setup as the other
 * view dialogs.
 */
package com.ixdalio.rx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.adapter.SelectPlatformAdapter;
import com.ixdalio.rx.network.user.UserModel;
import com.ixdalio.rx.utils.DisplayUtil;

import java.util.List;

public class SelectPlatformView extends Dialog {

    private Context context;
    private String cur_platform_id;
    private List<UserModel.PlatformIdsModel> platforms;

    private OnPlatformChangeListener listener;

    public SelectPlatformView(Context context) {
        super(context);
    }

    public SelectPlatformView(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only this constructor stores the context, list and listener that onCreate reads.
     */
    public SelectPlatformView(Context context, String cur_platform_id, List<UserModel.PlatformIdsModel> platforms, OnPlatformChangeListener listener) {
        super(context, R.style.no_title_dialog);
        this.context = context;
        this.cur_platform_id = cur_platform_id;
        this.platforms = platforms;
        this.listener = listener;
    }

    //初始化控件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout selectPlatformView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.select_platform_view, null);

        ListView listViewPlatform = selectPlatformView.findViewById(R.id.listview_platform);
        // A null divider removes the separator lines between rows.
        listViewPlatform.setDivider(null);
        // The adapter gets the dialog's own context from getContext(), while inflation uses the
        // context that was stored.
        SelectPlatformAdapter adapter = new SelectPlatformAdapter(getContext(), platforms, cur_platform_id);
        listViewPlatform.setAdapter(adapter);
        listViewPlatform.setOnItemClickListener((parent, view, position, id) -> {
            // Only positions inside the list report to the listener. With 3 platforms, positions 0
            // to 2 call onPlatformChange, and any higher position only dismisses.
            if (position < platforms.size()) {
                if (null != listener) {
                    listener.onPlatformChange(platforms.get(position).getPlatformName(),
                            platforms.get(position).getPlatformId());
                }
            }
            // The dialog closes on every row tap, whether or not the listener was called.
            dismiss();
        });

        setContentView(selectPlatformView, new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public interface OnPlatformChangeListener {

        /**
         * platformName 改变成为的平台名称
         * platformId 改变成为的id
         */
        void onPlatformChange(String platformName, String platformId);

    }
}
