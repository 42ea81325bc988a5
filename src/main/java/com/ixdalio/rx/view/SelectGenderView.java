/*
 * Shows a dialog at the bottom of the screen that offers a male or female choice, with the current
 * choice given as a drawable resource id that picks which check mark shows. onCreate builds the
 * whole view: tapping an option calls the listener and then dismisses, and tapping cancel only
 * dismisses. The content spans the full screen width, and the activity behind is dimmed.
 */
package com.ixdalio.rx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.utils.DisplayUtil;

public class SelectGenderView extends Dialog {
    /**
     * Holds a drawable resource id, not a code: onCreate compares it with R.drawable.ic_gender_male
     * and R.drawable.ic_gender_female, and any other value, 0 included, leaves both check marks as the layout
     * defines them.
     */
    private int mGender = 0;
    private Context mContext;
    private OnGenderChangeListener mListener;

    /**
     * This constructor sets only the context; the initial gender and the listener are set only by
     * the three-argument constructor.
     */
    public SelectGenderView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Sets no gender and no listener, so no check mark is changed and option taps only dismiss the
     * dialog.
     */
    public SelectGenderView(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The no_title_dialog style is applied here; mGender must be one of the two gender drawable
     * ids for a check mark to be set.
     */
    public SelectGenderView(Context context, int mGender, OnGenderChangeListener mListener) {
        super(context, R.style.no_title_dialog);
        mContext = context;
        this.mGender = mGender;
        this.mListener = mListener;
    }

    protected SelectGenderView(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //初始化控件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so its root layout parameters are ignored;
        // width and height are given later in setContentView instead.
        LinearLayout selectAvatar = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.select_gender, null);

        View male = selectAvatar.findViewById(R.id.male);
        View maleChecked = selectAvatar.findViewById(R.id.male_checked);
        View female = selectAvatar.findViewById(R.id.female);
        View femaleChecked = selectAvatar.findViewById(R.id.female_checked);

        if (mGender == R.drawable.ic_gender_male) {
            maleChecked.setVisibility(View.VISIBLE);
            femaleChecked.setVisibility(View.INVISIBLE);
        } else if (mGender == R.drawable.ic_gender_female) {
            maleChecked.setVisibility(View.INVISIBLE);
            femaleChecked.setVisibility(View.VISIBLE);
        }

        // The listener runs before dismiss, so it sees the dialog still showing; without a
        // listener the tap only closes the dialog.
        male.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onMaleChecked();
            }
            dismiss();
        });

        female.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onFemaleChecked();
            }
            dismiss();
        });

        selectAvatar.findViewById(R.id.cancel).setOnClickListener(view -> dismiss());

        // Width is the full screen width from DisplayUtil, and height wraps the content.
        setContentView(selectAvatar, new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(mContext), LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Bottom gravity together with FLAG_DIM_BEHIND makes the dialog sit at the screen's bottom
        // edge over a dimmed activity.
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Neither callback carries a value, so the caller decides what a male or female choice stores.
     */
    public interface OnGenderChangeListener {
        void onMaleChecked();

        void onFemaleChecked();
    }
}
