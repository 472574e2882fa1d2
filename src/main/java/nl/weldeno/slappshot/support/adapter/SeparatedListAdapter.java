/*
 * Merges several adapters into one list, inserting a title row before each section and translating
 * flat positions into section-relative ones. Every lookup walks the sections in insertion order
 * and subtracts each section's size (its rows plus one header) until the position falls inside a
 * section. For example, with section A holding 2 rows and section B holding 1, there are 5
 * positions: 0 is A's header, 1–2 are A's rows 0–1, 3 is B's header and 4 is B's row 0. Headers
 * use view type 0, and each section's own view types are shifted past those of the sections before
 * it.
 */
package nl.weldeno.slappshot.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.weldeno.slappshot.R;

/**
 * One list of sections: each section is a header row (list_header) followed by the rows of its own
 * adapter, which gets positions relative to its section.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    /**
     * LinkedHashMap keeps insertion order as display order; adding an existing title again
     * replaces its adapter but keeps its original place.
     */
    private final Map<String, Adapter> sections = new LinkedHashMap<>();
    private final LayoutInflater mInflater;

    public SeparatedListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addSection(String section, Adapter adapter) {
        sections.put(section, adapter);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections.values()) {
            // The +1 counts the header, so an empty section still shows its title row.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /**
     * The section title for a header row, else the section adapter's item.
     */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) return section.getKey();
            // Position 4 in the example: A has size 3 and 4 is not below 3, so position becomes 1;
            // in B it is below size 2, so B's item 0 is returned.
            if (position < size) return section.getValue().getItem(position - 1);
            position -= size;
        }
        // Reached only when the position is past the end of the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for all headers, plus every type of every section.
        int count = 1;
        for (Adapter adapter : sections.values()) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_HEADER;
            // typeOffset gives each section its own range of types: if A reports 2 types, A uses
            // types 1–2 and B's types begin at 3.
            if (position < size) return typeOffset + adapter.getItemViewType(position - 1);
            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }
        // Past the end of the list, the standard value tells ListView not to recycle the view.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so the list cannot report every item as enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only header rows are disabled; a position past the end returns IGNORE_ITEM_VIEW_TYPE,
        // which is not 0, so it counts as enabled.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                // ListView only passes a recycled view of the same type, so a non-null convertView
                // here is an earlier header row.
                View header = convertView != null ? convertView : mInflater.inflate(R.layout.list_header, parent, false);
                ((TextView) header.findViewById(R.id.list_header_title)).setText(section.getKey());
                return header;
            }
            // The section adapter receives its relative position and the recycled view unchanged.
            if (position < size) return section.getValue().getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }
}
