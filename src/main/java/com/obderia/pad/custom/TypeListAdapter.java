/*
 * Adapter over the list passed in. getView reuses a recycled row when there is one and inflates
 * layoutRes otherwise, then sets the row's text.
 */
package com.obderia.pad.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obderia.netservice.dto.xml.Type;

import java.util.ArrayList;

/**
 * Rows of the type picker: each row's TextView shows a Type's display name; getItem is the Type.
 */
class TypeListAdapter extends BaseAdapter {

	final TypeListView typeListView;
	private final LayoutInflater inflater;
	private final int layoutRes;
	/**
	 * Held by reference, so changes to that list show after notifyDataSetChanged. Every element
	 * must be a Type for getView's cast.
	 */
	private final ArrayList types;

	TypeListAdapter(TypeListView typeListView, LayoutInflater inflater, int layoutRes, ArrayList types) {
		this.typeListView = typeListView;
		this.inflater = inflater;
		this.layoutRes = layoutRes;
		this.types = types;
	}

	public int getCount() {
		return types.size();
	}

	public Object getItem(int position) {
		return types.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they do not follow a type across a refilter.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires layoutRes to have a TextView as its root view.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layoutRes, parent, false));
		view.setText(((Type) types.get(position)).getDisplayName());
		return view;
	}
}
