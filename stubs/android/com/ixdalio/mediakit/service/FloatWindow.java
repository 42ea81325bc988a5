// Stand-in for the floating-window library the app expects under its own package (source absent):
// one overlay window at a time, holding a view at a fixed position through the WindowManager
// (TYPE_APPLICATION_OVERLAY, so it needs the draw-over-other-apps permission). Move type, move
// style and activity filter are accepted but the window stays where it is put and shows everywhere.
package com.ixdalio.mediakit.service;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class FloatWindow {
    private static final String TAG = "FloatWindow";
    private static Window window;

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    /** The window built last, or null after destroy(). */
    public static Window get() {
        return window;
    }

    public static void destroy() {
        Window w = window;
        window = null;
        if (w != null) {
            w.hide();
        }
    }

    public static final class B {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;

        private B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        public B setMoveType(int moveType) {
            return this;
        }

        public B setFilter(boolean show) {
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        /** Replaces any earlier window; show() puts it on screen. */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("FloatWindow needs a view");
            }
            destroy();
            window = new Window(context, view, width, height, x, y);
        }
    }

    public static final class Window {
        private final WindowManager windowManager;
        private final View view;
        private final WindowManager.LayoutParams params;
        private boolean added;

        private Window(Context context, View view, int width, int height, int x, int y) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            this.view = view;
            @SuppressWarnings("deprecation")
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(width, height, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = x;
            params.y = y;
        }

        public void show() {
            if (!added) {
                try {
                    windowManager.addView(view, params);
                    added = true;
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot add the floating window (overlay permission?)", e);
                    return;
                }
            }
            view.setVisibility(View.VISIBLE);
        }

        void hide() {
            if (added) {
                try {
                    windowManager.removeView(view);
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot remove the floating window", e);
                }
                added = false;
            }
        }
    }
}
