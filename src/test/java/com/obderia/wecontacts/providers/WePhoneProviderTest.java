/*
 * Tests the app's content provider through the resolver alone, with no screens. addContact stores
 * a raw contact under the desk phone's id plus name, phone and group-membership data rows in one
 * batch, while addCall inserts one call row. Checked here: contact and group queries, and deletes
 * that take data rows and memberships along. Also checked: number lookup, merging with the phone's
 * own call log from PhoneCallLog, change notifications, and ContactsUtils reading a stored contact
 * back into a ContactItem.
 */
package com.obderia.wecontacts.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import com.obderia.netservice.dto.xml.ContactItem;
import com.obderia.wecontacts.ContactsUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WePhoneProviderTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Each test gets a new Robolectric application, so the store starts empty.
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A contact as SyncService stores it: the desk phone's id, a given name, phones and a group. */
	private void addContact(long id, String name, String group, String... phones) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact is inserted under the given id; the tests read it back as the contact's
		// _id.
		ops.add(ContentProviderOperation.newInsert(WePhoneContract.RawContacts.CONTENT_URI).withValue("_id", (int) id)
				.withValue("account_type", null).build());
		// Back reference 0 takes the id returned by the raw-contact insert, the first operation,
		// so every data row attaches to it.
		ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/name").withValue("data2", name).build());
		for (String phone : phones) {
			ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", phone).withValue("data2", 2).build());
		}
		ops.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/group_membership").withValue("data1", group).build());
		resolver.applyBatch("com.obderia.wecontacts", ops);
	}

	private void addCall(long id, String number, long date, int type) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("number", number);
		values.put("date", date);
		values.put("type", type);
		resolver.insert(WePhoneCallLog.Calls.CONTENT_URI, values);
	}

	@Test
	public void contactsKeepDeskPhoneIdsAndDeleteWithTheirData() throws Exception {
		ContentValues group = new ContentValues();
		group.put("_id", 7);
		group.put("title", "Team");
		// The returned URI ends in the given id, 7, rather than a generated one.
		assertEquals(7, Long.parseLong(resolver.insert(WePhoneContract.Groups.CONTENT_URI, group).getLastPathSegment()));
		addContact(42, "Ann", "7", "010-1234-5678");
		addContact(43, "Bob", "7");

		Cursor c = resolver.query(WePhoneContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", "has_phone_number" },
				null, null, "_id");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(42, c.getLong(0));
		assertEquals("Ann", c.getString(1));
		// Ann has a phone number, so has_phone_number is 1; Bob has none.
		assertEquals(1, c.getInt(2));
		c.close();
		assertEquals(42, ContactsUtils.queryForRawContactId(resolver, 42, WePhoneContract.RawContacts.CONTENT_URI));
		c = resolver.query(WePhoneContract.Groups.CONTENT_SUMMARY_URI, new String[] { "title", "summ_count" }, null, null, null);
		c.moveToFirst();
		assertEquals("Team", c.getString(0));
		// summ_count is 2 because both contacts are members of group 7.
		assertEquals(2, c.getInt(1));
		c.close();

		// the same desk-phone id again fails
		ContentValues again = new ContentValues();
		again.put("_id", 42);
		// Inserting a second raw contact with id 42 returns null rather than throwing.
		assertNull(resolver.insert(WePhoneContract.RawContacts.CONTENT_URI, again));

		// Deleting by contact URI removes one contact and all its data rows, leaving only 43.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_URI, "42"), null, null));
		assertEquals(1, ContactsUtils.getCount(RuntimeEnvironment.getApplication(), WePhoneContract.Contacts.CONTENT_URI));
		c = resolver.query(WePhoneContract.Data.CONTENT_URI, null, "raw_contact_id = ?", new String[] { "42" }, null);
		assertEquals(0, c.getCount());
		c.close();

		// a deleted group takes its memberships along
		assertEquals(1, resolver.delete(Uri.withAppendedPath(WePhoneContract.Groups.CONTENT_URI, "7"), null, null));
		c = resolver.query(Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_GROUP_URI, "7"), new String[] { "_id" }, null,
				null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void phoneLookupMatchesTheNumberWithoutSeparators() throws Exception {
		addContact(42, "Ann", "1", "010-1234-5678");
		addContact(43, "Bob", "1", "2001");

		// The digits-only query matches the stored number written with dashes, and the number
		// comes back as stored.
		Cursor c = resolver.query(Uri.withAppendedPath(WePhoneContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("01012345678")),
				new String[] { "_id", "display_name", "type", "label", "number", "photo_id" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(42, c.getLong(0));
		assertEquals("Ann", c.getString(1));
		assertEquals(2, c.getInt(2));
		assertEquals("010-1234-5678", c.getString(4));
		c.close();
		// "2002" finds nothing next to "2001": only a whole number matches.
		c = resolver.query(Uri.withAppendedPath(WePhoneContract.PhoneLookup.CONTENT_FILTER_URI, "2002"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/** The phone's own call log, as the platform provider would answer. */
	public static class PhoneCallLog extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.newRow().add("_id", 1).add("number", "3333").add("date", 2000).add("type", 2);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String locations(String deviceType, String selection) {
		// query_device_type picks the source: "0" merges both logs, "3" gives the app's own rows
		// and "1" only the phone's.
		Uri uri = WePhoneCallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("query_device_type", deviceType).build();
		Cursor c = resolver.query(uri, new String[] { "_id", "number", "date" }, selection, null, "date DESC");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// contact_location is not in the projection, yet the provider adds it: 3 for the app's
			// own rows, 1 for the phone's.
			sb.append(c.getString(1)).append('@').append(c.getString(c.getColumnIndex("contact_location"))).append(' ');
		}
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void callsMergeThePhonesOwnByDeviceTypeWhileTheCountHoldsOwnRows() {
		Robolectric.setupContentProvider(PhoneCallLog.class, CallLog.AUTHORITY);
		addCall(500, "1111", 1000, 1);
		addCall(501, "2222", 3000, 3);

		// Sorted date DESC across both logs: 3000, 2000, 1000.
		assertEquals("2222@3 3333@1 1111@3", locations("0", null));
		assertEquals("2222@3 1111@3", locations("3", null));
		assertEquals("3333@1", locations("1", null));
		// The selection applies to the merged result, so only the one type-3 call is left.
		assertEquals("2222@3", locations("0", "type=3"));
		// The count URI counts only the app's own rows: 2, without the phone's call.
		assertEquals(2, ContactsUtils.getCount(RuntimeEnvironment.getApplication(), WePhoneCallLog.Calls.CONTENT_COUNT_URI));

		// missed calls start unread
		ContentValues read = new ContentValues();
		read.put("new", "0");
		// Missed call 501 was inserted without "new", yet matches new=1, so missed calls are
		// stored as new by default.
		assertEquals(1, resolver.update(WePhoneCallLog.Calls.CONTENT_URI, read, "type=3 AND new=1", null));
	}

	@Test
	public void writesNotifyTheCallsAndContactsObservers() throws Exception {
		final ArrayList<String> changes = new ArrayList<String>();
		// Observers notify for descendants too; a null handler runs onChange straight from the
		// notify call.
		resolver.registerContentObserver(WePhoneCallLog.Calls.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes.add("calls");
			}
		});
		resolver.registerContentObserver(WePhoneContract.Contacts.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes.add("contacts");
			}
		});

		addCall(1, "1111", 1000, 1);
		// One call insert gives exactly one calls notification and none for contacts.
		assertEquals(Arrays.asList("calls"), changes);
		changes.clear();
		addContact(42, "Ann", "1");
		// Checked with contains, since the batch may notify contacts more than once.
		assertTrue(changes.contains("contacts"));
		assertFalse(changes.contains("calls"));
	}

	@Test
	public void contactDumpReadsBackAsTheSameContact() throws Exception {
		addContact(42, "Ann", "7", "010-1234-5678", "2001");

		// The dump string from getWeContactData is parsed back by ContactItem, and the phones come
		// back without dashes, each with a "/type" suffix.
		ContactItem item = new ContactItem(ContactsUtils.getWeContactData(RuntimeEnvironment.getApplication(), 42), 0);
		assertEquals(42, item.getLocURI());
		assertEquals("Ann", item.getName());
		assertEquals(Arrays.asList("01012345678/2", "2001/2"), item.getPhone());
		assertEquals(Arrays.asList("7"), item.getGroup());
		// An id with no stored contact gives an empty string.
		assertEquals("", ContactsUtils.getWeContactData(RuntimeEnvironment.getApplication(), 99));
	}
}
