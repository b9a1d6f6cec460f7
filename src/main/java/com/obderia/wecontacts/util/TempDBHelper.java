/*
 * Fills a fresh temp.db with one row per contact from two sources. open recreates the database.
 * insertSmart and insertWeWork each gather one contact's fields into a ContentValues, spreading
 * numbers and e-mails over fixed numbered columns. insert then adds a name and its initials before
 * writing the row, and close ends the session. open must run before either insert method.
 */
package com.obderia.wecontacts.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;

/**
 * Builds temp.db, the contacts the desk phone is sent for upload: table ContactColumns.TABLE_NAME,
 * contact_type 1 for the phone's own contacts, 2 for those of the other app's directory.
 */
public class TempDBHelper {
	private static final String DB_NAME = "temp.db";
	/**
	 * Base URI of the directory provider. Per-contact URIs append the username, then thumbnails,
	 * phones, emails or groups.
	 */
	private static final String WEWORK_CONTACTS = "content://com.sec.weclient.provider/contacts";

	private final Context context;
	private SQLiteDatabase db;

	public TempDBHelper(Context context) {
		this.context = context;
	}

	/** Starts an empty database. */
	public void open() {
		context.deleteDatabase(DB_NAME);
		// Deleting first drops any rows left from an earlier run, so each open starts with an
		// empty table.
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL(ContactColumns.CREATE_TABLE_SQL);
	}

	public void close() {
		db.close();
	}

	private static void putNumber(ContentValues values, int type, String number) {
		// Takes the first of ten slots whose value column is unset. With two numbers already
		// stored, the next goes to telnum3, and an eleventh number is dropped.
		for (int i = 1; i <= 10; i++) {
			if (!values.containsKey("telnum" + i + "_val")) {
				values.put("telnum" + i + "_type", type);
				values.put("telnum" + i + "_val", number);
				return;
			}
		}
	}

	private static void putEmail(ContentValues values, String email) {
		// Same scheme with three columns, email1 to email3; any further addresses are dropped.
		for (int i = 1; i <= 3; i++) {
			if (!values.containsKey("email" + i)) {
				values.put("email" + i, email);
				return;
			}
		}
	}

	private void insert(ContentValues values) {
		String name = values.getAsString(ContactColumns.NAME);
		// A contact without a name takes the value of ContactColumns.TELNUM1_VAL if set, else the
		// empty string, so the initials are never computed from null.
		if (name == null) {
			name = values.containsKey(ContactColumns.TELNUM1_VAL) ? values.getAsString(ContactColumns.TELNUM1_VAL) : "";
			values.put(ContactColumns.NAME, name);
		}
		values.put(ContactColumns.NAME_INITIAL, SearchUtil.getInitialString(name));
		db.insert(ContactColumns.TABLE_NAME, null, values);
	}

	/** The phone's own contacts; the thumbnail column holds the contact id when it has a photo. */
	public void insertSmart() {
		HashMap<String, String> groups = new HashMap<String, String>();
		Cursor c = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				groups.put(c.getString(0), c.getString(1));
			}
			c.close();
		}

		// Sorted by contact id so each contact's data rows are adjacent. For example, rows with
		// ids 5, 5, 7 give one insert for 5 when 7 is reached and one insert for 7 after the loop.
		c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
						ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.PHOTO_ID,
						ContactsContract.Data.CUSTOM_RINGTONE }, null, null, ContactsContract.Data.CONTACT_ID);
		if (c == null) {
			return;
		}
		ContentValues values = null;
		long contactId = -1;
		while (c.moveToNext()) {
			// A new contact id writes out the values gathered so far and starts new ones from this
			// row's name, photo id and ringtone.
			if (values == null || c.getLong(0) != contactId) {
				if (values != null) {
					insert(values);
				}
				contactId = c.getLong(0);
				values = new ContentValues();
				values.put(ContactColumns.ID, contactId);
				values.put(ContactColumns.CONTACT_TYPE, 1);
				values.put(ContactColumns.NAME, c.getString(1));
				if (c.getLong(5) > 0) {
					values.put(ContactColumns.THUMBNAIL, String.valueOf(contactId));
				}
				values.put(ContactColumns.BELL, c.getString(6));
			}
			String mimetype = c.getString(2);
			String data = c.getString(3);
			// A row with no data1 adds nothing, but the contact's header values are already set
			// above, so the contact is still written.
			if (data == null) {
				continue;
			}
			if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				putNumber(values, c.getInt(4), data);
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				putEmail(values, data);
			} else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
				values.put(ContactColumns.MEMO, data);
			} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype) && groups.get(data) != null) {
				values.put(ContactColumns.GROUP_NAME, groups.get(data));
			}
		}
		if (values != null) {
			insert(values);
		}
		c.close();
	}

	/** The other app's directory; the thumbnail column holds the username when it has a thumbnail. */
	public void insertWeWork() {
		Cursor c = context.getContentResolver().query(Uri.parse(WEWORK_CONTACTS), null, null, null, null);
		if (c == null) {
			return;
		}
		long id = 0;
		while (c.moveToNext()) {
			String username = c.getString(c.getColumnIndex("username"));
			ContentValues values = new ContentValues();
			// Row ids come from a counter starting at 1 in cursor order, not from the provider.
			values.put(ContactColumns.ID, ++id);
			values.put(ContactColumns.CONTACT_TYPE, 2);
			values.put(ContactColumns.USERNAME, username);
			values.put(ContactColumns.NAME, c.getString(c.getColumnIndex("dispname")));
			values.put(ContactColumns.BELL, c.getString(c.getColumnIndex("ringtons")));

			Uri contact = Uri.parse(WEWORK_CONTACTS + "/" + username);
			Cursor rows = context.getContentResolver().query(Uri.withAppendedPath(contact, "thumbnails"), null, null, null, null);
			if (rows != null) {
				// A thumbnail counts only when the first row has non-null thumb_data.
				if (rows.moveToFirst() && rows.getBlob(rows.getColumnIndex("thumb_data")) != null) {
					values.put(ContactColumns.THUMBNAIL, username);
				}
				rows.close();
			}
			rows = context.getContentResolver().query(Uri.withAppendedPath(contact, "phones"), null, null, null, null);
			if (rows != null) {
				while (rows.moveToNext()) {
					// PhoneType turns the directory kinds "1" to "3" into Android phone types.
					putNumber(values, PhoneType.getSmartPhoneType(rows.getString(rows.getColumnIndex("content_type"))),
							rows.getString(rows.getColumnIndex("data")));
				}
				rows.close();
			}
			rows = context.getContentResolver().query(Uri.withAppendedPath(contact, "emails"), null, null, null, null);
			if (rows != null) {
				while (rows.moveToNext()) {
					putEmail(values, rows.getString(rows.getColumnIndex("data")));
				}
				rows.close();
			}
			rows = context.getContentResolver().query(Uri.withAppendedPath(contact, "groups"), null, null, null, null);
			if (rows != null) {
				if (rows.moveToFirst()) {
					// Only the first group row is used, and its second column is taken as the
					// group name.
					values.put(ContactColumns.GROUP_NAME, rows.getString(1));
				}
				rows.close();
			}
			insert(values);
		}
		c.close();
	}
}
