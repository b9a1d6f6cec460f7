/*
 * Drives the AOM screen with Robolectric against a DeskPhoneSession whose DeskPhone answers module
 * queries, button sets and clicks, then checks both the views and the DeskPhone's stored buttons.
 * setUp connects before starting the screen and runs the host so the first module query is
 * answered before any test reads a panel. The helpers walk the panel view tree, pick items from
 * the extend popup, and wait for a DetailViewActivity to reach the top. Each test alternates view
 * clicks with host.run or looper idling, because replies arrive only while time is run.
 */
package com.obderia.aom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obderia.aom.custom.AOMPanel;
import com.obderia.aom.define.AOMState;
import com.obderia.aom.dto.AOMDataSet;
import com.obderia.aom.util.CustomDialogTriple;
import com.obderia.common.PreferencesManager;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.wecontacts.DeskPhoneManager;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone AOM screen against the desk-phone stand-in: opened by its implicit action over a
 * control link to the stand-in, with the data channel pointed at it. The stand-in's data file
 * holds program keys (6 slots: "Line 1", "Alice") and AOM 1 (12 slots: "Bruno").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeskPhoneManager.class)
public class AOMActivityTest {
	private DeskPhoneSession app;
	private DeskPhone phone;
	private Host host;
	private AOMActivity activity;

	@Before
	public void setUp() throws Exception {
		app = new DeskPhoneSession(false);
		// The link is opened before the screen starts, so the screen's first data request reaches
		// the DeskPhone and is recorded at index 0 of dataRequests.
		app.connect();
		phone = app.phone;
		host = app.host;
		// The intent names only an action, so it resolves to whatever activity declares it; the
		// cast fails the test if that is not AOMActivity.
		activity = (AOMActivity) host.start(new Intent("com.obderia.action.IDLE_AOM"));
		// 1500 ms covers the module query, its reply and the building of the pages.
		host.run(1500);
	}

