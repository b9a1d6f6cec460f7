/*
 * Drives the contacts screens end to end on a DeskPhoneSession, whose first sync fills the app's
 * store with the desk phone's contacts 11, 12 and 13 and its groups before each test. Helpers open
 * a contact the way the list or an outside caller would. Others read a contact's section rows and
 * header texts, fire menu items through the activity's own click listener, and edit fields or pick
 * group members. After any write, the tests wait for the app's "sync" broadcast, then check both
 * the DeskPhone data and the content provider. A new session per test, closed in tearDown, keeps
 * the host and the desk phone from carrying over between tests.
 */
package com.obderia.wecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obderia.netservice.SyncService;
import com.obderia.stubs.DeskPhoneData;
import com.obderia.stubs.WeClientProvider;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.ui.ViewContactPhotoActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the desk phone's contacts (11 Alice Park, 12 Bruno Diaz, 13 Chloe Kim) and groups as the sync stored them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {
	/**
	 * Rebuilt for every test, so each test starts from a newly synced store and a new DeskPhone.
	 */
	private DeskPhoneSession session;

	@Before
	public void setUp() throws Exception {
		// The constructor runs a first sync and blocks until SYNC_COMPLETE arrives, so the
		// contacts and groups are already stored when a test begins.
		session = new DeskPhoneSession();
	}

	@After
	public void tearDown() {
		// JUnit makes a new instance per test, so session is still null when the constructor threw
		// in setUp; the check stops tearDown from replacing that failure with a
		// NullPointerException.
		if (session != null) {
			session.close();
		}
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads one column of the first matching row straight from the provider and returns null when
	 * nothing matches; the delete test relies on that null to show a row is gone.
	 */
	private String storeValue(Uri uri, String column, String selection) {
		Cursor c = session.app.getContentResolver().query(uri, new String[] { column }, selection, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** The contact screen of a desk-phone contact, as the contacts list opens it. */
	private ViewContactActivity openContact(final String name) throws Exception {
		// Starts the list through its action, so the cast also proves the action resolves to
		// ContactsListActivity.
		final ContactsListActivity list = (ContactsListActivity) session.host.start(new Intent("com.obderia.action.CONTACTS_LIST_DEFAULT"));
		ListView rows = list.getListView();
		// Compares column 1 of every row's cursor with the name; if the name appears twice, the
		// last matching row wins.
		int position = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Cursor) rows.getAdapter().getItem(i)).getString(1).equals(name)) {
				position = i;
			}
		}
		// Clicks with the adapter's own item id, as a real tap would, then runs the host so the
		// started activity reaches the top.
		rows.performItemClick(null, position, rows.getAdapter().getItemId(position));
		session.host.run(100);
		final ViewContactActivity contact = (ViewContactActivity) session.host.top();
		// The sections list fills asynchronously; waiting for a non-empty adapter keeps sectionRow
		// from reading an empty one.
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				ListView sections = (ListView) contact.findViewById(R.id.contactListView);
				return sections.getAdapter() != null && sections.getAdapter().getCount() > 0;
			}
		});
		return contact;
	}

	/** The contact screen of a contact of the other app's directory, as a caller opens it. */
	private ViewContactActivity openDirectoryContact(String username) throws Exception {
		// Device type "2" plus a username opens the screen for a contact of the other app's
		// directory rather than a stored one; an adapter being present is all this wait needs.
		final ViewContactActivity contact = (ViewContactActivity) session.host.start(new Intent(session.app, ViewContactActivity.class)
				.putExtra("extra_device_type", "2").putExtra("username", username));
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) contact.findViewById(R.id.contactListView)).getAdapter() != null;
			}
		});
		return contact;
	}

	private String sectionRow(ViewContactActivity contact, int position) {
		ListView sections = (ListView) contact.findViewById(R.id.contactListView);
		// Binds a new row with a null convertView, so the text comes from the adapter's current
		// data rather than from rows already laid out; the result is "label data", such as "Work
		// 2011".
		View row = sections.getAdapter().getView(position, null, sections);
		return ((TextView) row.findViewById(R.id.label)).getText() + " " + ((TextView) row.findViewById(R.id.data)).getText();
	}

	/**
	 * Only the tag carries the menu item here, as its string resource id; the activity must
	 * implement View.OnClickListener or the cast throws ClassCastException.
	 */
	private void menu(Activity activity, int item) {
		LinearLayout row = new LinearLayout(activity);
		row.setTag(item);
		((View.OnClickListener) activity).onClick(row);
	}

	/** Edits one field of the contact from its menu and saves; returns what the field showed. */
	private String edit(ViewContactActivity contact, int field, String value) throws Exception {
		// Opening the edit screen from the menu needs a host run before it is on top.
		menu(contact, R.string.edit_string);
		session.host.run(100);
		Activity edit = session.host.top();
		// Captured before the overwrite so callers can check what the edit screen was filled with.
		String shown = text(edit, field);
		((EditText) edit.findViewById(field)).setText(value);
		edit.findViewById(R.id.action_ok_add).performClick();
		// The save counts as done only once the app broadcasts "sync"; awaitBroadcast also drops
		// every broadcast recorded earlier.
		session.awaitBroadcast("sync");
		return shown;
	}

	/** Picks these rows in the member picker, which hands them back to the group screen. */
	private void pickMembers(GroupCreateActivity create, int... rows) throws Exception {
		// Rows are positions in the picker's list, each clicked once.
		create.findViewById(R.id.action_select_member).performClick();
		GroupMemberPickerActivity picker = session.awaitScreen(GroupMemberPickerActivity.class);
		ListView people = picker.getListView();
		for (int row : rows) {
			people.performItemClick(null, row, people.getAdapter().getItemId(row));
		}
		// the picker's result reaches the group screen
		picker.findViewById(R.id.action_ok_add).performClick();
		// Expects the group screen to hold exactly rows.length members, which holds only when it
		// held none before the pick.
		awaitMembers(create, rows.length);
	}

	/**
	 * Goes through session.await, so it fails with "timed out" if the count never matches within
	 * the session's limit.
	 */
	private void awaitMembers(final GroupCreateActivity create, final int count) throws Exception {
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return create.getListView().getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void theListOpensTheContactWithItsSections() throws Exception {
		ViewContactActivity contact = openContact("Alice Park");

		assertEquals("Alice Park", text(contact, R.id.contactName_TextView));
		assertEquals("Sales", text(contact, R.id.contactGroup_TextView));
		// Sections come in order: mobile number, work number, then email.
		assertEquals("Mobile 01011112222", sectionRow(contact, 0));
		assertEquals("Work 2011", sectionRow(contact, 1));
		// Only the end is checked, so the email row's label is left free.
		assertTrue(sectionRow(contact, 2).endsWith("alice@example.com"));

		// the photo from the desk phone opens large
		contact.findViewById(R.id.contactPhoto_ImageView).performClick();
		// The photo click starts a new activity, which needs a host run to reach the top.
		session.host.run(100);
		assertTrue(session.host.top() instanceof ViewContactPhotoActivity);
	}

	@Test
	public void aContactWithoutANumberShowsItsOtherData() throws Exception {
		// Adds contact 14, which has only an email and group 1, to the DeskPhone data; the second
		// first sync below copies it into the store.
		DeskPhoneData.Contact eve = new DeskPhoneData.Contact();
		eve.id = 14;
		eve.name = "Eve Lim";
		eve.groups.add("1");
		eve.emails.add("eve@example.com");
		session.phone.data.contacts.put(14L, eve);
		session.app.startService(new Intent(session.app, SyncService.class).putExtra("type", SyncService.TYPE_FIRST_SYNC));
		session.awaitBroadcast(SyncService.SYNC_COMPLETE);

		ViewContactActivity contact = openContact("Eve Lim");
		assertEquals("Eve Lim", text(contact, R.id.contactName_TextView));
		// One section only: with no number, just the email row is shown.
		assertEquals(1, ((ListView) contact.findViewById(R.id.contactListView)).getAdapter().getCount());
		assertTrue(sectionRow(contact, 0).endsWith("eve@example.com"));
	}

	@Test
	public void starToggles() throws Exception {
		ViewContactActivity contact = openContact("Bruno Diaz");
		// No host run follows the click, so the starred value must already be in the store when
		// the click returns.
		contact.findViewById(R.id.starredCheckBox).performClick();
		assertEquals("1", storeValue(WePhoneContract.Contacts.CONTENT_URI, "starred", "_id=12"));
		contact.findViewById(R.id.starredCheckBox).performClick();
		assertEquals("0", storeValue(WePhoneContract.Contacts.CONTENT_URI, "starred", "_id=12"));
	}

	@Test
	public void deleteGoesOnlyOnceTheDeskPhoneConfirms() throws Exception {
		ViewContactActivity contact = openContact("Chloe Kim");
		// The delete item opens a confirm dialog; its right button sends the delete.
		menu(contact, R.string.delete_string);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
		// Right after confirming, row 13 is still stored, because the store drops it only once the
		// desk phone answers.
		assertEquals("13", storeValue(WePhoneContract.Contacts.CONTENT_URI, "_id", "_id=13"));

		// After the sync broadcast, the screen closes and both the store and the DeskPhone data no
		// longer hold 13.
		session.awaitBroadcast("sync");
		session.host.run(100);
		assertTrue(contact.isFinishing());
		assertNull(storeValue(WePhoneContract.Contacts.CONTENT_URI, "_id", "_id=13"));
		assertFalse(session.phone.data.contacts.containsKey(13L));
	}

	@Test
	public void addedContactIsStoredUnderTheDeskPhonesIdAndEdits() throws Exception {
		// The insert action carries a phone extra, which the insert screen shows already filled
		// in.
		Activity insert = session.host.start(new Intent("com.obderia.action.CONTACT_INSERT", WePhoneContract.Contacts.CONTENT_URI)
				.putExtra("phone", "01099990000"));
		assertEquals("01099990000", text(insert, R.id.edit_phone));
		((EditText) insert.findViewById(R.id.edit_name)).setText("Dana Yoon");
		insert.findViewById(R.id.action_ok_add).performClick();
		session.awaitBroadcast("sync");
		session.host.run(100);

		// The DeskPhone hands out id 14, the one after 13, and the store keeps that same id for
		// the row.
		DeskPhoneData.Contact added = session.phone.data.contacts.get(14L);
		assertEquals("Dana Yoon", added.name);
		// The number is stored on the desk phone with a "mobile:" type prefix.
		assertEquals(Arrays.asList("mobile:01099990000"), added.phones);
		assertEquals("Dana Yoon", storeValue(WePhoneContract.Contacts.CONTENT_URI, "display_name", "_id=14"));

		// edit returns the prefilled name, which shows that the contact screen found the newly
		// added row.
		assertEquals("Dana Yoon", edit(openContact("Dana Yoon"), R.id.edit_name, "Dana Yoon-Park"));
		assertEquals("Dana Yoon-Park", session.phone.data.contacts.get(14L).name);
		assertEquals("Dana Yoon-Park", storeValue(WePhoneContract.Contacts.CONTENT_URI, "display_name", "_id=14"));
	}

	@Test
	public void anEditKeepsTheContactsGroupsAndOtherNumber() throws Exception {
		final ViewContactActivity contact = openContact("Bruno Diaz");
		// The edit screen's phone field shows the office number 2012, so that is the number
		// replaced.
		assertEquals("2012", edit(contact, R.id.edit_phone, "2013"));
		DeskPhoneData.Contact bruno = session.phone.data.contacts.get(12L);
		// The DeskPhone still holds both groups and the untouched mobile number, in their original
		// order.
		assertEquals(Arrays.asList("2", "3"), bruno.groups);
		assertEquals(Arrays.asList("office:2013", "mobile:01022223333"), bruno.phones);
		// the store keeps them, as the contact's screen shows again
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return session.host.top() == contact && sectionRow(contact, 0).equals("Work 2013");
			}
		});
		assertEquals("Mobile 01022223333", sectionRow(contact, 1));
		assertEquals("Sales,Support", text(contact, R.id.contactGroup_TextView));
	}

	@Test
	public void aGroupIsCreatedWithPickedMembers() throws Exception {
		// Connects SocketService first, which no other test in this class does.
		session.connect();
		ViewContactActivity contact = openContact("Alice Park");
		menu(contact, R.string.contacts_groups_string);
		session.host.run(100);
		GroupListActivity groups = (GroupListActivity) session.host.top();
		// Three groups from the first sync.
		assertEquals(3, groups.getListView().getAdapter().getCount());
		groups.findViewById(R.id.new_group_button).performClick();
		// A longer run than elsewhere before the group screen is read as the top activity.
		session.host.run(300);
		final GroupCreateActivity create = (GroupCreateActivity) session.host.top();
		assertEquals(create.getString(R.string.group_we_option), text(create, R.id.group_options));

		// at most 30 bytes (two a Hangul syllable), and a title in use is refused
		EditText title = (EditText) create.findViewById(R.id.edit_title);
		title.setText("abcdefghijklmnopqrstuvwxyz0123456789");
		// 36 ASCII characters typed, 30 kept: one byte each.
		assertEquals(30, title.getText().length());
		title.setText(new String(new char[20]).replace('\0', '\uAC00'));
		// 20 syllables at two bytes each make 40 bytes, so only 15 fit in 30.
		assertEquals(15, title.getText().length());
		title.setText("Sales");
		create.findViewById(R.id.action_ok_add).performClick();
		// A title already used by a stored group is refused with this toast, and nothing is saved.
		assertEquals(create.getString(R.string.we_group_contains_name_toast), ShadowToast.getTextOfLatestToast());

		// Picks picker rows 1 and 2, so the group screen holds two members.
		pickMembers(create, 1, 2);
		// a tap takes a member off again; with the last one gone the list is empty
		ListView members = create.getListView();
		// Position 0 both times, because each tap removes the member and the next one moves up.
		members.performItemClick(null, 0, members.getAdapter().getItemId(0));
		awaitMembers(create, 1);
		members.performItemClick(null, 0, members.getAdapter().getItemId(0));
		awaitMembers(create, 0);
		pickMembers(create, 2);
		// the screen built anew, as after a rotation, keeps the picked member
		Bundle state = new Bundle();
		// The rebuilt activity is a separate instance set up from the saved Bundle and the same
		// intent; the test keeps using the original screen for the save below.
		create.onSaveInstanceState(state);
		awaitMembers(Robolectric.buildActivity(GroupCreateActivity.class, create.getIntent()).setup(state).get(), 1);

		title.setText("Partners");
		create.findViewById(R.id.action_ok_add).performClick();
		session.awaitBroadcast("sync");
		// The new group gets id 4 on the DeskPhone, and the store keeps the same id.
		assertEquals("Partners", session.phone.data.groups.get(4L).name);
		assertEquals("Partners", storeValue(WePhoneContract.Groups.CONTENT_URI, "title", "_id=4"));
		// The one member left, picked at row 2, is contact 13; the group URI with "4" appended
		// lists member contact ids.
		assertEquals("13", storeValue(Uri.withAppendedPath(WePhoneContract.Contacts.CONTENT_GROUP_URI, "4"), "_id", null));
	}

	@Test
	public void aDirectoryContactIsAddedToTheDeskPhoneOnce() throws Exception {
		// Registers the other app's provider, so the directory lookup for a username can be
		// answered.
		WeClientProvider.register();
		ViewContactActivity contact = openDirectoryContact("jlee");
		assertEquals("Jin Lee", text(contact, R.id.contactName_TextView));
		// A visible option menu button means adding to the desk phone is offered.
		assertEquals(View.VISIBLE, contact.findViewById(R.id.optionMenuBtn).getVisibility());
		menu(contact, R.string.addContactMenu);
		session.awaitBroadcast("sync");
		session.host.run(100);

		DeskPhoneData.Contact added = session.phone.data.contacts.get(14L);
		assertEquals("Jin Lee", added.name);
		// Both directory numbers are copied, mobile first and office second, and the contact gets
		// the next free id, 14.
		assertEquals(Arrays.asList("mobile:01077778888", "office:2031"), added.phones);
		assertEquals("Jin Lee", storeValue(WePhoneContract.Contacts.CONTENT_URI, "display_name", "_id=14"));
		// its numbers are now the desk phone's: the add is offered no more
		contact = openDirectoryContact("jlee");
		assertEquals(View.INVISIBLE, contact.findViewById(R.id.optionMenuBtn).getVisibility());
	}
}
