package com.syririx.ching_link;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The type parameter is named String and hides java.lang.String inside this class. user is
 * therefore whatever type the list holds, and user + "" turns it into text.
 */
class MyArrayAdapter<String> extends ArrayAdapter<String> {
    /*
    Pour personnaliser le array adapter
     */
    MainActivity parent;
    public MyArrayAdapter(MainActivity parent, int resource, int textViewResourceId, List<String> objects) {
        super(parent, resource, textViewResourceId, objects);
        this.parent = parent;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given and inflates list_view_row_item only otherwise.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_view_row_item, parent, false);
        }
        // Get the data item for this position
        String user = getItem(position);
        TextView textView = view.findViewById(R.id.classe_row);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
        textView.setText(user + "");
        return view;
    }
}
