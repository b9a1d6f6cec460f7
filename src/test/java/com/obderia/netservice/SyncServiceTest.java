package com.obderia.netservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.obderia.common.PreferencesManager;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.DeskPhoneData;
import com.obderia.stubs.WeClientProvider;
import com.obderia.wecontacts.ContactsUtils;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.util.CheckWeWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync jobs, run by SyncService as the screens start it, against the desk-phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	private Application app;
	private DeskPhone phone;
	/**
	 * Filled by the receiver on the main looper. run clears it before each job, so a broadcast
	 * left over from an earlier job cannot end the next wait.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// PreferencesManager is initialized with the application before any value is written
		// through it.
		PreferencesManager.initialize(app);
		PreferencesManager.setPrefValue("host_ip", DeskPhone.HOST);
		phone = DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncService.SYNC);
		filter.addAction(SyncService.SYNC_COMPLETE);
		filter.addAction(SyncService.UPLOAD_CONTACT_SYNC);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** Starts the service with the intent's extras and waits for the broadcast that ends the job. */
	private Intent run(Intent intent, String action) throws InterruptedException {
		broadcasts.clear();
		// Each job gets a new service instance built with this intent, so startCommand delivers
		// exactly these extras and no service fields carry over between runs.
		Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
		// Idles the main looper every 20 ms for up to 20 s. The matching intent stays in the list;
		// the next run clears it.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i : broadcasts) {
				if (i.getAction().equals(action)) {
					return i;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + action + " broadcast");
	}

	/**
	 * When cmd is null the "cmd" extra is left unset altogether, which is how a plain sync is
	 * sent.
	 */
	private static Intent sync(int type, String cmd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class);
		intent.putExtra("type", type);
		if (cmd != null) {
			intent.putExtra("cmd", cmd);
		}
		return intent;
	}

	/**
	 * Joins one column of every row with commas in the given sort order; no rows give "". For
	 * example, call ids sorted by "date DESC" give "103,102,101".
	 */
	private String column(Uri uri, String column, String order) {
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, null, null, order);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Counts Data rows of the photo mimetype whose data15 holds a value, that is, contacts whose
	 * picture has been stored.
	 */
	private int photos() {
		Cursor c = app.getContentResolver().query(WePhoneContract.Data.CONTENT_URI, new String[] { "_id" },
				"mimetype = ? AND data15 IS NOT NULL", new String[] { "vnd.android.cursor.item/photo" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Waits up to 5 s for the photo downloads that a sync starts on threads of their own. */
	private void awaitPhotos(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Stops as soon as the count is reached or 5 s pass. It never fails by itself; the callers
		// assert on photos() afterwards.
		while (photos() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Test
	public void firstSyncLandsCallsContactsGroupsAndPhotos() throws Exception {
		run(sync(SyncService.TYPE_FIRST_SYNC, null), SyncService.SYNC_COMPLETE);

		assertEquals("103,102,101", column(WePhoneCallLog.Calls.CONTENT_URI, "_id", "date DESC"));
		assertEquals("01011112222,2012,01033334444", column(WePhoneCallLog.Calls.CONTENT_URI, "number", "_id"));
		assertEquals("Alice Park,Bruno Diaz,Chloe Kim", column(WePhoneContract.Contacts.CONTENT_URI, "display_name", "_id"));
		assertEquals("1,2,3", column(WePhoneContract.Groups.CONTENT_URI, "_id", "_id"));
		// The group content URI with "2" appended lists that group's members: contacts 11 and 12.
		assertEquals("11,12", column(Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_GROUP_URI, "2"), "_id", "_id"));
		// A lookup by the number 2011 must resolve to Alice Park through the synced numbers.
		Cursor c = app.getContentResolver().query(Uri.withAppendedPath(WePhoneContract.PhoneLookup.CONTENT_FILTER_URI, "2011"),
				null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Alice Park", c.getString(c.getColumnIndex("display_name")));
		assertEquals(3, c.getInt(c.getColumnIndex("type")));
		c.close();
		awaitPhotos(2);
		assertEquals(2, photos());
	}

	@Test
	public void aContactTheDeskPhoneChangesKeepsItsStarAndPhoto() throws Exception {
		run(sync(SyncService.TYPE_FIRST_SYNC, null), SyncService.SYNC_COMPLETE);
		awaitPhotos(2);
		ContentValues star = new ContentValues();
		star.put("starred", 1);
		app.getContentResolver().update(Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_URI, "11"), star, null, null);

		phone.renameContact(11, "Alice Park-Lee");
		run(sync(SyncService.TYPE_CONTACTS, null), SyncService.SYNC);
		assertEquals("Alice Park-Lee,Bruno Diaz,Chloe Kim", column(WePhoneContract.Contacts.CONTENT_URI, "display_name", "_id"));
		// Ordered by _id, only contact 11 keeps starred = 1.
		assertEquals("1,0,0", column(WePhoneContract.Contacts.CONTENT_URI, "starred", "_id"));
		assertEquals(2, photos());
	}

	@Test
	public void deletesGoToTheDeskPhoneFirstAndReSyncReplacesTheCalls() throws Exception {
		run(sync(SyncService.TYPE_CALL_HISTORY, null), SyncService.SYNC);

		// as the call list's delete sends it: only what the desk phone confirms comes back true
		Intent delete = sync(SyncService.TYPE_CALL_HISTORY, "Delete");
		delete.putExtra("subtype", 0);
		delete.putExtra("delete", new String[] { "101", "999" });
		Intent done = run(delete, SyncService.SYNC);
		assertTrue(done.getBooleanExtra("delete", false));
		assertArrayEquals(new boolean[] { true, false }, done.getBooleanArrayExtra("result"));
		assertFalse(phone.data.callLogs.containsKey(101L));

		// a call the desk phone drops goes at the next sync; a re-sync replaces the rest
		phone.removeCall(102);
		// Call 101 was deleted on the desk phone only, so it is still local. The plain sync drops
		// only 102, which the desk phone no longer lists.
		run(sync(SyncService.TYPE_CALL_HISTORY, null), SyncService.SYNC);
		assertEquals("101,103", column(WePhoneCallLog.Calls.CONTENT_URI, "_id", "_id"));
		run(sync(SyncService.TYPE_CALL_HISTORY, "Re-sync"), SyncService.SYNC);
		assertEquals("103", column(WePhoneCallLog.Calls.CONTENT_URI, "_id", "_id"));
	}

	@Test
	public void addedGroupAndContactComeBackUnderTheDeskPhonesIds() throws Exception {
		run(sync(SyncService.TYPE_FIRST_SYNC, null), SyncService.SYNC_COMPLETE);

		// as the group screen sends it: the title, then the members' dumps
		Intent group = sync(SyncService.TYPE_CONTACTS, "Add");
		group.putExtra("subtype", 1);
		// The first entry is the group's title line and the next is contact 13's dump from
		// ContactsUtils, so that contact joins the new group.
		group.putExtra("data", new String[] { "-1/Partners", ContactsUtils.getWeContactData(app, 13) });
		Intent done = run(group, SyncService.SYNC);
		assertTrue(done.getBooleanExtra("success", false));
		assertEquals(4, done.getLongArrayExtra("return")[0]);
		assertEquals("Partners", phone.data.groups.get(4L).name);
		assertEquals(Arrays.asList("4"), phone.data.contacts.get(13L).groups);

		// as the contact screen sends a phone contact: its Entity dump
		ContentValues raw = new ContentValues();
		raw.put("_id", 0);
		raw.putNull("account_name");
		Entity entity = new Entity(raw);
		ContentValues name = new ContentValues();
		name.put("mimetype", "vnd.android.cursor.item/name");
		name.put("data1", "Dana Yoon");
		name.put("is_super_primary", 0);
		entity.addSubValue(WePhoneContract.Data.CONTENT_URI, name);
		ContentValues number = new ContentValues();
		number.put("mimetype", "vnd.android.cursor.item/phone_v2");
		number.put("data1", "010-5555-1212");
		number.put("data2", 2);
		entity.addSubValue(WePhoneContract.Data.CONTENT_URI, number);
		Intent contact = sync(SyncService.TYPE_CONTACTS, "Add");
		contact.putExtra("subtype", 2);
		// The Entity's toString of the raw row and its name and phone Data rows is the whole
		// payload.
		contact.putExtra("data", new String[] { entity.toString() });
		done = run(contact, SyncService.SYNC);
		// Ids 11 to 13 are taken, so the new contact gets 14. Its number is stored without dashes
		// under the "mobile:" label.
		assertEquals(14, done.getLongArrayExtra("return")[0]);
		DeskPhoneData.Contact added = phone.data.contacts.get(14L);
		assertEquals("Dana Yoon", added.name);
		assertEquals(Arrays.asList("mobile:01055551212"), added.phones);
	}

	@Test
	public void uploadPostsTheOtherAppsContactsAsADatabase() throws Exception {
		// check stays false until WeClientProvider registers the other app's provider, and only
		// then turns true.
		assertFalse(CheckWeWork.check(app));
		WeClientProvider.register();
		assertTrue(CheckWeWork.check(app));
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync_type", false);

		Intent done = run(sync(SyncService.TYPE_UPLOAD_SYNC, null), SyncService.UPLOAD_CONTACT_SYNC);
		assertTrue(done.getBooleanExtra("upload", false));
		assertTrue(phone.dataRequests().contains("/Contacts/upload/wework "));
		// The upload leaves its SQLite file as temp.db in the app's database directory; it is
		// opened read-only so the rows can be checked in _id order.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("temp.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT username, name, telnum1_type, telnum1_val, telnum2_val, email1, group_name, thumnail "
				+ "FROM contact ORDER BY _id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("jlee|Jin Lee|2|01077778888|2031|jin.lee@example.com|Sales team|jlee", row(c));
		c.moveToNext();
		// A SQL NULL comes back from getString as null and is appended as the text "null"; Hana
		// Kang has no second number and no thumbnail.
		assertEquals("hkang|Hana Kang|3|2032|null|hana.kang@example.com|Support team|null", row(c));
		c.close();
		db.close();
	}

	/**
	 * Joins every column of the cursor's current row with "|"; the cursor must already be on a
	 * row.
	 */
	private static String row(Cursor c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.getColumnCount(); i++) {
			sb.append(i > 0 ? "|" : "").append(c.getString(i));
		}
		return sb.toString();
	}

	@Test
	public void limitsOf500ContactsAnd11GroupsHold() throws Exception {
		run(sync(SyncService.TYPE_FIRST_SYNC, null), SyncService.SYNC_COMPLETE);
		// Ids 4 to 11 add 8 local groups to the 3 synced ones, making 11.
		for (long id = 4; id <= 11; id++) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("title", "G" + id);
			app.getContentResolver().insert(WePhoneContract.Groups.CONTENT_URI, values);
		}
		for (long id = 1000; id < 1497; id++) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			app.getContentResolver().insert(WePhoneContract.RawContacts.CONTENT_URI, values);
		}
		phone.addContact(14, "Dana Yoon", "mobile:01055551212");
		DeskPhoneData.Group extra = new DeskPhoneData.Group();
		extra.id = 20;
		extra.name = "Extra";
		extra.bell = "";
		phone.data.groups.put(20L, extra);

		run(sync(SyncService.TYPE_CONTACTS, null), SyncService.SYNC);
		assertEquals(500, ContactsUtils.getCount(app, WePhoneContract.Contacts.CONTENT_URI));
		assertEquals(11, ContactsUtils.getCount(app, WePhoneContract.Groups.CONTENT_URI));

		// a twelfth group is not even sent
		Intent group = sync(SyncService.TYPE_CONTACTS, "Add");
		group.putExtra("subtype", 1);
		group.putExtra("data", new String[] { "-1/Partners" });
		assertEquals(-1, run(group, SyncService.SYNC).getLongArrayExtra("return")[0]);
		assertEquals(4, phone.data.groups.size());
	}
}
