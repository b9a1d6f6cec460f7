/*
 * Rebuilds filteredTypes from allTypes on every text change, then refreshes the adapter and the
 * count label. The two other TextWatcher callbacks do nothing.
 */
package com.obderia.pad.custom;

import android.text.Editable;
import android.text.TextWatcher;

import com.obderia.netservice.dto.xml.Type;
import com.obderia.wecontacts.R;

/**
 * Filters the type picker by the search text (display names containing it, ignoring case) and
 * updates the count line.
 */
class TypeFilterWatcher implements TextWatcher {

	final TypeListView typeListView;

	TypeFilterWatcher(TypeListView typeListView) {
		this.typeListView = typeListView;
	}

	public void afterTextChanged(Editable s) {
		// The query is lower-cased once. Example: "Sp" becomes "sp" and keeps a type whose name is
		// "Speed dial".
		String query = s.toString().toLowerCase();
		typeListView.filteredTypes.clear();
		for (Object o : typeListView.allTypes) {
			Type type = (Type) o;
			// A type with no display name never matches, whatever the query.
			if (type.getDisplayName() != null && type.getDisplayName().toLowerCase().contains(query)) {
				typeListView.filteredTypes.add(type);
			}
		}
		// filteredTypes was changed in place, so the adapter must be told before the list redraws.
		typeListView.adapter.notifyDataSetChanged();
		typeListView.countLabel.setText(typeListView.context.getString(R.string.CODE_APP_AOM_004,
				typeListView.filteredTypes.size()));
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
