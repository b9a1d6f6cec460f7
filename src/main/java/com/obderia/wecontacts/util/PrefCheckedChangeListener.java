package com.obderia.wecontacts.util;

import android.widget.CompoundButton;

import com.obderia.common.PreferencesManager;

/**
 * Stores the dialog checkbox state under the preference key "isChecked".
 */
class PrefCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CustomDialog dialog;

	PrefCheckedChangeListener(final CustomDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Save the checkbox state.
	 * @param buttonView The checkbox
	 * @param isChecked check whether checkbox is checked
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both branches store the new value, so the preference always mirrors the checkbox.
		if (isChecked) {
			PreferencesManager.setPrefBooleanValue("isChecked", isChecked);
		} else {
			PreferencesManager.setPrefBooleanValue("isChecked", isChecked);
		}

	}

}
