package com.cyvivan.calling.common.api.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections. Consecutive rows with the same header id form one
 * section, shown under one header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * The header view of the section that the row at position belongs to. convertView is an
     * earlier header view to reuse, or null.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Rows with equal ids share a section. */
    long getHeaderId(int position);
}
