/*
 * On edit, onCreate loads one local row per field and remembers each row's _id and the phone type.
 * Saving sends a command to SyncService and sets pendingSync, and the next "sync" broadcast clears
 * it. An edit is written locally before it is sent and closes on success. An add sends an Entity
 * built from the fields, and only after a successful answer with an id above 0 stores the raw
 * contact, its group membership and the rows under that id.
 */
package com.obderia.wecontacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obderia.netservice.SyncService;
import com.obderia.wecontacts.providers.WePhoneContract;

/**
 * Adds (com.obderia.action.CONTACT_INSERT, extra "phone" prefilled) or edits
 * (com.obderia.action.CONTACT_EDIT, data = the desk phone's raw contact) a desk-phone contact:
 * name, phone and e-mail. A new contact is sent to the desk phone first and stored under the id
 * it returns; an edit is stored and then sent as an update.
 */
public class ContactEditActivity extends Activity implements View.OnClickListener {

	/**
	 * Index i lines up across this array, fields and rows: 0 is the name, 1 the phone, 2 the
	 * e-mail.
	 */
	private static final String[] MIMETYPES = { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
			Email.CONTENT_ITEM_TYPE };

	private EditText[] fields;
	/** The data row each field shows (0: none) and the shown number's type, kept through an edit. */
	private long[] rows = new long[MIMETYPES.length];
	private int phoneType = Phone.TYPE_MOBILE;
	/**
	 * -1 means adding; the id taken from an edit intent means editing. Every branch tests it with
	 * > 0.
	 */
	private long rawContactId = -1;
	/**
	 * Package-visible so the receiver can read it. True from save until the next "sync" broadcast
	 * arrives.
	 */
	boolean pendingSync;
	private BroadcastReceiver syncReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit_activity);
		fields = new EditText[] { (EditText) findViewById(R.id.edit_name), (EditText) findViewById(R.id.edit_phone),
				(EditText) findViewById(R.id.edit_email) };
		findViewById(R.id.action_ok_add).setOnClickListener(this);
		findViewById(R.id.action_cancel_add).setOnClickListener(this);

		Intent intent = getIntent();
		if ("com.obderia.action.CONTACT_EDIT".equals(intent.getAction())) {
			// parseId reads the last path segment of the intent's data uri as the raw contact id.
			rawContactId = ContentUris.parseId(intent.getData());
			for (int i = 0; i < MIMETYPES.length; i++) {
				// A kind the contact lacks leaves its field empty and its rows entry at 0.
				fields[i].setText(readData(i));
			}
		} else {
			// When adding, only the phone field is prefilled; a missing extra leaves it empty.
			fields[1].setText(intent.getStringExtra("phone"));
		}

		syncReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that arrive while no save is pending are ignored.
				if (pendingSync) {
					pendingSync = false;
					long[] ids = intent.getLongArrayExtra("return");
					boolean success = intent.getBooleanExtra("success", false);
					// An edit's rows were stored before sending, so success only has to close the
					// screen.
					if (success && rawContactId > 0) {
						ContactEditActivity.this.setResult(RESULT_OK);
						finish();
					} else if (success && ids != null && ids.length > 0 && ids[0] > 0) {
						store(ids[0]);
						ContactEditActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						// pendingSync is already false at this point, so the user can press OK
						// again; the screen stays open.
						Toast.makeText(getApplicationContext(), R.string.add_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// Registered in onCreate and unregistered in onDestroy, so an answer is still received
		// while the screen is paused.
		registerReceiver(syncReceiver, new IntentFilter("sync"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(syncReceiver);
	}

	private String readData(int i) {
		String value = null;
		// Columns by index: 0 is the data1 value, 1 the row _id, 2 the data2 type. Only the first
		// matching row is read, so further rows of the same kind stay out of the form.
		Cursor c = getContentResolver().query(WePhoneContract.Data.CONTENT_URI, new String[] { "data1", "_id", "data2" },
				"raw_contact_id=? AND mimetype=?", new String[] { String.valueOf(rawContactId), MIMETYPES[i] }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getString(0);
				rows[i] = c.getLong(1);
				if (Phone.CONTENT_ITEM_TYPE.equals(MIMETYPES[i])) {
					phoneType = c.getInt(2);
				}
			}
			c.close();
		}
		return value;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.action_cancel_add) {
			finish();
		} else if (!TextUtils.isEmpty(fields[0].getText()) && !pendingSync) {
			save();
		}
	}

	private void save() {
		Intent intent = new Intent(getApplicationContext(), SyncService.class);
		intent.putExtra("type", 2);
		intent.putExtra("subtype", 2);
		if (rawContactId > 0) {
			// An edit is written locally before the desk phone answers.
			storeData(rawContactId);
			// The Update command carries the aggregate contact id looked up from the raw contact,
			// not the raw id itself.
			long contactId = ContactsUtils.queryForContactId(getContentResolver(), rawContactId,
					WePhoneContract.RawContacts.CONTENT_URI);
			intent.putExtra("cmd", "Update");
			intent.putExtra("data", new String[] { String.valueOf(contactId) });
			// 0: no group added or removed, the contact keeps its own
			intent.putExtra("grouplist", new long[] { 0 });
		} else {
			// The same entity form the contact screen sends for a contact of another source.
			ContentValues values = new ContentValues();
			values.putNull("account_name");
			values.putNull("account_type");
			values.put("_id", 0);
			Entity entity = new Entity(values);
			for (int i = 0; i < MIMETYPES.length; i++) {
				ContentValues row = dataValues(MIMETYPES[i], fields[i].getText().toString());
				if (row != null) {
					// Each row's _id is its field index plus one. Example: a name and an e-mail
					// with no phone give rows 1 and 3.
					row.put("_id", i + 1);
					row.put("is_super_primary", 0);
					entity.addSubValue(WePhoneContract.Data.CONTENT_URI, row);
				}
			}
			intent.putExtra("cmd", "Add");
			// The entity is sent as its toString text.
			intent.putExtra("data", new String[] { entity.toString() });
		}
		// Blocks further saves until the "sync" broadcast comes back.
		pendingSync = true;
		startService(intent);
	}

	private ContentValues dataValues(String mimetype, String value) {
		// An empty field yields no row, so nothing is stored or sent for it.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		ContentValues row = new ContentValues();
		row.put("mimetype", mimetype);
		row.put("data1", value);
		if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
			// data2 is the phone type read on edit, or TYPE_MOBILE when adding or when the contact
			// had no number.
			row.put("data2", phoneType);
		}
		return row;
	}

	/** A new contact: the raw contact under the desk phone's id, in the default group 1. */
	private void store(long id) {
		ContentValues values = new ContentValues();
		// The local raw contact takes the desk phone's id as its _id, so the two ids are equal.
		values.put("_id", id);
		values.putNull("account_name");
		values.putNull("account_type");
		getContentResolver().insert(WePhoneContract.RawContacts.CONTENT_URI, values);
		ContentValues group = new ContentValues();
		group.put("raw_contact_id", id);
		group.put("mimetype", GroupMembership.CONTENT_ITEM_TYPE);
		group.put("data1", 1);
		getContentResolver().insert(WePhoneContract.Data.CONTENT_URI, group);
		storeData(id);
	}

	/** Replaces only the row each field shows, under its own id; the contact's other rows stay. */
	private void storeData(long id) {
		for (int i = 0; i < MIMETYPES.length; i++) {
			// The shown row is removed first, so clearing a field deletes that data from the
			// contact.
			getContentResolver().delete(WePhoneContract.Data.CONTENT_URI, "_id=?",
					new String[] { String.valueOf(rows[i]) });
			ContentValues row = dataValues(MIMETYPES[i], fields[i].getText().toString());
			if (row != null) {
				row.put("raw_contact_id", id);
				// Reusing the old _id keeps the row's id through the edit; for a field that had no
				// row, the provider picks the _id.
				if (rows[i] > 0) {
					row.put("_id", rows[i]);
				}
				getContentResolver().insert(WePhoneContract.Data.CONTENT_URI, row);
			}
		}
	}
}
