/*
 * onCreate builds the tables from the DataTables column names and fills them from dataFile, which
 * is read only then, so it must be set before register. Each record line is split on "|", its
 * first field naming the table; a thumbnail line instead updates the contact it names. query and
 * delete map the URI through target, then where and args put "username = ?" with the username
 * ahead of the caller's own selection and arguments. For example, .../contacts/mina/phones with
 * selection "phone_type = ?" and ["1"] becomes "username = ? AND (phone_type = ?)" with ["mina",
 * "1"].
 */
package com.obderia.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sec.weclient.provider.ConstantValues;
import com.sec.weclient.provider.DataTables;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stands in for the other app's content provider, authority com.sec.weclient.provider (the WeWork
 * contacts): content://com.sec.weclient.provider/contacts, .../contacts/{username} and
 * .../contacts/{username}/{phones,departments,emails,groups,thumbnails}, with the columns of
 * DataTables, served from a small data file (stubs/resources/weclient-data.txt) held in an
 * in-memory database.
 *
 * <pre>
 * WeClientProvider.register();   // Robolectric.buildContentProvider(...).create(authority)
 * </pre>
 */
public class WeClientProvider extends ContentProvider {
	public static final File DEFAULT_DATA = new File("stubs/resources/weclient-data.txt");
	/** The file the next created provider reads. */
	public static File dataFile = DEFAULT_DATA;

	private SQLiteDatabase db;

