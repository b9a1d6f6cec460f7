/*
 * Routes clicks on MainActivity's connect areas by view id to startHotDesking or startNfcCallMove;
 * a view with any other id does nothing.
 */
package com.obderia.idle;

import android.view.View;
import com.obderia.wecontacts.R;

/**
 * The link areas of the idle screen: the Wi-Fi area opens hot desking, the FMC area the NFC call
 * move. Only these two are live while disconnected.
 */
class ConnectAreaClickListener implements View.OnClickListener {
	final MainActivity activity;

	ConnectAreaClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_area_wifi_connect:
			activity.startHotDesking();
			break;
		case R.id.main_area_fmc_connect:
			activity.startNfcCallMove();
			break;
		}
	}
}
