/*
 * Shows the install list entries held by NFCSimpleSettingManager; infoList is package-visible so
 * InfoListAdapter can read it through this activity.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obderia.idle.dto.NFCSimpleSettingInfo;
import com.obderia.idle.dto.NFCSimpleSettingManager;
import com.obderia.wecontacts.R;

import java.util.List;

/**
 * Lists the entries of the parsed install list (MAC address and item name).
 */
public class NFCSimpleSettingInfoListActivity extends Activity {

	List<NFCSimpleSettingInfo> infoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_simple_setting_info_list);

		// The list is taken once here, and the adapter receives the activity rather than the list.
		infoList = NFCSimpleSettingManager.getInfoList();
		((ListView) findViewById(R.id.nfc_simple_setting_info_list)).setAdapter(new InfoListAdapter(this));
	}
}
