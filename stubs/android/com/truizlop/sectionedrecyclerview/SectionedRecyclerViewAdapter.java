// Stand-in for com.truizlop.sectionedrecyclerview (not served by any registry): a RecyclerView
// adapter laid out as sections, each a header, its items and an optional footer. The subclass says
// how many sections and items there are; this class maps adapter positions to (section, item) and
// to the header/item/footer view types, and rebuilds that map after every notify* call.
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    private static final int KIND_HEADER = 0;
    private static final int KIND_ITEM = 1;
    private static final int KIND_FOOTER = 2;

    private int[] sectionForPosition = new int[0];
    private int[] positionWithinSection = new int[0];
    private int[] kindForPosition = new int[0];
    private int count;
    private boolean dirty = true;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dirty = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                dirty = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                dirty = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                dirty = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                dirty = true;
            }
        });
    }

    private void setupIndices() {
        int sections = getSectionCount();
        int total = 0;
        for (int s = 0; s < sections; s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[total];
        positionWithinSection = new int[total];
        kindForPosition = new int[total];
        int p = 0;
        for (int s = 0; s < sections; s++) {
            set(p++, s, 0, KIND_HEADER);
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                set(p++, s, i, KIND_ITEM);
            }
            if (hasFooterInSection(s)) {
                set(p++, s, 0, KIND_FOOTER);
            }
        }
        count = total;
        dirty = false;
    }

    private void set(int position, int section, int inSection, int kind) {
        sectionForPosition[position] = section;
        positionWithinSection[position] = inSection;
        kindForPosition[position] = kind;
    }

    private void ensureIndices() {
        if (dirty) {
            setupIndices();
        }
    }

    @Override
    public int getItemCount() {
        // Rebuilds the position map on every call, so counts that changed without any notify call
        // are still picked up; the library returns its cached count here.
        setupIndices();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ensureIndices();
        // Every item position reports TYPE_ITEM; the library instead asks overridable
        // getSectionHeaderViewType, getSectionItemViewType and getSectionFooterViewType hooks,
        // which do not exist here, so a subclass cannot add its own item view types.
        switch (kindForPosition[position]) {
            case KIND_HEADER:
                return TYPE_SECTION_HEADER;
            case KIND_FOOTER:
                return TYPE_SECTION_FOOTER;
            default:
                return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ensureIndices();
        int section = sectionForPosition[position];
        int index = positionWithinSection[position];
        switch (kindForPosition[position]) {
            case KIND_HEADER:
                onBindSectionHeaderViewHolder((H) holder, section);
                break;
            case KIND_FOOTER:
                onBindSectionFooterViewHolder((F) holder, section);
                break;
            default:
                onBindItemViewHolder((VH) holder, section, index);
                break;
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