	@After
	public void tearDown() {
		// app is null only if the DeskPhoneSession constructor threw, and then there is nothing to
		// close.
		if (app != null)
			app.close();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.aom_action_bar_title_btn)).getText().toString();
	}

	private AOMPanel panel(int page) {
		return (AOMPanel) ((ViewGroup) activity.findViewById(R.id.sv_aom_main)).getChildAt(page);
	}

	/** Button i of a page: the left column holds 0-4, the right one 5-9. */
	private TextView button(int i) {
		// Rows are the panel's children and columns the row's children, so i=7 reads row 7 % 5 =
		// 2, column 7 / 5 = 1. Only page 0 is read, and for i of 10 or more the column index is 2,
		// which getChildAt answers with null, so text() then throws.
		return (TextView) ((ViewGroup) panel(0).getChildAt(i % 5)).getChildAt(i / 5);
	}

	private String text(int i) {
		return button(i).getText().toString();
	}

	private View latestDialogView(int id) {
		// Reads from the most recently shown dialog, so it must be called right after the click
		// that opened the intended one.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void extendPopup(int item) {
		// The tests use item 0 for multi-edit, item 1 for multi-delete and item 2 for settings.
		activity.findViewById(R.id.aom_action_bar_extend_btn).performClick();
		ViewGroup items = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView();
		items.getChildAt(item).performClick();
		host.run(100);
	}

	private DetailViewActivity detail() {
		// 300 ms lets the started DetailViewActivity resume; the cast fails if another screen is
		// on top.
		host.run(300);
		return (DetailViewActivity) host.top();
	}

	private void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down and event times are equal, y is fixed at 10 and metaState is 0; only x varies
		// between the calls of a swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	@Test
	public void showsModulesPagesAndSwitchesModule() {
		// The first data request the DeskPhone saw is the module query.
		assertTrue(phone.dataRequests().get(0).startsWith("/ProgAOM/Module"));
		assertEquals(activity.getString(R.string.prog_aom), title());
		assertEquals("Line 1", text(0));
		assertEquals("Alice", text(1));
		assertEquals(activity.getString(R.string.aom_function_add), text(2));

		View titleView = activity.findViewById(R.id.aom_action_bar_title_btn);
		// The title opens its module list on a raw down/up touch pair rather than through
		// performClick; item 1 of that list is the second module.
		touch(titleView, MotionEvent.ACTION_DOWN, 5);
		touch(titleView, MotionEvent.ACTION_UP, 5);
		ViewGroup devices = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView();
		devices.getChildAt(1).performClick();
		host.run(100);
		assertEquals("AOM 1", title());
		assertEquals("Bruno", text(0));

		View pages = activity.findViewById(R.id.sv_aom_main);
		// 24 keys at 10 per page round up to 3 pages.
		assertEquals(3, ((ViewGroup) pages).getChildCount()); // its 24 keys, 10 a page
		// Dragging from 10 px short of the right edge to x=10 is a right-to-left swipe, which
		// moves one page forward and stores the new index as the string "1".
		touch(pages, MotionEvent.ACTION_DOWN, pages.getWidth() - 10);
		touch(pages, MotionEvent.ACTION_MOVE, 10);
		touch(pages, MotionEvent.ACTION_UP, 10);
		assertEquals(panel(1), activity.currentPanel);
		assertEquals("1", PreferencesManager.getPrefValue("last_aom_panel_index"));

		// The prev button steps back to the program-key module.
		activity.findViewById(R.id.aom_action_bar_prev_btn).performClick();
		host.run(100);
		assertEquals(activity.getString(R.string.prog_aom), title());
	}

	@Test
	public void pressSendsTheClickAndTakesTheReply() throws Exception {
		button(1).performClick();
		host.run(500);
		// Waits up to 3000 ms for the click frame; its body names the program-key module as
		// devIndex 0 and the pressed key as index 1.
		DeskPhone.Frame click = phone.awaitFrame("AomButtonClick", 3000);
		assertTrue(click.body, click.body.contains("devIndex=\"0\" index=\"1\""));
		assertTrue(phone.events().contains("click 0:1"));
		// The progress dialog shown for the click must be closed once the reply is taken.
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void addAndEditThroughTheDetailView() {
		// Slot 2 is empty, so a click on it opens the detail view to add a key.
		button(2).performClick();
		DetailViewActivity add = detail();
		add.findViewById(R.id.aom_detail_view_type_edit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		((EditText) add.findViewById(R.id.aom_detail_view_name_edit)).setText("Quiet");
		add.findViewById(R.id.aom_panel_create_right_btn).performClick();
		host.run(1000);
		// Type list item 0 is saved with the code DND; the DeskPhone's data is checked before the
		// screen's.
		assertEquals("DND", phone.data.button(0, 2).code);
		assertEquals("Quiet", phone.data.button(0, 2).name);
		assertEquals(activity, host.top());
		assertEquals("Quiet", text(2));

		// A long click opens a menu whose item 0 shows the key read-only; the first press of the
		// right button switches to editing and the second saves.
		button(2).performLongClick();
		((ListView) latestDialogView(R.id.list_layout)).performItemClick(null, 0, 0);
		DetailViewActivity view = detail();
		assertFalse(view.findViewById(R.id.aom_detail_view_name_edit).isEnabled());
		view.findViewById(R.id.aom_panel_create_right_btn).performClick();
		((EditText) view.findViewById(R.id.aom_detail_view_name_edit)).setText("Quieter");
		view.findViewById(R.id.aom_panel_create_right_btn).performClick();
		host.run(1000);
		assertEquals("Quieter", phone.data.button(0, 2).name);
		assertEquals("Quieter", text(2));
	}

	@Test
	public void deleteOneThenSeveral() {
		// Menu item 1 deletes, after the confirmation dialog's right button.
		button(1).performLongClick();
		((ListView) latestDialogView(R.id.list_layout)).performItemClick(null, 1, 1);
		latestDialogView(R.id.right_button).performClick();
		host.run(1000);
		assertNull(phone.data.button(0, 1));
		assertEquals(activity.getString(R.string.aom_function_add), text(1));

		// In multi-delete mode a click selects a key; the extend right button asks for
		// confirmation, and the confirmed change goes out as a single AomButtonSetMulti request.
		extendPopup(1);
		button(0).performClick();
		activity.findViewById(R.id.aom_action_bar_extend_right_btn).performClick();
		latestDialogView(R.id.right_button).performClick();
		host.run(1500);
		assertTrue(phone.received("AomButtonSetMulti").get(0).body.contains("1:LINE/RESET/"));
		assertNull(phone.data.button(0, 0));
		assertEquals(AOMState.Normal, activity.state);
		assertEquals(activity.getString(R.string.aom_function_add), text(0));
	}

	@Test
	public void multiEditSavesAndCancelRestores() {
		// In multi-edit mode a saved edit changes only the screen until the extend right button
		// and its confirmation commit it.
		extendPopup(0);
		button(0).performClick();
		DetailViewActivity edit = detail();
		((EditText) edit.findViewById(R.id.aom_detail_view_name_edit)).setText("Desk line");
		edit.findViewById(R.id.aom_panel_create_right_btn).performClick();
		host.run(300);
		activity.findViewById(R.id.aom_action_bar_extend_right_btn).performClick();
		latestDialogView(R.id.right_button).performClick();
		host.run(1500);
		assertEquals("Desk line", phone.data.button(0, 0).name);
		assertEquals("Desk line", text(0));

		extendPopup(0);
		button(1).performClick();
		edit = detail();
		((EditText) edit.findViewById(R.id.aom_detail_view_name_edit)).setText("Bob");
		edit.findViewById(R.id.aom_panel_create_right_btn).performClick();
		host.run(300);
		assertEquals("Bob", text(1));
		// The extend left button cancels, so the unsent name is replaced by the stored one and the
		// DeskPhone keeps its value.
		activity.findViewById(R.id.aom_action_bar_extend_left_btn).performClick();
		host.run(1000);
		assertEquals("Alice", text(1));
		assertEquals("Alice", phone.data.button(0, 1).name);
	}

	@Test
	public void aQueryThatCompletesAfterATimedOutDeleteStaysClosed() {
		// The DeskPhone records but does not answer AomButtonSetMulti, so the 6 s idle passes the
		// request's timeout and the screen must return to Normal.
		phone.unanswered.add("AomButtonSetMulti");
		extendPopup(1);
		button(0).performClick();
		activity.findViewById(R.id.aom_action_bar_extend_right_btn).performClick();
		latestDialogView(R.id.right_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // no reply: the request times out
		assertEquals(AOMState.Normal, activity.state);

		// The module update makes the screen query again; the query dialog must close on the reply
		// and still be closed after a further 31 s idle.
		phone.setModule(1, "AOM 1", "aom", 24); // the modules are queried again, and answered
		host.run(1500);
		assertFalse(activity.queryDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertFalse(activity.queryDialog.isShowing());
	}

	@Test
	public void ledAndConfigurationUpdatesAndLeaving() {
		// Module 0, key 1 gets an ON LED, which the key's data set shows as its state and as a BLF
		// of 1.
		phone.setLed(0, 1, "ON", "GREEN");
		host.run(500);
		AOMDataSet alice = (AOMDataSet) panel(0).getDataSetList().get(1);
		assertEquals("ON", alice.getStateInfo());
		assertEquals(1, alice.getBLF());

		// An LED init returns the state to OFF.
		phone.sendLedInit();
		host.run(500);
		assertEquals("OFF", alice.getStateInfo());

		// After the configuration update the next button must still reach a module with 3 pages.
		phone.setModule(1, "AOM 1", "aom", 24);
		host.run(1500);
		activity.findViewById(R.id.aom_action_bar_next_btn).performClick();
		host.run(100);
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.sv_aom_main)).getChildCount());

		// Finishing the screen tells the DeskPhone to stop LED updates, which it records as the
		// event ledstop.
		activity.finish();
		host.run(500);
		assertTrue(phone.events().contains("ledstop"));
	}

	@Test
	public void theThreeButtonDialogTakesAWebAddressAsText() {
		CustomDialogTriple dialog = new CustomDialogTriple(activity);
		dialog.setInputTextType(CustomDialogTriple.InputStyle.Web);
		EditorInfo keyboard = new EditorInfo();
		dialog.findViewById(R.id.input_text).onCreateInputConnection(keyboard);
		// The masks keep only the class and variation bits, so flags such as no-suggestions do not
		// affect the comparison.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT,
				keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
	}

	@Test
	public void settingsFromTheExtendPopup() {
		extendPopup(2);
		host.run(300);
		assertTrue(host.top() instanceof SetupViewActivity);
		// The check box writes its preference at once; the assertion assumes it starts unset.
		host.top().findViewById(R.id.aom_setting_lock_alarm_check).performClick();
		assertTrue(PreferencesManager.getPrefBooleanValue("aom_lock_alarm"));
	}
}
