package com.obderia.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.aom.define.AOMState;
import com.obderia.aom.dto.AOMDataSet;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivityLand;
import com.obderia.connection.ConnectResultActivityLand;
import com.obderia.connection.ConnectUsbActivityLand;
import com.obderia.netservice.dto.xml.Type;
import com.obderia.pad.custom.AOMPanel;
import com.obderia.pad.custom.SlidingView;
import com.obderia.pad.util.AOMDataManager;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.DeskPhoneManager;
import com.obderia.wecontacts.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet screen against the desk-phone stand-in: the primary device (program keys, 6 slots)
 * with the second device chosen in the action bar after it on the same pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeskPhoneManager.class, qualifiers = "xlarge-land")
public class PADActivityTest {
	private DeskPhoneSession app;
	private DeskPhone phone;
	private Host host;
	private PADActivity activity;

	@Before
	public void setUp() throws Exception {
		app = new DeskPhoneSession(false);
		phone = app.phone;
		host = app.host;
	}

	/** The home on a connected tablet. */
	private void openHome() throws Exception {
		// The session connects before the activity starts, and the activity gets 1500 ms of host
		// time to fill its panel before tests read it.
		app.connect();
		activity = (PADActivity) host.start(new Intent(host.app, PADActivity.class));
		host.run(1500);
	}

	@After
	public void tearDown() {
		if (app != null)
			app.close();
		UpgradeManager.updateReceiveInfo(-1, null); // a static of the app's process
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	private AOMPanel panel(int page) {
		// Each child of the sliding view is one page's AOMPanel, in page order.
		return (AOMPanel) ((ViewGroup) activity.findViewById(R.id.pad_sliding_view)).getChildAt(page);
	}

	/** Button i of this page: row layout i % 5, place i / 5. */
	private TextView button(int page, int i) {
		// For example, index 6 is row 1, place 1, the first key after the six program-key slots.
		return (TextView) ((ViewGroup) panel(page).getChildAt(i % 5)).getChildAt(i / 5);
	}

	private TextView button(int i) {
		return button(0, i);
	}

	private String text(int i) {
		return button(i).getText().toString();
	}

	private View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void showsPrimaryAndSecondDeviceAndDisplayName() throws Exception {
		openHome();
		String primary = activity.getString(R.string.prog_aom);
		assertEquals(primary, title());
		assertEquals("Line 1", text(0));
		assertEquals("Alice", text(1));

		// right_button adds the second device after the primary one, so its first key shows at
		// index 6.
		activity.findViewById(R.id.right_button).performClick();
		host.run(100);
		assertEquals(primary + " & AOM 1", title());
		assertEquals("Bruno", text(6));

		phone.setDisplayName("Mina Park");
		host.run(500);
		assertEquals("Mina Park", ((TextView) activity.findViewById(R.id.ab_display_name)).getText().toString());
	}

	@Test
	public void secondDeviceGoesOnOnPageTwoWithTheKeysThatFollow() throws Exception {
		openHome();
		activity.findViewById(R.id.right_button).performClick();
		host.run(100);
		// page 1: the 6 program keys and the AOM's keys 0-13; page 2 starts at its key 14
		TextView chloe = button(1, 1);
		assertEquals("Chloe", chloe.getText().toString());
		chloe.performClick();
		host.run(500);
		// Index 1 on page 2 is the AOM's key 15, sent as "click 1:15"; the events dump is the
		// failure message.
		assertTrue(phone.events().toString(), phone.events().contains("click 1:15"));
	}

	@Test
	public void pressAddAndDeleteInPlace() throws Exception {
		openHome();
		// A click on a programmed key presses it on the desk phone.
		button(1).performClick();
		host.run(500);
		assertTrue(phone.events().contains("click 0:1"));

		// Index 2 is empty, so the click opens the detail dialog. The test picks the first line
		// and the type at list position 1, enters a name and saves.
		button(2).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.aom_detail_dialog_line_selector).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		detail.findViewById(R.id.aom_detail_dialog_type_selector).performClick();
		((ListView) detail.findViewById(R.id.type_list_list)).performItemClick(null, 1, 1);
		((EditText) detail.findViewById(R.id.aom_detail_dialog_name_input)).setText("Quiet");
		detail.findViewById(R.id.aom_detail_dialog_btn_save).performClick();
		host.run(1000);
		assertEquals("Quiet", phone.data.button(0, 2).name);
		assertEquals("Quiet", text(2));

		// A long click opens a menu; picking its item 1 and confirming empties the slot, which
		// then shows the insert text.
		button(2).performLongClick();
		((ListView) dialogView(R.id.list_layout)).performItemClick(null, 1, 1);
		dialogView(R.id.right_button).performClick();
		host.run(1000);
		assertNull(phone.data.button(0, 2));
		assertEquals(activity.getString(R.string.menu_insert), text(2));
	}

