/*
 * Turns a click on an extend-popup entry into an AOMExtendPopupType, chosen by the clicked view's
 * child index inside actionBar.extendPopupContent. Some positions start PADSetupViewActivity from
 * the bar's context instead of picking a type. After the switch the popup is always dismissed and
 * every OnExtendPopupClickListener is told the type, which stays Cancel when no branch changed it.
 */
package com.obderia.pad.custom;

import android.content.Intent;
import android.view.View;

import com.obderia.common.EnvironmentCheck;
import com.obderia.pad.PADSetupViewActivity;
import com.obderia.aom.define.AOMExtendPopupType;
import com.obderia.aom.listener.OnExtendPopupClickListener;

import java.util.ArrayList;

class AOMActionPopupListener implements View.OnClickListener {
	final AOMActionBar actionBar;

	AOMActionPopupListener(AOMActionBar actionBar) {
		this.actionBar = actionBar;
	}

	@Override
	public void onClick(View v) {
		AOMExtendPopupType type = AOMExtendPopupType.Cancel;
		// A view that is not a child gives index -1 and, like index 3, falls through with Cancel.
		switch (actionBar.extendPopupContent.indexOfChild(v)) {

		case 0:
			// Only desk-phone type 0 maps the first entry to Edit; any other type opens the
			// settings screen and still reports Cancel.
			if (EnvironmentCheck.isDeskPhoneType() == 0) {
				type = AOMExtendPopupType.Edit;
			} else {
				Intent intent = new Intent(actionBar.getContext(),
						PADSetupViewActivity.class); // 환경설정
				actionBar.getContext().startActivity(intent);
			}
			break;

		case 1:
			type = AOMExtendPopupType.Delete;
			break;

		case 2:
			Intent intent = new Intent(actionBar.getContext(),
					PADSetupViewActivity.class); // 환경설정
			actionBar.getContext().startActivity(intent);
			break;

		case 3:
			break;
		}

		actionBar.extendPopup.dismiss();

		for (OnExtendPopupClickListener listener : (ArrayList<OnExtendPopupClickListener>) actionBar.extendPopupListeners) {
			listener.onExtendPopupClick(type);
		}
	}
}
