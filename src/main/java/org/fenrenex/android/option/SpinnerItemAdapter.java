package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter of spinner texts built from one item layout, in the given typeface when one is set.
 * An item's id is its position.
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {

	private final Typeface typeface;

	public SpinnerItemAdapter(Context context, int layout, Typeface typeface, String[] texts) {
		super(context, layout, texts);
		this.typeface = typeface;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return applyTypeface(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return applyTypeface(super.getDropDownView(position, convertView, parent));
	}

	private View applyTypeface(View view) {
		if (typeface != null) {
			((TextView) view).setTypeface(typeface);
		}
		return view;
	}
}