	/** Creates the provider under its authority for the running Robolectric application. */
	public static WeClientProvider register() {
		return Robolectric.buildContentProvider(WeClientProvider.class).create(ConstantValues.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, " + DataTables.CONTACTS.USER_NAME + " TEXT, "
				+ DataTables.CONTACTS.DISPLAY_NAME + " TEXT, " + DataTables.CONTACTS.REAL_NAME + " TEXT, "
				+ DataTables.CONTACTS.POSITION + " TEXT, " + DataTables.CONTACTS.JOB_DESC + " TEXT, "
				+ DataTables.CONTACTS.GROUP_ID + " TEXT, " + DataTables.CONTACTS.IS_FAVORITE + " INTEGER, "
				+ DataTables.CONTACTS.PHONE_STATUS + " TEXT, " + DataTables.CONTACTS.RINGTONS + " TEXT, "
				+ DataTables.CONTACTS.PHOTO_URL + " TEXT, " + DataTables.CONTACTS.THUMBNAIL_URL + " TEXT, "
				+ DataTables.CONTACTS.IS_PHONE + " INTEGER, " + DataTables.CONTACTS.THUMB_DATA_URL + " TEXT, "
				+ DataTables.CONTACTS.THUMB_DATA_LONGBLOB + " BLOB)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, username TEXT, " + DataTables.PHONES.PHONE_TYPE
				+ " INTEGER, " + DataTables.PHONES.PHONE_NUMBER + " TEXT)");
		db.execSQL("CREATE TABLE departments (_id INTEGER PRIMARY KEY, username TEXT, "
				+ DataTables.DEPARTMENTS.DEPARTMENT_ID + " TEXT, " + DataTables.DEPARTMENTS.DEPARTMENT_NAME + " TEXT)");
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, username TEXT, " + DataTables.EMAILS.EMAIL_ADDRESS
				+ " TEXT)");
		db.execSQL("CREATE TABLE roster (_id INTEGER PRIMARY KEY, username TEXT, " + DataTables.GROUPS.GROUP_ID
				+ " TEXT, " + DataTables.GROUPS.GROUP_NAME + " TEXT)");
		try {
			load(Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + dataFile, e);
		}
		return true;
	}

	private void load(List<String> lines) {
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			ContentValues v = new ContentValues();
			String table;
			switch (f[0]) {
			case "contact":
				table = "contacts";
				v.put(DataTables.CONTACTS.USER_NAME, f[1]);
				v.put(DataTables.CONTACTS.DISPLAY_NAME, f[2]);
				v.put(DataTables.CONTACTS.REAL_NAME, f[3]);
				v.put(DataTables.CONTACTS.POSITION, f[4]);
				v.put(DataTables.CONTACTS.JOB_DESC, f[5]);
				v.put(DataTables.CONTACTS.GROUP_ID, f[6]);
				v.put(DataTables.CONTACTS.IS_FAVORITE, Integer.parseInt(f[7]));
				v.put(DataTables.CONTACTS.IS_PHONE, 1);
				break;
			case "phone":
				table = "phones";
				v.put("username", f[1]);
				v.put(DataTables.PHONES.PHONE_TYPE, Integer.parseInt(f[2]));
				v.put(DataTables.PHONES.PHONE_NUMBER, f[3]);
				break;
			case "department":
				table = "departments";
				v.put("username", f[1]);
				v.put(DataTables.DEPARTMENTS.DEPARTMENT_ID, f[2]);
				v.put(DataTables.DEPARTMENTS.DEPARTMENT_NAME, f[3]);
				break;
			case "email":
				table = "emails";
				v.put("username", f[1]);
				v.put(DataTables.EMAILS.EMAIL_ADDRESS, f[2]);
				break;
			case "group":
				table = "roster";
				v.put("username", f[1]);
				v.put(DataTables.GROUPS.GROUP_ID, f[2]);
				v.put(DataTables.GROUPS.GROUP_NAME, f[3]);
				break;
			case "thumbnail": {
				ContentValues t = new ContentValues();
				t.put(DataTables.THUMBNAILS.THUMB_DATA_BLOB, Base64.getDecoder().decode(f[2]));
				db.update("contacts", t, DataTables.CONTACTS.USER_NAME + " = ?", new String[] { f[1] });
				continue;
			}
			default:
				throw new IllegalArgumentException("unknown record: " + line);
			}
			db.insert(table, null, v);
		}
	}

	/** [table, username or null, default columns or null] for a URI of this provider. */
	private static String[] target(Uri uri) {
		List<String> s = uri.getPathSegments();
		if (s.isEmpty() || !s.get(0).equals(ConstantValues.CONTACTS_BASE_PATH) || s.size() > 3)
			throw new IllegalArgumentException("unknown URI " + uri);
		if (s.size() < 3)
			return new String[] { "contacts", s.size() == 2 ? s.get(1) : null, null };
		switch (s.get(2)) {
		case ConstantValues.PHONES_BASE_PATH:
			return new String[] { "phones", s.get(1), DataTables.PHONES.PHONE_TYPE + "," + DataTables.PHONES.PHONE_NUMBER };
		case ConstantValues.DEPARTMENTS_BASE_PATH:
			return new String[] { "departments", s.get(1),
					DataTables.DEPARTMENTS.DEPARTMENT_ID + "," + DataTables.DEPARTMENTS.DEPARTMENT_NAME };
		case ConstantValues.EMAILS_BASE_PATH:
			return new String[] { "emails", s.get(1), DataTables.EMAILS.EMAIL_ADDRESS };
		case ConstantValues.GROUPS_BASE_PATH:
			return new String[] { "roster", s.get(1), DataTables.GROUPS.GROUP_ID + "," + DataTables.GROUPS.GROUP_NAME };
		case ConstantValues.THUMBNAILS_BASE_PATH:
			return new String[] { "contacts", s.get(1), DataTables.THUMBNAILS.USER_NAME + ","
					+ DataTables.THUMBNAILS.THUMB_DATA_URL + "," + DataTables.THUMBNAILS.THUMB_DATA_BLOB };
		default:
			throw new IllegalArgumentException("unknown URI " + uri);
		}
	}

	private static String where(String user, String selection) {
		String byUser = user == null ? null : "username = ?";
		if (byUser == null)
			return selection;
		return selection == null || selection.isEmpty() ? byUser : byUser + " AND (" + selection + ")";
	}

	private static String[] args(String user, String[] selectionArgs) {
		if (user == null)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] a = new String[n + 1];
		a[0] = user;
		if (n > 0)
			System.arraycopy(selectionArgs, 0, a, 1, n);
		return a;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		String[] columns = projection != null ? projection : t[2] != null ? t[2].split(",") : null;
		return db.query(t[0], columns, where(t[1], selection), args(t[1], selectionArgs), null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		return db.delete(t[0], where(t[1], selection), args(t[1], selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + ConstantValues.AUTHORITY + "." + target(uri)[0];
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the other app's contacts are read-only here");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the other app's contacts are read-only here");
	}
}
