/*
 * Serves the store from one SQLite database: tables for raw contacts, data rows, groups, the desk
 * phone's calls and a copy of the phone's calls, plus views that rebuild the platform's contact
 * columns from them. Each request first maps its uri to a match code, and item uris get "_id = ?"
 * put before the caller's selection. Reads go to the views and writes to the tables, and each
 * write notifies either the calls uri or the contacts uri. Queries for the phone's own contacts or
 * groups are passed to the platform contacts provider, and call queries refresh the phone-call
 * copy before reading.
 */
package com.obderia.wecontacts.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * The app's store of the desk phone's contacts, groups and call history (authority
 * com.obderia.wecontacts), filled by SyncService under the desk phone's own ids. One raw contact
 * makes one contact under the same _id. A query with query_device_type=1 reads the phone's own
 * contacts, groups or calls instead; for calls, 0 merges the phone's calls ("contact_location"
 * "1") with the desk phone's ("3").
 */
public class WePhoneProvider extends ContentProvider {
	private static final String TAG = "WePhoneProvider";

	/**
	 * Mimetypes the views filter on, equal to the platform's StructuredName, Phone, Photo and
	 * GroupMembership item types.
	 */
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";
	private static final String GROUP_MEMBERSHIP = "vnd.android.cursor.item/group_membership";

	private static final int CONTACTS = 1;
	private static final int CONTACTS_ID = 2;
	private static final int CONTACTS_ID_DATA = 3;
	private static final int CONTACTS_LOOKUP = 4;
	private static final int CONTACTS_LOOKUP_ID = 5;
	private static final int CONTACTS_GROUP = 6;
	private static final int RAW_CONTACTS = 7;
	private static final int RAW_CONTACTS_ID = 8;
	private static final int ENTITIES = 9;
	private static final int DATA = 10;
	private static final int DATA_ID = 11;
	private static final int GROUPS = 12;
	private static final int GROUPS_ID = 13;
	private static final int GROUPS_SUMMARY = 14;
	private static final int PHONE_LOOKUP = 15;
	private static final int CALLS = 16;
	private static final int CALLS_ID = 17;
	private static final int CALLS_COUNT = 18;

	/**
	 * NO_MATCH is -1, the code table() reports for an unknown uri.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String a = "com.obderia.wecontacts";
		MATCHER.addURI(a, "contacts", CONTACTS);
		// "#" matches digits only, so the lookup and group paths are never taken as an id.
		MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(a, "contacts/#/data", CONTACTS_ID_DATA);
		// A lookup key alone is enough, because isItem uses the last segment and the key equals
		// the _id.
		MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
		MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
		MATCHER.addURI(a, "contacts/group/*", CONTACTS_GROUP);
		MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
		MATCHER.addURI(a, "raw_contact_entities", ENTITIES);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups/#", GROUPS_ID);
		MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI(a, "calls", CALLS);
		// "count" is not numeric, so it never matches calls/#.
		MATCHER.addURI(a, "calls/count", CALLS_COUNT);
		MATCHER.addURI(a, "calls/#", CALLS_ID);
	}

	/**
	 * Shared by both call tables and by the copy from the platform call log, so the two sides of
	 * the union line up column for column.
	 */
	private static final String CALL_COLUMNS = "_id, number, voicemail_uri, date, duration, type, name, numbertype, numberlabel, new";

