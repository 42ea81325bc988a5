/*
 * Shows a bottom dialog with a comment text field. The button sends the typed text to a
 * ClickToCommentListener and closes the dialog. Blank text shows a toast and keeps the dialog
 * open. Tapping the root layout outside its child views closes the dialog without sending.
 */
package com.ixdalio.rx.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.listener.ClickToCommentListener;
import com.ixdalio.rx.utils.DisplayUtil;
import com.ixdalio.rx.utils.StringUtils;
import com.ixdalio.rx.utils.ToastUtils;

public class sendCommentView extends Dialog {
    /**
     * These are public so callers can reach them; comment_text stays null until onCreate has run.
     */
    public ClickToCommentListener mListener  ;
    private Activity mContext ;
    public EditText comment_text ;

    public sendCommentView(Context context) {
        super(context);
    }

    public sendCommentView(Context context, int theme) {
        super(context, theme);
    }

    protected sendCommentView(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    /**
     * An Activity is needed because it serves as the context for inflation and for the empty-text
     * toast.
     */
    public sendCommentView (Activity context, ClickToCommentListener listener ){

        super(context, R.style.no_title_dialog);
        this.mContext= context ;
        mListener = listener ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when the keyboard appears so the
        // field stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout comment_window = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.comment_popup_window, null);
        comment_text = (EditText) comment_window.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.comment_text);
        comment_text.requestFocus() ;
        comment_window.findViewById(com.ixdalio.app.zyjnts.hebei.R.id.close_btn).setOnClickListener(view -> {
            if(mListener!=null){
                // Text that StringUtils.isBlank accepts, such as "   ", only shows the toast. With
                // no listener, the button does nothing and the dialog stays open.
                if(StringUtils.isBlank(comment_text.getText().toString())){
                    ToastUtils.showToast(mContext,"评论内容不能为空");
                }else{
                    mListener.toComment(comment_text.getText().toString());
                    dismiss();
                }
            }
        });
        // A tap on the root layout itself closes the dialog; taps on its children are handled by
        // those children.
        comment_window.setOnClickListener(view -> {
            dismiss();
        });

        setContentView(comment_window,new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow() ;
        window.setGravity(Gravity.BOTTOM) ;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
