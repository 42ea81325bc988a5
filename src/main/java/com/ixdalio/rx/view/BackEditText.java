/*
 * Lets a screen react to the back key while this field has focus, by running an optional Kotlin
 * callback before the keyboard handles the key.
 */
package com.ixdalio.rx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An input that tells its back listener when the back key is pressed while the keyboard is up,
 * so that the page can close the input (the comment box of the course page).
 */
public class BackEditText extends AppCompatEditText {

    /**
     * Stays null until set, and then the back key is only passed on.
     */
    private Function0<Unit> backListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(Function0<Unit> backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method sees the key. Checking ACTION_UP makes the
        // callback run once per press instead of on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.invoke();
        }
        // The key still goes through the normal handling, so the callback does not stop the
        // keyboard's own response to back.
        return super.onKeyPreIme(keyCode, event);
    }
}
