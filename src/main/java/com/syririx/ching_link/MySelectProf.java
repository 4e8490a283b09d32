/*
 * Adapter that shows each Prof in a spinner by its identifiant field, with the text size set in
 * pixels from the activity's sizeFont. The closed view and the drop-down rows use the same layout
 * and text.
 */
package com.syririx.ching_link;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class MySelectProf extends ArrayAdapter<Prof> {

	MainActivity parent;

	public MySelectProf(MainActivity context, int ressource, int textViewResourceId, List<Prof> objects) {
		super(context, ressource, textViewResourceId, objects);
		parent = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, and only its text and size are reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_row_item, parent, false);
		}

		Prof prof = getItem(position);

		String nom = prof.identifiant;


		TextView nomTxt = convertView.findViewById(R.id.classe_row);
		// this.parent is the activity field. The parameter named parent is the spinner and is only
		// used for inflation.
		nomTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
		nomTxt.setText(nom + "");

		return convertView;
	}

	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_row_item, parent, false);
		}

		Prof prof = getItem(position);

		String message = prof.identifiant;

		TextView texTxt = convertView.findViewById(R.id.classe_row);
		texTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
		texTxt.setText(message + "");

		return convertView;
	}

}
