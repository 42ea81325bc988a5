// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter (not served by any registry): one
// section of a SectionedRecyclerViewAdapter - an optional header (when a header layout is given)
// followed by getContentItemsTotal() items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatelessSection {
    final SectionParameters parameters;

    public StatelessSection(SectionParameters sectionParameters) {
        this.parameters = sectionParameters;
    }

    final boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    /** Rows this section takes in the adapter: the header (if any) plus its items. */
    final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("getHeaderViewHolder must be overridden when a header layout is set");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
