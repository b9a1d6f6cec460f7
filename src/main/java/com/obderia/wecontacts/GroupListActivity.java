/*
 * Shows the groups of one contact store, sorted by title and each with its member count, and opens
 * GroupCreateActivity from a button. The store comes from extra_device_type and defaults to the
 * desk phone's "3". The list is queried again on every resume, so new groups appear on return.
 */
package com.obderia.wecontacts;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.obderia.wecontacts.providers.WePhoneContract;

/**
 * The groups of the contact's store (com.obderia.action.GROUP_LIST_DEFAULT, extra_device_type)
 * with their member counts; "New group" opens GroupCreateActivity.
 */
public class GroupListActivity extends ListActivity implements View.OnClickListener {

	/**
	 * summ_count comes from the store's groups-summary view, and for type "1" from the phone's own
	 * groups summary.
	 */
	private static final String[] PROJECTION = { "_id", "title", "summ_count" };

	private SimpleCursorAdapter adapter;
	private String deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_activity);
		deviceType = getIntent().getStringExtra("extra_device_type");
		// A missing extra falls back to the desk-phone store.
		if (deviceType == null) {
			deviceType = "3";
		}
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { "title", "summ_count" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		setListAdapter(adapter);
		findViewById(R.id.new_group_button).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Uri uri = WePhoneContract.Groups.CONTENT_SUMMARY_URI.buildUpon()
				.appendQueryParameter("query_device_type", deviceType).build();
		// changeCursor closes the cursor it replaces.
		adapter.changeCursor(getContentResolver().query(uri, PROJECTION, null, null, "title"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the last cursor.
		adapter.changeCursor(null);
	}

	public void onClick(View v) {
		// The new-group screen is started without a device type.
		startActivity(new Intent(this, GroupCreateActivity.class));
	}
}
