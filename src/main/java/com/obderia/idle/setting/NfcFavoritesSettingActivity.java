/*
 * Maps the nfc_short_cut preference to one of three radio buttons and writes the new choice back
 * on every change; contacts is the default.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.R;

/**
 * Chooses the screen an NFC tag opens while registered (pref nfc_short_cut).
 */
public class NfcFavoritesSettingActivity extends Activity implements OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_favorites_setting);

		RadioGroup group = (RadioGroup) findViewById(R.id.nfc_favorites_group);
		String shortCut = PreferencesManager.getPrefValueWithDefault("nfc_short_cut", PreferencesManager.SHORTCUT_CONTACTS);
		// Any value other than the call-log or AOM one, including the contacts default, selects
		// contacts.
		if (shortCut.equals(PreferencesManager.SHORTCUT_CALLLOG)) {
			group.check(R.id.radio_calllog);
		} else if (shortCut.equals(PreferencesManager.SHORTCUT_AOM)) {
			group.check(R.id.radio_aom);
		} else {
			group.check(R.id.radio_contacts);
		}
		// The listener is attached after the initial check, so loading the stored value does not
		// write it back.
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_calllog:
			PreferencesManager.setPrefValue("nfc_short_cut", PreferencesManager.SHORTCUT_CALLLOG);
			break;
		case R.id.radio_aom:
			PreferencesManager.setPrefValue("nfc_short_cut", PreferencesManager.SHORTCUT_AOM);
			break;
		case R.id.radio_contacts:
			PreferencesManager.setPrefValue("nfc_short_cut", PreferencesManager.SHORTCUT_CONTACTS);
			break;
		}
	}
}
