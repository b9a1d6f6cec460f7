/*
 * Robolectric tests of presence between the app's screens and a DeskPhone reached through
 * DeskPhoneSession. setUp logs in, waits for MainActivity with a loaded currentPresence, then
 * caches the presence_function_type labels. The tests drive the idle screen's popup,
 * SettingActivity, PresenceActivity and PresenceSettingActivity by clicks. They check the UI, the
 * requests the DeskPhone received and what it now holds in phone.data. The helpers choose, row,
 * add, edit and confirm wrap those click sequences, and until polls a condition through the
 * session. Every write to phone.data is made while holding the phone's monitor.
 */
package com.obderia.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obderia.common.PreferencesManager;
import com.obderia.idle.setting.PresenceActivity;
import com.obderia.idle.setting.PresenceSettingActivity;
import com.obderia.idle.setting.SettingActivity;
import com.obderia.netservice.SyncService;
import com.obderia.netservice.dto.data.DataAomModuleQueryResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.DeskPhoneData;
import com.obderia.stubs.Host;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Presence on the idle screen, once registered with the desk-phone stand-in (model SMT-i5343). */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
	private DeskPhoneSession session;
	private DeskPhone phone;
	private Host host;
	private MainActivity main;
	/**
	 * Function labels as the screens show them; edit-screen rows and select-dialog entries are
	 * both matched by these exact strings.
	 */
	private String[] functions;

	@Before
	public void setUp() throws Exception {
		session = new DeskPhoneSession(false);
		phone = session.phone;
		host = session.host;
		session.login();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for currentPresence as well as the screen means main and its presence
				// are never read before the presence is loaded.
				return host.top() instanceof MainActivity && ((MainActivity) host.top()).currentPresence != null;
			}
		});
		main = (MainActivity) host.top();
		functions = main.getResources().getStringArray(R.array.presence_function_type);
	}

	@After
	public void tearDown() {
		// session stays null when its constructor threw in setUp, so this check keeps tearDown
		// from hiding that failure behind a NullPointerException.
		if (session != null)
			session.close();
	}

	private void until(Callable<Boolean> condition) throws Exception {
		// Blocks until the condition returns true; how long it waits and what happens on timeout
		// are up to the session.
		session.await(condition);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.statusTitle)).getText().toString();
	}

	private boolean toastIs(Activity a, int message) {
		// Reads only the most recent toast, so a match means the last message shown is this one.
		return a.getString(message).equals(ShadowToast.getTextOfLatestToast());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void choose(int row) {
		// Opens the popup from the status icon, then clicks the row'th entry of its list. Indexes
		// follow R.array.presence_type, so choose(1) sends MEETING and the title becomes names[1].
		main.findViewById(R.id.statusIcon).performClick();
		((ViewGroup) main.presencePopup.getContentView().findViewById(R.id.idle_presence_popup_list)).getChildAt(row)
				.performClick();
	}

	/** The edit row of this function on the presence's settings screen, or null. */
	private static View row(Activity edit, String function) {
		// Scans rows in order and returns the first whose title equals the function, so with
		// duplicate titles only the first is found.
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.layout_function_container);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (function.equals(text(rows.getChildAt(i), R.id.presence_function_view_title)))
				return rows.getChildAt(i);
		return null;
	}

	/** Picks this function in the select dialog, as its pair in use hides it there: drops the pair's row first. */
	private void add(Activity edit, String function, String pairInUse) {
		// Pass null when no paired row is on screen. Afterwards every dialog entry whose text
		// equals the function is clicked, then the selection is confirmed.
		if (pairInUse != null)
			row(edit, pairInUse).findViewById(R.id.btn_delete).performClick();
		edit.findViewById(R.id.btn_add_function).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) select.findViewById(R.id.layout_container);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (function.contentEquals(((TextView) rows.getChildAt(i)).getText()))
				rows.getChildAt(i).performClick();
		select.findViewById(R.id.btn_select_confirm).performClick();
	}

	private PresenceSettingActivity edit(int presence) throws Exception {
		// PresenceInfoIndex picks the presence to edit. Index 0 is the one stored as ONLINE on the
		// DeskPhone, as functionSet's checks on statuses show.
		host.start(new Intent(host.app, PresenceSettingActivity.class).putExtra("PresenceInfoIndex", presence));
		return session.awaitScreen(PresenceSettingActivity.class);
	}

	/** Confirms the screen's functions and waits for the stand-in's answer to be shown. */
	private String confirm(PresenceSettingActivity edit, int sent) throws Exception {
		// sent is the running total of SetPresenceFunction requests in the test, not a count for
		// this call. A test's second confirm passes 2 and gets the body of request sent - 1.
		edit.findViewById(R.id.btn_confirm).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return phone.received("SetPresenceFunction").size() == sent && edit.isFinishing();
			}
		});
		assertTrue(toastIs(edit, R.string.presence_function_set_success));
		return phone.received("SetPresenceFunction").get(sent - 1).body;
	}

	@Test
	public void idleScreenShowsThePresenceThePhoneHolds() throws Exception {
		// The assertion message is the whole request list, so a failure shows what was asked first
		// instead of /Presence.
		assertTrue(phone.dataRequests().toString(), phone.dataRequests().get(0).startsWith("/Presence"));
		assertEquals(main.currentPresence.getPresenceName(), title());
		assertEquals("ONLINE", main.currentPresence.getPresenceType().toString().toUpperCase());
		// the login's first sync done, the presence row shows with its settings button
		session.awaitBroadcast(SyncService.SYNC_COMPLETE);
		host.run(500);
		assertTrue(main.findViewById(R.id.settingBtn).isShown());
	}

	@Test
	public void popupChoiceGoesToThePhoneAndItsAnswerIsShown() throws Exception {
		String[] names = main.getResources().getStringArray(R.array.presence_type);
		choose(1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return toastIs(main, R.string.presence_status_set_success);
			}
		});
		assertTrue(phone.received("SetPresenceStatus").get(0).body.contains("MEETING"));
		assertEquals("MEETING", phone.data.presenceMode);
		assertEquals(names[1], title());

		// The DeskPhone changes its own presence; the title must follow it to names[2] with no
		// click.
		phone.setPresence("EATING");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return names[2].equals(title());
			}
		});

		// a presence the phone does not hold: it answers FAIL and the screen keeps the phone's one
		synchronized (phone) {
			phone.data.statuses.remove("WORKING");
		}
		choose(3);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return toastIs(main, R.string.presence_status_set_fail);
			}
		});
		// After the FAIL answer the title, currentPresence and phone.data all still read EATING,
		// so the refused choice changed none of them.
		assertEquals(names[2], title());
		assertEquals("EATING", main.currentPresence.getPresenceType().toString().toUpperCase());
		assertEquals("EATING", phone.data.presenceMode);
	}

	@Test
	public void presenceListOpensAPresenceAndItsForwardingNumberComesBack() throws Exception {
		String[] names = main.getResources().getStringArray(R.array.presence_type);
		host.start(new Intent(host.app, SettingActivity.class)).findViewById(R.id.presence_setting_item).performClick();
		PresenceActivity list = session.awaitScreen(PresenceActivity.class);
		ViewGroup buttons = (ViewGroup) list.findViewById(R.id.layout_button_container);
		assertEquals(names.length, buttons.getChildCount());
		assertTrue(buttons.getParent() instanceof ScrollView); // six rows pass a phone's screen
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(buttons.getChildAt(i), R.id.presence_button_title_text));
		// the data file has forwarding on for MEETING only of the first three
		assertTrue(text(buttons.getChildAt(1), R.id.presence_button_function_text).startsWith(functions[0] + ","));
		assertFalse(text(buttons.getChildAt(2), R.id.presence_button_function_text).contains(functions[0] + ","));

		// The query count is taken before the click so the wait can tell the edit screen's own
		// query from earlier ones. Fields are read only after the latest dialog has closed.
		int queries = phone.dataRequests().size();
		buttons.getChildAt(2).performClick();
		PresenceSettingActivity edit = session.awaitScreen(PresenceSettingActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return phone.dataRequests().size() > queries && ShadowDialog.getLatestDialog() != null
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(names[2], ((TextView) edit.findViewById(R.id.tv_value)).getText().toString());
		add(edit, functions[0], functions[1]);
		((EditText) row(edit, functions[0]).findViewById(R.id.presence_function_view_subvalue)).setText("01077778888");
		String body = confirm(edit, 1);
		assertTrue(body, body.contains("<EATING><callforward set=\"On\" num=\"01077778888\"/>"));

		// back on the list, its next query shows what the phone now holds
		session.awaitScreen(PresenceActivity.class);
		// queries + 1 covers two further queries: the edit screen's, then the list's refresh on
		// return.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return phone.dataRequests().size() > queries + 1
						&& text(buttons.getChildAt(2), R.id.presence_button_function_text).startsWith(functions[0] + ",");
			}
		});
		DeskPhoneData.Status eating = phone.data.statuses.get("EATING");
		// The DeskPhone stored both fields, and reopening the presence shows the saved number in
		// the row.
		assertEquals("On 01077778888", eating.callForward + " " + eating.callForwardNum);
		buttons.getChildAt(2).performClick();
		edit = session.awaitScreen(PresenceSettingActivity.class);
		assertEquals("01077778888", text(row(edit, functions[0]), R.id.presence_function_view_subvalue));
	}

	/** How many presence queries the desk phone has had. */
	private int presenceQueries() {
		// Only paths starting with /Presence are counted, so other data requests leave the count
		// unchanged.
		int n = 0;
		for (String request : phone.dataRequests())
			if (request.startsWith("/Presence"))
				n++;
		return n;
	}

	/**
	 * The desk phone changes its presence and tells the app, holding its answers back until the
	 * screens have asked and another screen's HTTP result, the AOM panel's module list, has
	 * reached those screens first.
	 */
	private void presenceUpdatedAfterAnotherResult(String mode, OnHttpResultListener... screens) throws Exception {
		host.run(500); // the answers to earlier queries are in
		synchronized (phone) {
			int before = presenceQueries();
			phone.setPresence(mode);
			// the phone takes one query at a time: the first is in, the others wait behind it
			until(new Callable<Boolean>() {
				public Boolean call() {
					return presenceQueries() > before;
				}
			});
			// After the pause, each screen gets an empty DataAomModuleQueryResult through
			// onHttpResult while the phone's monitor is still held.
			host.run(300);
			for (OnHttpResultListener screen : screens)
				screen.onHttpResult(new DataAomModuleQueryResult());
		}
	}

	/** Each presence screen that asked waits for the phone's reply, whatever other result comes first. */
	@Test
	public void presenceScreensWaitForTheirOwnReplyPastAnotherScreensResult() throws Exception {
		String[] names = main.getResources().getStringArray(R.array.presence_type);
		// the idle screen and the settings screen over it
		SettingActivity setting = (SettingActivity) host.start(new Intent(host.app, SettingActivity.class));
		CheckBox box = (CheckBox) setting.findViewById(R.id.presence_checkbox);
		// The checkbox starts checked; presenceAction false on the phone is what the next presence
		// answer should carry to it.
		assertTrue(box.isChecked());
		synchronized (phone) {
			phone.data.presenceAction = false;
		}
		presenceUpdatedAfterAnotherResult("EATING", main, setting);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Both screens must have applied the later answer: the box now reflects
				// presenceAction false, and the title shows names[2].
				return !box.isChecked() && names[2].equals(title());
			}
		});

		// the presence list, opened from the settings screen
		setting.findViewById(R.id.presence_setting_item).performClick();
		PresenceActivity list = session.awaitScreen(PresenceActivity.class);
		ViewGroup buttons = (ViewGroup) list.findViewById(R.id.layout_button_container);
		synchronized (phone) {
			phone.data.statuses.get("EATING").callForward = "On";
			phone.data.statuses.get("EATING").callForwardNum = "01077778888";
		}
		// Same sequence with the list as the second listener; its EATING row must then show
		// forwarding from the updated statuses.
		presenceUpdatedAfterAnotherResult("EATING", main, list);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(buttons.getChildAt(2), R.id.presence_button_function_text).startsWith(functions[0] + ",");
			}
		});
	}

	/** Another app of the desk phone's family on the mobile broadcasts its own results: they change no setting here. */
	@Test
	public void anotherAppsResultsChangeNoSetting() throws Exception {
		Context otherApp = session.otherApp();
		SettingActivity setting = (SettingActivity) host.start(new Intent(host.app, SettingActivity.class));
		boolean sync = PreferencesManager.getPrefBooleanValue("setting_contacts_sync");
		// The broadcast carries the opposite of the stored value, so any effect would show in both
		// the preference and the checkbox.
		otherApp.sendBroadcast(new Intent(SyncService.UPLOAD_CONTACT_SYNC).putExtra("upload", !sync));
		host.run(500);
		assertEquals(sync, PreferencesManager.getPrefBooleanValue("setting_contacts_sync"));
		assertEquals(sync, ((CheckBox) setting.findViewById(R.id.contacts_sync_checkbox)).isChecked());

		PresenceSettingActivity edit = edit(0);
		// A SUCCESS result like this finishes the edit screen when it answers the screen's own
		// confirm; here the screen must stay open.
		otherApp.sendBroadcast(new Intent("SetPresenceFunction").putExtra("message",
				"<Result><Code>E0000</Code><Message>SUCCESS</Message></Result>"));
		host.run(500);
		assertFalse(edit.isFinishing());
	}

	@Test
	public void functionSetSendsTheChosenFunctionsAndResetClearsThem() throws Exception {
		PresenceSettingActivity edit = edit(0);
		// Each add drops its pair first: functions[3] for functions[2], and functions[6] for
		// functions[5]. The functions[4] row is already on screen, and its volume is set to 2.
		add(edit, functions[2], functions[3]);
		add(edit, functions[5], functions[6]);
		((SeekBar) row(edit, functions[4]).findViewById(R.id.presence_function_view_ringtone_volume)).setProgress(2);
		String body = confirm(edit, 1);
		assertTrue(body, body.contains("<callreject set=\"On\"/><bell set=\"On\" num=\"2\"/><lock set=\"On\"/>"));
		DeskPhoneData.Status online = phone.data.statuses.get("ONLINE");
		// Only callReject is lower-cased; bell, bellNum and lock are compared as stored.
		assertEquals("on On 2 On", online.callReject.toLowerCase() + " " + online.bell + " " + online.bellNum + " " + online.lock);

		PresenceSettingActivity reset = edit(0);
		// functions[7] with no pair empties the container and shows tv_empty. The request then
		// sets each function to None, with bell number 0 and an empty forward number.
		add(reset, functions[7], null);
		assertEquals(0, ((ViewGroup) reset.findViewById(R.id.layout_function_container)).getChildCount());
		assertEquals(View.VISIBLE, reset.findViewById(R.id.tv_empty).getVisibility());
		body = confirm(reset, 2);
		assertTrue(body, body.contains("<callforward set=\"None\" num=\"\"/><callreject set=\"None\"/>"
				+ "<bell set=\"None\" num=\"0\"/><lock set=\"None\"/>"));
	}

	@Test
	public void settingsCheckboxTurnsPresenceOffOrShowsTheTimeout() throws Exception {
		SettingActivity setting = (SettingActivity) host.start(new Intent(host.app, SettingActivity.class));
		CheckBox box = (CheckBox) setting.findViewById(R.id.presence_checkbox);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return box.isChecked();
			}
		});
		// The box is checked at this point, so the click asks the phone to turn presence action
		// off.
		box.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return toastIs(setting, R.string.presence_action_set_success);
			}
		});
		assertTrue(phone.received("SetPresenceAction").get(0).body.toLowerCase().contains("off"));
		assertFalse(phone.data.presenceAction);
		assertFalse(box.isChecked());

		// no answer from the phone: the timeout message, and the box stays as it was
		phone.unanswered.add("SetPresenceAction");
		// With the action in unanswered the DeskPhone still records the request, as the count of 2
		// shows, but sends no reply.
		box.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return toastIs(setting, R.string.server_is_not_response);
			}
		});
		assertEquals(2, phone.received("SetPresenceAction").size());
		assertFalse(box.isChecked());
	}
}