	private void extendPopup(int item) {
		// Opens the extend popup and clicks its child at the given position. As these tests use
		// it, 0 enters multi-edit, 1 enters multi-delete and 2 opens the setup view.
		activity.findViewById(R.id.ab_extend_button).performClick();
		((ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
	}

	private void rename(int i, String name) {
		// In multi-edit a click opens the detail dialog, so the rename is queued until the commit.
		button(i).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		((EditText) detail.findViewById(R.id.aom_detail_dialog_name_input)).setText(name);
		detail.findViewById(R.id.aom_detail_dialog_btn_save).performClick();
	}

	@Test
	public void multiEditSendsPrimaryThenSecondList() throws Exception {
		openHome();
		activity.findViewById(R.id.right_button).performClick();
		host.run(100);
		extendPopup(0);
		rename(0, "Desk line");
		rename(6, "Bruno B");
		// The commit sends one AomButtonSetMulti for the primary device and one for the second,
		// and the screen returns to Normal.
		activity.findViewById(R.id.ab_extend_right_button).performClick();
		host.run(2000);
		assertEquals(2, phone.received("AomButtonSetMulti").size());
		assertEquals("Desk line", phone.data.button(0, 0).name);
		assertEquals("Bruno B", phone.data.button(1, 0).name);
		assertEquals(AOMState.Normal, activity.state);
		assertEquals("Bruno B", text(6));
	}

	@Test
	public void multiDeleteSendsPrimaryThenSecondList() throws Exception {
		openHome();
		activity.findViewById(R.id.right_button).performClick();
		host.run(100);
		extendPopup(1);
		// In delete mode these clicks select key 0 of the primary device and key 6, the second
		// device's first key.
		button(0).performClick();
		button(6).performClick();
		activity.findViewById(R.id.ab_extend_right_button).performClick();
		host.run(2000);
		assertEquals(2, phone.received("AomButtonSetMulti").size());
		assertNull(phone.data.button(0, 0));
		assertNull(phone.data.button(1, 0));
		assertEquals(AOMState.Normal, activity.state);
		assertEquals(activity.getString(R.string.menu_insert), text(0));
	}

	@Test
	public void anUnansweredMultiEditPutsTheButtonsBack() throws Exception {
		phone.unanswered.add("AomButtonSetMulti");
		openHome();
		extendPopup(0);
		rename(0, "Desk line");
		activity.findViewById(R.id.ab_extend_right_button).performClick();
		host.run(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // no reply: the request times out
		assertEquals(AOMState.Normal, activity.state);
		assertEquals("Line 1", text(0));
		assertTrue(AOMDataManager.getEditDataSetList().isEmpty());
		assertEquals("Line 1", phone.data.button(0, 0).name);
	}

	/** Picks a type in the detail dialog's type list by its shown name. */
	private void pickType(Dialog detail, String name) {
		detail.findViewById(R.id.aom_detail_dialog_type_selector).performClick();
		ListView types = (ListView) detail.findViewById(R.id.type_list_list);
		// The search starts at position 1, so the first row is never picked; every row whose shown
		// name matches is clicked.
		for (int i = 1; i < types.getCount(); i++)
			if (name.equals(((Type) types.getItemAtPosition(i)).getDisplayName()))
				types.performItemClick(null, i, i);
	}

	@Test
	public void valueFieldTakesTextAgainAfterANumericType() throws Exception {
		phone.data.svcInfos.add(new String[] { "EXT", "Extension", "1", "2", "8" });
		openHome();
		button(2).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		EditText value = (EditText) detail.findViewById(R.id.aom_detail_dialog_value_input);
		pickType(detail, "Extension");
		// Masking with TYPE_MASK_CLASS drops the flag bits, so only the input class is compared:
		// number for Extension, then text again for Speed dial.
		assertEquals(InputType.TYPE_CLASS_NUMBER, value.getInputType() & InputType.TYPE_MASK_CLASS);
		pickType(detail, "Speed dial");
		assertEquals(InputType.TYPE_CLASS_TEXT, value.getInputType() & InputType.TYPE_MASK_CLASS);
	}

	private void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// One event at x with y fixed at 10 and no meta state; the down time and event time are
		// both now.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	@Test
	public void aDragCancelledByTheParentSnapsBackToItsPage() throws Exception {
		openHome();
		SlidingView pages = (SlidingView) activity.findViewById(R.id.pad_sliding_view);
		// Moving from 500 to 300 drags the pages right, making scrollX positive.
		touch(pages, MotionEvent.ACTION_DOWN, 500);
		touch(pages, MotionEvent.ACTION_MOVE, 480);
		touch(pages, MotionEvent.ACTION_MOVE, 300);
		assertTrue(pages.getScrollX() > 0);
		// The gesture ends with CANCEL rather than UP; once the scroller finishes, scrollX is back
		// at 0 and page 0 stays shown.
		touch(pages, MotionEvent.ACTION_CANCEL, 300);
		host.run(500);
		pages.computeScroll();
		assertEquals(0, pages.getScrollX());
	}

	@Test
	public void ledUpdatesRefreshThePanel() throws Exception {
		openHome();
		// The LED change for the primary device's key 1, Alice, must reach the data set behind the
		// panel.
		phone.setLed(0, 1, "ON", "GREEN");
		host.run(500);
		AOMDataSet alice = (AOMDataSet) activity.primaryDevice.getAOMDataSetList().get(1);
		assertEquals("ON", alice.getStateInfo());
		assertEquals(1, alice.getBLF());
	}

	@Test
	public void connectedFromTheLauncherShowsNameAndOffersRestartOnARefusedRegister() throws Exception {
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone.number);
		host.launch();
		app.awaitScreen(ConnectMainActivityLand.class).findViewById(R.id.btn_connect_usb).performClick();
		app.awaitScreen(ConnectUsbActivityLand.class).findViewById(R.id.btn_usb_connect).performClick();
		app.awaitScreen(ConnectResultActivityLand.class).findViewById(R.id.btn_result_ok).performClick();
		activity = app.awaitScreen(PADActivity.class);
		assertEquals("Mina Seo", ((TextView) activity.findViewById(R.id.ab_display_name)).getText().toString());

		// the desk phone refuses the next Register: with reconnection on, restart or connect again
		phone.send("Register", "<Result><Code>E0202</Code><Message>ID FAIL</Message></Result>");
		host.run(500);
		assertTrue(activity.registerFailDialog.isShowing());
		// The first right_button closes the refusal dialog. The right_button of the dialog shown
		// next leads back to the connect screen.
		dialogView(R.id.right_button).performClick();
		assertFalse(activity.registerFailDialog.isShowing());
		dialogView(R.id.right_button).performClick();
		host.run(300);
		assertTrue(host.top() instanceof ConnectMainActivityLand);
	}

	@Test
	public void setupViewResetsTheConnectionData() throws Exception {
		openHome();
		// Reconnection is switched on first, so the reset can be seen turning it off.
		PreferencesManager.setPrefBooleanValue("reconnection", true);
		extendPopup(2);
		host.run(300);
		PADSetupViewActivity setup = (PADSetupViewActivity) host.top();
		setup.findViewById(R.id.deauth_button).performClick();
		dialogView(R.id.btn_reset_ok).performClick();
		assertFalse(PreferencesManager.getPrefBooleanValue("reconnection"));
		// The confirmed reset leaves no cancel dialog on the setup screen.
		assertNull(setup.cancelDialog);
	}

	@Test
	public void setupViewDownloadsTheAnnouncedUpdateWithItsProgress() throws Exception {
		openHome();
		byte[] apk = "the update package".getBytes("UTF-8");
		phone.sendUpgrade("SDM-V1.0.1", phone.offerUpgrade("SDM-V1.0.1", apk));
		host.run(300);
		extendPopup(2);
		host.run(300);
		PADSetupViewActivity setup = (PADSetupViewActivity) host.top();
		assertTrue(setup.findViewById(R.id.aom_setting_application_update).performClick());
		// Runs at most 100 rounds of 100 ms, until the progress reaches 100 and the dialog has
		// closed.
		for (int i = 0; i < 100 && (setup.progressDialog.getProgress() < 100 || setup.progressDialog.isShowing()); i++)
			host.run(100);
		assertEquals(100, setup.progressDialog.getProgress());
		assertFalse(setup.progressDialog.isShowing());
		assertArrayEquals(apk, Files.readAllBytes(new File(setup.getExternalCacheDir(), "update.apk").toPath()));
	}
}