	/**
	 * data15 alone is a BLOB and holds the photo bytes.
	 */
	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, "
			+ "data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, "
			+ "data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "wephone.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id has no AUTOINCREMENT, so inserted rows keep the desk phone's ids, and rows
			// marked deleted stay out of view_contacts.
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, "
					+ "starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0, "
					+ "deleted INTEGER NOT NULL DEFAULT 0)");
			// Data rows get their own ids, raw_contact_id ties each one to its raw contact, and
			// delete removes them together.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, "
					+ "mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, "
					+ "is_super_primary INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")");
			// Groups also keep the id they are inserted with.
			db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, "
					+ "deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 0)");
			String calls = " (_id INTEGER PRIMARY KEY, number TEXT, voicemail_uri TEXT, date INTEGER, "
					+ "duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, "
					+ "new INTEGER NOT NULL DEFAULT 1)";
			// new defaults to 1 for calls inserted without it.
			db.execSQL("CREATE TABLE calls" + calls);
			// the phone's own calls, copied here for a merged query
			db.execSQL("CREATE TABLE phone_calls" + calls);

			// contact_id mirrors _id, since each raw contact is its own contact.
			db.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id FROM raw_contacts");
			// The display name is the first name row's data1 or, when that is empty, prefix, a
			// space, then family, middle, given and suffix run together and trimmed. Example:
			// data3 "Ba" and data2 "Do" with the rest null give " BaDo", trimmed to "BaDo".
			// display_name_source is 40 (structured name) when a name exists, else 0. photo_id is
			// the first photo row's _id, and has_phone_number is 1 when any phone row exists.
			db.execSQL("CREATE VIEW view_contacts AS SELECT _id, _id AS name_raw_contact_id, CAST(_id AS TEXT) AS lookup, "
					+ "display_name, display_name AS display_name_alt, display_name AS sort_key, "
					+ "display_name AS sort_key_alt, CASE WHEN display_name IS NULL THEN 0 ELSE 40 END AS display_name_source, "
					+ "starred, times_contacted, 0 AS contact_presence, photo_id, NULL AS phonetic_name, "
					+ "has_phone_number, 1 AS in_visible_group FROM (SELECT r._id AS _id, r.starred AS starred, "
					+ "r.times_contacted AS times_contacted, (SELECT COALESCE(NULLIF(n.data1, ''), TRIM(IFNULL(n.data4, '') "
					+ "|| ' ' || IFNULL(n.data3, '') || IFNULL(n.data5, '') || IFNULL(n.data2, '') || IFNULL(n.data6, ''))) "
					+ "FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "' LIMIT 1) AS display_name, "
					+ "(SELECT p._id FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHOTO + "' LIMIT 1) AS photo_id, "
					+ "EXISTS (SELECT 1 FROM data t WHERE t.raw_contact_id = r._id AND t.mimetype = '" + PHONE + "') "
					+ "AS has_phone_number FROM raw_contacts r WHERE r.deleted = 0)");
			// The inner join leaves out data rows of deleted raw contacts, since view_contacts
			// skips those.
			db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.name_raw_contact_id, "
					+ "c.display_name, c.display_name_source, c.lookup, c.starred, c.photo_id "
					+ "FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
			// The LEFT JOIN keeps a raw contact with no data as one row whose data columns are
			// null, and unlike view_contacts this view includes deleted raw contacts.
			db.execSQL("CREATE VIEW view_entities AS SELECT r._id AS _id, r._id AS contact_id, r.account_name, "
					+ "r.account_type, r.deleted, r.starred, d._id AS data_id, d.mimetype, d.is_primary, d.is_super_primary, "
					+ "d.data1, d.data2, d.data3, d.data4, d.data5, d.data6, d.data7, d.data8, d.data9, d.data10, d.data11, "
					+ "d.data12, d.data13, d.data14, d.data15, d.data_sync1, d.data_sync2, d.data_sync3, d.data_sync4 "
					+ "FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
			// A membership row's data1 holds the group id as text, hence the CAST. Example: group
			// 5 counts rows whose data1 is "5".
			db.execSQL("CREATE VIEW view_groups_summary AS SELECT g.*, (SELECT COUNT(*) FROM data m "
					+ "WHERE m.mimetype = '" + GROUP_MEMBERSHIP + "' AND m.data1 = CAST(g._id AS TEXT)) AS summ_count FROM groups g");
			// One row per phone number, carrying the contact's _id, with type and label taken from
			// data2 and data3.
			db.execSQL("CREATE VIEW view_phone_lookup AS SELECT c._id AS _id, c.display_name, d.data2 AS type, "
					+ "d.data3 AS label, d.data1 AS number, c.photo_id, c.lookup FROM data d "
					+ "JOIN view_contacts c ON c._id = d.raw_contact_id WHERE d.mimetype = '" + PHONE + "'");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		// The database itself is opened on the first getReadableDatabase or getWritableDatabase
		// call.
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** "clause AND (selection)", so the clause's own ? comes before the selection's. */
	private static String where(String clause, String selection) {
		// Parentheses keep an OR in the caller's selection from escaping the clause. Example: "a=?
		// OR b=?" becomes "_id = ? AND (a=? OR b=?)".
		return selection == null || selection.length() == 0 ? clause : clause + " AND (" + selection + ")";
	}

	private static String[] args(String value, String[] selectionArgs) {
		// Puts value first to match where(). Example: args("7", {"x", "y"}) gives {"7", "x", "y"},
		// and null selectionArgs give {"7"}.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = value;
		for (int i = 0; i < n; i++) {
			all[i + 1] = selectionArgs[i];
		}
		return all;
	}

	/** The table a write to the uri goes to. */
	private static String table(int match) {
		// Contact uris write to raw_contacts, the table behind view_contacts, and codes with no
		// table here, such as the views and lookups, throw.
		switch (match) {
		case CONTACTS:
		case CONTACTS_ID:
		case CONTACTS_LOOKUP:
		case CONTACTS_LOOKUP_ID:
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID:
			return "raw_contacts";
		case DATA:
		case DATA_ID:
			return "data";
		case GROUPS:
		case GROUPS_ID:
			return "groups";
		case CALLS:
		case CALLS_ID:
			return "calls";
		default:
			throw new IllegalArgumentException("Unknown URI " + match);
		}
	}

	/** Uris that end in one row's _id (a lookup key is the _id as text). */
	private static boolean isItem(int match) {
		// Each of these codes ends in a row's id, and CONTACTS_LOOKUP ends in the key, which is
		// that id as text.
		return match == CONTACTS_ID || match == CONTACTS_LOOKUP || match == CONTACTS_LOOKUP_ID || match == RAW_CONTACTS_ID
				|| match == DATA_ID || match == GROUPS_ID || match == CALLS_ID;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Null when absent, which keeps contacts and groups queries on the local tables.
		String device = uri.getQueryParameter("query_device_type");
		int match = MATCHER.match(uri);
		// Example: contacts/42 with selection "starred=1" becomes "_id = ? AND (starred=1)" with
		// args {"42"}.
		if (isItem(match)) {
			selection = where("_id = ?", selection);
			selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
		}
		String table;
		switch (match) {
		case CONTACTS:
			// Type "1" hands the whole query to the platform's contacts provider, so its
			// projection and selection must be valid there.
			if ("1".equals(device)) {
				return getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
						selection, selectionArgs, sortOrder);
			}
			// fall through
		case CONTACTS_ID:
		case CONTACTS_LOOKUP:
		case CONTACTS_LOOKUP_ID:
			table = "view_contacts";
			break;
		case CONTACTS_ID_DATA:
			table = "view_data";
			// The id is segment 1 of contacts/<id>/data, and it matches raw_contact_id because the
			// ids are shared.
			selection = where("raw_contact_id = ?", selection);
			selectionArgs = args(uri.getPathSegments().get(1), selectionArgs);
			break;
		case CONTACTS_GROUP:
			table = "view_contacts";
			// Example: contacts/group/5 keeps the contacts that have a membership row whose data1
			// is "5".
			selection = where("_id IN (SELECT raw_contact_id FROM data WHERE mimetype = '" + GROUP_MEMBERSHIP
					+ "' AND data1 = ?)", selection);
			selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
			break;
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID:
			table = "view_raw_contacts";
			break;
		case ENTITIES:
			table = "view_entities";
			// The entity iterator needs each raw contact's rows together, with its data in order.
			if (sortOrder == null) {
				sortOrder = "_id, data_id";
			}
			break;
		case DATA:
		case DATA_ID:
			table = "view_data";
			break;
		case GROUPS:
		case GROUPS_ID:
			table = "groups";
			break;
		case GROUPS_SUMMARY:
			// Same delegation as for contacts, to the platform's groups summary.
			if ("1".equals(device)) {
				return getContext().getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection,
						selection, selectionArgs, sortOrder);
			}
			table = "view_groups_summary";
			break;
		case PHONE_LOOKUP:
			table = "view_phone_lookup";
			// Both sides drop separators: stored numbers lose dashes and spaces, and the looked-up
			// number loses what stripSeparators removes. Example: a stored "555-0100" matches a
			// lookup of "555 0100".
			selection = where("REPLACE(REPLACE(number, '-', ''), ' ', '') = ?", selection);
			selectionArgs = args(PhoneNumberUtils.stripSeparators(uri.getLastPathSegment()), selectionArgs);
			break;
		case CALLS:
		case CALLS_ID:
			return queryCalls(device, projection, selection, selectionArgs, sortOrder);
		case CALLS_COUNT:
			// Passing "3" keeps the phone's call log out and skips its copy.
			return queryCalls("3", projection, selection, selectionArgs, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		Cursor c = qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// All non-call reads watch the contacts uri, which notifyChange sends for every non-call
		// write, groups and data included.
		c.setNotificationUri(getContext().getContentResolver(), WePhoneContract.Contacts.CONTENT_URI);
		return c;
	}

	/**
	 * The desk phone's calls carry contact_location "3", the phone's own "1"; the column is added
	 * when the projection leaves it out, since the call list reads it from every row.
	 */
	private synchronized Cursor queryCalls(String device, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Example: "0" makes phone and own both true, a UNION ALL of both tables. "1" reads only
		// phone_calls, and null or "3" reads only calls and skips the copy.
		boolean phone = "0".equals(device) || "1".equals(device);
		boolean own = !"1".equals(device);
		// Writable because the copy rewrites phone_calls, and synchronized keeps one caller's
		// empty-and-refill from running under another caller's read.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (phone) {
			// Redone on every such query, so phone calls made since the last query show up.
			copyPhoneCalls(db);
		}
		// The table is a subquery, so the caller's selection and sort apply to the merged rows.
		String table = "(" + (own ? "SELECT " + CALL_COLUMNS + ", '3' AS contact_location FROM calls" : "")
				+ (own && phone ? " UNION ALL " : "")
				+ (phone ? "SELECT " + CALL_COLUMNS + ", '1' AS contact_location FROM phone_calls" : "") + ")";
		// A null projection selects every column, contact_location included.
		if (projection != null && !java.util.Arrays.asList(projection).contains("contact_location")) {
			String[] all = java.util.Arrays.copyOf(projection, projection.length + 1);
			all[projection.length] = "contact_location";
			projection = all;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), WePhoneCallLog.Calls.CONTENT_URI);
		return c;
	}

	private void copyPhoneCalls(SQLiteDatabase db) {
		// Emptied first, so a failed or denied read of the platform log leaves no phone calls
		// rather than stale ones.
		db.delete("phone_calls", null, null);
		Cursor c = null;
		try {
			// Asks for the same column names as the local table, so each value can be put under
			// its own name.
			c = getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS.split(", "), null, null,
					null);
		} catch (SecurityException e) {
			Log.w(TAG, "no access to the phone's call log");
		}
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (!c.isNull(i)) {
						// Null columns are left out, so the table defaults apply, such as new
						// becoming 1.
						values.put(c.getColumnName(i), c.getString(i));
					}
				}
				db.insert("phone_calls", null, values);
			}
		} finally {
			c.close();
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Composed only when data1 is null or empty.
		if (NAME.equals(values.getAsString("mimetype")) && TextUtils.isEmpty(values.getAsString("data1"))) {
			// a name row given in parts gets its display name, as the view of contacts composes it
			values.put("data1", (nonNull(values.getAsString("data4")) + " " + nonNull(values.getAsString("data3"))
					+ nonNull(values.getAsString("data5")) + nonNull(values.getAsString("data2"))
					+ nonNull(values.getAsString("data6"))).trim());
		}
		// an _id given in values (the desk phone's id) is kept; a taken one fails the insert
		long id = helper.getWritableDatabase().insert(table(MATCHER.match(uri)), null, values);
		// SQLiteDatabase.insert returns -1 when the row can't be written, and the caller then gets
		// null.
		if (id < 0) {
			return null;
		}
		// Example: an insert through the data uri that gets id 12 returns data/12.
		Uri inserted = ContentUris.withAppendedId(uri, id);
		notifyChange(inserted);
		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int match = MATCHER.match(uri);
		// Throws before anything is deleted when the uri has no table.
		String table = table(match);
		if (isItem(match)) {
			selection = where("_id = ?", selection);
			selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
		}
		// With no selection every row goes, since "1" is a WHERE clause true for every row.
		String rows = selection == null || selection.length() == 0 ? "1" : selection;
		int count;
		db.beginTransaction();
		try {
			// a contact's data rows, and the memberships of a group, go with it
			if (table.equals("raw_contacts")) {
				// The subquery reuses the raw-contact selection and its args, so exactly the data
				// rows of the contacts about to go are removed first.
				db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + rows + ")", selectionArgs);
			} else if (table.equals("groups")) {
				// mimetype = ? comes first in this clause, so its value goes before the caller's
				// args.
				db.delete("data", "mimetype = ? AND data1 IN (SELECT CAST(_id AS TEXT) FROM groups WHERE " + rows + ")",
						args(GROUP_MEMBERSHIP, selectionArgs));
			}
			// Runs after the dependent rows, and the transaction undoes both deletes if either
			// fails.
			count = db.delete(table, rows, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Nothing deleted means no notification.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** A batch is applied whole or not at all: an update's delete comes back when its inserts fail. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The helper returns the same database object that the operations write through, so their
		// statements join this transaction. An operation that throws skips
		// setTransactionSuccessful, and endTransaction then rolls the whole batch back.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Like delete, update ignores query_device_type and always writes the local tables.
		int match = MATCHER.match(uri);
		if (isItem(match)) {
			selection = where("_id = ?", selection);
			selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
		}
		// Example: groups/5 with a new title updates only row 5.
		int count = helper.getWritableDatabase().update(table(match), values, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** A write to the calls tells the calls' observers; any other, the contacts'. */
	private void notifyChange(Uri uri) {
		// The first path segment decides which uri is notified. Example: calls/9 notifies the
		// calls uri, and data/12 the contacts uri.
		getContext().getContentResolver().notifyChange(uri.getPathSegments().get(0).equals("calls")
				? WePhoneCallLog.Calls.CONTENT_URI : WePhoneContract.Contacts.CONTENT_URI, null);
	}
}
