/*
 * Shows each list item as a row from list_view_row_item whose text size follows the activity's
 * sizeFont, reusing convertView when the list recycles a row.
 */
package com.syririx.ching_link;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * item + "" turns whatever type the list holds into text.
 */
class MyArrayAdapter<T> extends ArrayAdapter<T> {
    /*
    Pour personnaliser le array adapter
     */
    MainActivity parent;
    public MyArrayAdapter(MainActivity parent, int resource, int textViewResourceId, List<T> objects) {
        super(parent, resource, textViewResourceId, objects);
        this.parent = parent;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflation happens only for new rows; recycled rows just get new text and size.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_view_row_item, parent, false);
        }
        // Get the data item for this position
        T item = getItem(position);
        TextView textView = view.findViewById(R.id.classe_row);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
        textView.setText(item + "");
        return view;
    }
}
