// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter (not served by any registry): a
// RecyclerView adapter made of sections. Adapter positions are mapped to (section, header or item
// index) on every call, so sections may change their item counts between notifyDataSetChanged
// calls; each section gets its own two view types and inflates its own layouts.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPES_PER_SECTION = 2;

    private final LinkedHashMap<String, StatelessSection> sections = new LinkedHashMap<>();
    private final Map<String, Integer> viewTypeBase = new LinkedHashMap<>();
    private int nextViewTypeBase = 0;

    /** Adds a section at the end and returns its generated tag. */
    public String addSection(StatelessSection section) {
        String tag = UUID.randomUUID().toString();
        sections.put(tag, section);
        viewTypeBase.put(tag, nextViewTypeBase);
        nextViewTypeBase += VIEW_TYPES_PER_SECTION;
        return tag;
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBase.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section counts here, because this stub has no section visibility and no loading,
        // failed or empty states; the library's sections have both, and it leaves hidden sections
        // out of the count.
        for (StatelessSection section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Map.Entry<String, StatelessSection> entry : sections.entrySet()) {
            StatelessSection section = entry.getValue();
            int size = section.getSectionItemsTotal();
            if (position < start + size) {
                int base = viewTypeBase.get(entry.getKey());
                boolean header = section.hasHeader() && position == start;
                return base + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : viewTypeBase.entrySet()) {
            int base = entry.getValue();
            if (viewType >= base && viewType < base + VIEW_TYPES_PER_SECTION) {
                StatelessSection section = sections.get(entry.getKey());
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType - base == VIEW_TYPE_HEADER) {
                    View view = inflater.inflate(section.parameters.headerResourceId, parent, false);
                    return section.getHeaderViewHolder(view);
                }
                View view = inflater.inflate(section.parameters.itemResourceId, parent, false);
                return section.getItemViewHolder(view);
            }
        }
        throw new IllegalArgumentException("Unknown view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StatelessSection section : sections.values()) {
            int size = section.getSectionItemsTotal();
            if (position < start + size) {
                int offset = position - start;
                if (section.hasHeader()) {
                    if (offset == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    offset--;
                }
                section.onBindItemViewHolder(holder, offset);
                return;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
