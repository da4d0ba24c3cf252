/*
 * Builds the navigation drawer's rows from DrawerEntry items, recycling a row view when one is
 * passed in. Each row shows either its title or its separator, never both, and separator rows
 * cannot be tapped.
 */
package com.obvono.learningtools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import java.util.List;

import unnamed.DrawerEntry;

/**
 * The drawer's rows: entries with a title (and a colour and icon for promos) and separators.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerEntry> {
    private final int layoutId;

    public DrawerAdapter(Context context, int layoutId, List<DrawerEntry> entries) {
        super(context, layoutId, entries);
        this.layoutId = layoutId;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows report themselves disabled, so the list does not treat them as selectable
        // or clickable.
        return !getItem(position).isSeparator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        DrawerEntry entry = getItem(position);
        TextView title = row.findViewById(R.id.drawer_item_title);
        View separator = row.findViewById(R.id.drawer_item_separator);
        title.setVisibility(entry.isSeparator() ? View.GONE : View.VISIBLE);
        separator.setVisibility(entry.isSeparator() ? View.VISIBLE : View.GONE);
        title.setText(entry.getTitle());
        // A colour of 0 means none is set, and the text colour is left as the row already has it.
        if (entry.getColor() != 0) title.setTextColor(entry.getColor());
        // Only a start icon is set; an icon id of 0 removes it.
        title.setCompoundDrawablesWithIntrinsicBounds(entry.getIconResId(), 0, 0, 0);
        return row;
    }
}
