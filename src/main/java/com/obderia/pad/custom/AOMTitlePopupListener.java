/*
 * Maps a click on a title-popup row back to a device in actionBar.devices by comparing the row's
 * first TextView text with each device's title. The title of the device with index 0 gets " & "
 * and the bar's selected device name appended whenever a device is selected. The popup is
 * dismissed in every case, but listeners hear onTitlePopupClick only when a device matched.
 */
package com.obderia.pad.custom;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderia.pad.dto.AOMDevice;
import com.obderia.aom.listener.OnTitlePopupClickListener;

import java.util.ArrayList;
import java.util.Iterator;

class AOMTitlePopupListener implements View.OnClickListener {
	final AOMActionBar actionBar;

	AOMTitlePopupListener(AOMActionBar actionBar) {
		this.actionBar = actionBar;
	}

	@Override
	public void onClick(View v) {
		LinearLayout parent = (LinearLayout) v;
		TextView name = (TextView) parent.getChildAt(0);
		AOMDevice selectedDevice = null;

		Iterator iterator = actionBar.devices.iterator();
		while (iterator.hasNext()) {
			AOMDevice device = (AOMDevice) iterator.next();
			String title = device.getName();

			// Example: device A has index 0 and selectedDevice is B, so A is matched against the
			// row text "A & B" rather than "A".
			if(device.getIndex() == 0 && actionBar.selectedDevice != null) {

				title += " & " + actionBar.selectedDevice.getName();
			}

			if (TextUtils.equals(name.getText(), title)) {

				selectedDevice = device;
				break;
			}
		}

		actionBar.titlePopup.dismiss();

		if (selectedDevice != null) {
			for (OnTitlePopupClickListener listener : (ArrayList<OnTitlePopupClickListener>) actionBar.titlePopupListeners) {
				listener.onTitlePopupClick(selectedDevice.getIndex(),
						selectedDevice.getName());
			}
		}
	}
}
