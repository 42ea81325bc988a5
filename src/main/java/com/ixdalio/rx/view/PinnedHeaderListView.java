/*
 * Draws one extra header view over the top of a ListView, outside the list's own children.
 * setPinnedHeader supplies the view. setAdapter picks up the header callbacks only when the
 * adapter implements PinnedHeaderAdapter. onMeasure and onLayout size the header and put it in
 * place. controlPinnedHeader asks the adapter for a state and then moves, fades, shows or hides
 * the header, and dispatchDraw paints it last so it sits above the rows. Without both a header
 * view and a matching adapter, the list behaves like a plain ListView.
 */
package com.ixdalio.rx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the current section pinned at its top. The adapter tells,
 * for the first visible position, whether the header is hidden, shown or being pushed up by the
 * next section, and fills the header view with that section's title.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Implemented by the list's adapter.
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * @return PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP for the
         * first visible position
         */
        int getPinnedHeaderState(int position);

        /**
         * Fills the pinned header for the given position; alpha is 0..255.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set only by controlPinnedHeader and read by dispatchDraw; it stays false until the adapter
     * first reports a visible or pushed-up state.
     */
    private boolean mHeaderViewVisible;
    /**
     * The size measured in onMeasure, reused by every layout call on the header so its width and
     * height do not change between scrolls.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeader(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // With fading edges at length 0, the top rows are not faded underneath the header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter without the interface leaves mAdapter null, and controlPinnedHeader then
        // returns at once.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it is measured here by hand with the
            // list's own specs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            // After every layout the header goes back to the top and is then placed again for the
            // current first position.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    /**
     * Places and fills the pinned header for the first visible position; called while scrolling.
     */
    public void controlPinnedHeader(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // The header is laid out again only when it has moved, so repeated calls while
                // scrolling do not lay it out each time.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // An empty list has no first child, so the header keeps whatever visibility it had
                // before.
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // While the first row's bottom is above the header's bottom, the header slides up
                // with it and fades. For example, a height of 100 and a bottom of 40 give y = -60
                // and alpha 255 * 40 / 100 = 102.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    // Otherwise the next section is still below the header, so the header stays at
                    // the top, fully opaque.
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            // An unknown state changes nothing, but the list is still redrawn.
            default:
                break;
        }
        // invalidate runs for every state, so dispatchDraw either repaints or drops the header.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            // Drawn after the rows, the header covers them; drawChild takes the list's drawing
            // time as it does for any child.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
