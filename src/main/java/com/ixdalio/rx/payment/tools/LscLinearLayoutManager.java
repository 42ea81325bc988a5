/*
 * Wraps LinearLayoutManager for lists embedded in a scrolling page. Vertical scrolling is switched
 * off so the outer container handles drags, and each layout pass is guarded so that an index error
 * does not end the app.
 */
package com.ixdalio.rx.payment.tools;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager for a list inside a scrolling page: the list does not scroll on
 * its own, and an adapter change during layout (IndexOutOfBoundsException) is logged instead of
 * crashing.
 */
public class LscLinearLayoutManager extends LinearLayoutManager {

    public LscLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false makes RecyclerView ignore vertical drags, so the enclosing scrolling
        // view receives them.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The failed layout pass is dropped and not retried here. Children may stay as they
            // were until the next layout.
            e.printStackTrace();
        }
    }
}
