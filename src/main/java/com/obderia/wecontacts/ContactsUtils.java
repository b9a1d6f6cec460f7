/*
 * Static helpers over content queries: id lookups between contacts and raw contacts, row counts, a
 * text dump of a desk-phone contact, phone-number lists from three stores, and starting a call
 * either on the phone or through the desk phone. Every query closes its own cursor before
 * returning. A null cursor gives the empty result (-1, 0, "" or an empty list) rather than an
 * error.
 */
package com.obderia.wecontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obderia.netservice.dto.control.CtrlClickToDial;
import com.obderia.wecontacts.providers.WePhoneContract;

import java.util.ArrayList;

public class ContactsUtils {

	/** The first raw contact of the contact, or -1. */
	public static long queryForRawContactId(ContentResolver cr, long contactId, Uri rawContactsUri) {
		return queryForLong(cr, rawContactsUri, "_id", "contact_id=?", contactId);
	}

	/** The contact the raw contact belongs to, or -1. */
	public static long queryForContactId(ContentResolver cr, long rawContactId, Uri rawContactsUri) {
		return queryForLong(cr, rawContactsUri, "contact_id", "_id=?", rawContactId);
	}

	/**
	 * Reads the column of the first matching row only, so with several matches the provider's
	 * order decides which value comes back.
	 */
	private static long queryForLong(ContentResolver cr, Uri uri, String column, String selection, long arg) {
		// -1 stays when the cursor is null or has no rows.
		long value = -1;
		Cursor c = cr.query(uri, new String[] { column }, selection, new String[] { String.valueOf(arg) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getLong(0);
			}
			c.close();
		}
		return value;
	}

	/** The number of rows the uri holds; 0 if it can't be read. */
	public static int getCount(Context context, Uri uri) {
		int count = 0;
		Cursor c = context.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/**
	 * The desk-phone contact as an Entity text dump: a first line with the raw contact's values
	 * (_id among them), then one line per data row with its mimetype. ContactItem reads this
	 * form. "" if there is no such contact.
	 */
	public static String getWeContactData(Context context, long contactId) {
		String dump = "";
		// A null projection asks for every column, which the entity iterator needs to rebuild the
		// raw contact and its data rows.
		Cursor c = context.getContentResolver().query(WePhoneContract.RawContactsEntity.CONTENT_URI, null,
				"contact_id=?", new String[] { String.valueOf(contactId) }, null);
		if (c == null) {
			return dump;
		}
		// The iterator groups consecutive rows by raw contact, so with several raw contacts only
		// the first one becomes the dump.
		EntityIterator iterator = WePhoneContract.RawContacts.newEntityIterator(c);
		try {
			if (iterator.hasNext()) {
				dump = iterator.next().toString();
			}
		} finally {
			// The iterator holds the cursor, and closing it in finally releases the cursor even
			// when next() throws.
			iterator.close();
		}
		return dump;
	}

	private static ArrayList<String> queryNumbers(Context context, Uri uri, String column, String selection,
			String[] args) {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(uri, new String[] { column }, selection, args, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Rows whose value is null are skipped, so the list holds only real numbers and
				// may be empty.
				if (c.getString(0) != null) {
					numbers.add(c.getString(0));
				}
			}
			c.close();
		}
		return numbers;
	}

	/** Phone numbers of a desk-phone raw contact. */
	public static ArrayList<String> getWePhoneNumbers(Context context, long rawContactId) {
		// data1 is the number column of a phone row.
		return queryNumbers(context, WePhoneContract.Data.CONTENT_URI, "data1", "raw_contact_id=? AND mimetype=?",
				new String[] { String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
	}

	/** Phone numbers of one of the phone's raw contacts. */
	public static ArrayList<String> getPhoneNumbers(Context context, long rawContactId) {
		return queryNumbers(context, ContactsContract.Data.CONTENT_URI, "data1", "raw_contact_id=? AND mimetype=?",
				new String[] { String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
	}

	/** Phone numbers of a contact of the other app's directory provider. */
	public static ArrayList<String> getWeWorkNumbers(Context context, String username) {
		// The username goes into the path as given, and the result column here is data, not data1.
		return queryNumbers(context, Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/phones"),
				"data", null, null);
	}

	/**
	 * Calls on the phone itself (phoneCall), or has the desk phone dial: the tag is then
	 * "number@trunk[@callId]" and id, when 0 or more, names the call-log row dialled from.
	 */
	public static void initiateCall(Context context, String tag, boolean phoneCall, long id) {
		// Example: "1001@2@77" splits to ["1001", "2", "77"], and a tag with no '@' gives a
		// one-element array holding the whole tag.
		String[] parts = tag.split("@");
		if (phoneCall) {
			// A call on the phone uses only the number, so trunk and id are ignored.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", parts[0], null));
			// Needed because the context may be a service or the application rather than an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			CtrlClickToDial dial = new CtrlClickToDial();
			dial.setCallNumber(parts[0]);
			// Without a second field the dial message goes out with no trunk id set.
			if (parts.length > 1) {
				dial.setTrunkId(parts[1]);
			}
			dial.setUniqueId(id);
			Intent intent = new Intent();
			// The dial reaches the desk phone as an XML message handed to the socket service under
			// the "message" extra.
			intent.setClassName(context, "com.obderia.netservice.SocketService");
			intent.putExtra("message", dial.getXMLMessage());
			context.startService(intent);
		}
	}

	/** The call id, the third field of "number@trunk@callId", or "". */
	public static String extractIdOnly(String tag) {
		String[] parts = tag.split("@");
		// Example: "1001@2@77" gives "77", while "1001@2" gives "".
		return parts.length > 2 ? parts[2] : "";
	}
}
