/*
 * Lists the desk-phone store's contacts sorted by display name and opens one in
 * ViewContactActivity on a tap. onCreate builds an adapter with no cursor, and every onResume
 * queries the store again and swaps the new cursor in, so contacts changed while the screen was
 * hidden show on return. The tapped row's lookup column and id become a contacts/lookup/<key>/<id>
 * uri for the viewer.
 */
package com.obderia.wecontacts;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obderia.wecontacts.providers.WePhoneContract;

/**
 * The desk phone's contacts (com.obderia.action.CONTACTS_LIST_DEFAULT), by name; a tap opens the
 * contact.
 */
public class ContactsListActivity extends ListActivity {

	/**
	 * The order matters: onListItemClick reads the lookup key by index 2.
	 */
	private static final String[] PROJECTION = { "_id", "display_name", "lookup" };

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[] { "display_name" }, new int[] { android.R.id.text1 }, 0);
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Type "3" keeps the query on the app's own store, while "1" would be answered from the
		// phone's contacts instead.
		Uri uri = WePhoneContract.Contacts.CONTENT_URI.buildUpon().appendQueryParameter("query_device_type", "3").build();
		// changeCursor closes the cursor it replaces, so each resume releases the previous result.
		adapter.changeCursor(getContentResolver().query(uri, PROJECTION, null, null, "display_name"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the last cursor, which no later resume will replace.
		adapter.changeCursor(null);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the adapter's cursor already moved to this row.
		Cursor c = (Cursor) adapter.getItem(position);
		Uri lookupUri = WePhoneContract.Contacts.CONTENT_URI.buildUpon().appendPath("lookup")
				.appendPath(c.getString(2)).appendPath(String.valueOf(id)).build();
		Intent intent = new Intent(this, ViewContactActivity.class);
		intent.setData(lookupUri);
		intent.putExtra("extra_device_type", "3");
		startActivity(intent);
	}
}
