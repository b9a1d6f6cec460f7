/*
 * A multiple-choice list of one store's contacts sorted by name, used to pick group members. The
 * incoming "member" Bundle's keys, contact ids as strings, decide which rows are checked when the
 * screen opens. OK returns a new Bundle whose keys are the checked rows' ids, each mapped to true,
 * and Cancel finishes with no result.
 */
package com.obderia.wecontacts;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obderia.wecontacts.providers.WePhoneContract;

/**
 * Picks the members of a group (com.obderia.action.GROUP_ADD_MEMBER) among the contacts of
 * extra_device_type. The "member" Bundle comes in with the members already picked and goes back
 * with the picked contact ids as its keys.
 */
public class GroupMemberPickerActivity extends ListActivity implements View.OnClickListener {

	private static final String[] PROJECTION = { "_id", "display_name" };

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_picker_activity);
		// A missing type means the desk-phone store, "3".
		String deviceType = getIntent().getStringExtra("extra_device_type");
		Uri uri = WePhoneContract.Contacts.CONTENT_URI.buildUpon()
				.appendQueryParameter("query_device_type", deviceType == null ? "3" : deviceType).build();
		// The contacts are queried only here, so the list does not refresh while the picker is
		// open.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice,
				getContentResolver().query(uri, PROJECTION, null, null, "display_name"),
				new String[] { "display_name" }, new int[] { android.R.id.text1 }, 0);
		setListAdapter(adapter);
		ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Bundle picked = getIntent().getBundleExtra("member");
		if (picked != null) {
			// Every row is set, checked or not, so exactly the ids present in the Bundle end up
			// checked.
			for (int i = 0; i < adapter.getCount(); i++) {
				// getItemId gives the row's _id, the first projection column.
				list.setItemChecked(i, picked.containsKey(String.valueOf(adapter.getItemId(i))));
			}
		}
		findViewById(R.id.action_ok_add).setOnClickListener(this);
		findViewById(R.id.action_cancel_add).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor opened in onCreate.
		adapter.changeCursor(null);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.action_ok_add) {
			Bundle member = new Bundle();
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			// The array can hold positions that were set back to false by unchecking, so each
			// value is tested.
			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i)) {
					member.putBoolean(String.valueOf(adapter.getItemId(checked.keyAt(i))), true);
				}
			}
			// Only checked rows reach the result, so incoming ids that have no row in the list are
			// dropped.
			setResult(RESULT_OK, new Intent().putExtra("member", member));
		}
		// Cancel reaches here without setResult, so the caller sees RESULT_CANCELED.
		finish();
	}
}
