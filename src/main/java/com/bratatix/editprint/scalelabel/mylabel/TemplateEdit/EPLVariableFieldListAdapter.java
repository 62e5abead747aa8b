/*
 * Feeds a list view with the variables that can be picked for a field, one two-line row per item,
 * name above prompt, in the order of the given list.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the variables that can be picked for a field, one row each: name and prompt.
 */
public class EPLVariableFieldListAdapter extends BaseAdapter {
    private Context context;
    private List<EPLVariableFieldItem> items;

    public EPLVariableFieldListAdapter(Context context, List<EPLVariableFieldItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Passing the parent with false gives the row the parent's layout parameters without
            // adding it to the parent; the list adds the row itself.
            view = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
        }
        // A recycled row gets both lines overwritten, so no text of its earlier item stays.
        EPLVariableFieldItem item = items.get(i);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.m_name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.m_prompt);
        return view;
    }
}
