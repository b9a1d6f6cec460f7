/*
 * Robolectric tests that drive the settings screens against a DeskPhoneSession, which provides the
 * simulated host app (Host) and the desk phone (DeskPhone) the app logs into. Each test gets a new
 * session in setUp and closes it in tearDown. Most tests reach the idle screen through idleScreen,
 * then click rows, answer dialogs and advance time with host.run. Assertions read back what the
 * screens leave behind: stored preferences, started services, toasts, content-provider counts, a
 * downloaded file and the requests the desk phone recorded. UpgradeManager's received-update
 * record outlives a test, so tearDown clears it.
 */
package com.obderia.idle.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.SyncService;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.upgrade.UpgradeActivity;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.ContactsUtils;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Recreated for every test in setUp; host and phone are copied out of it so tests can reach
	 * the app side and the desk-phone side directly.
	 */
	private DeskPhoneSession session;
	private Host host;
	private DeskPhone phone;

	@Before
	public void setUp() throws Exception {
		// A fresh session per test, so one test's connection or screens do not carry into the
		// next.
		session = new DeskPhoneSession(false);
		host = session.host;
		phone = session.phone;
	}

	@After
	public void tearDown() {
		// The session is closed first, then the update record is cleared with -1 and null, so an
		// update offered in one test cannot reach the next test's screens.
		session.close();
		UpgradeManager.updateReceiveInfo(-1, null); // a static of the app's process
	}

	/** Logs in with ID and password from the connect screen, as a user does, up to the idle screen. */
	private MainActivity idleScreen(String upgradeVersion, byte[] upgrade) throws Exception {
		// The offer is put on the phone before login so it is there when the app registers; with a
		// null package no offer is made and upgradeVersion is ignored.
		if (upgrade != null)
			phone.offerUpgrade(upgradeVersion, upgrade);
		MainActivity main = session.login();
		// Lets the host run for 1500 after login so the work that follows login has settled before
		// the caller acts on the screen.
		host.run(1500);
		return main;
	}

	@Test
	public void idleScreenMenuOpensSettingsAndItsContactSyncRow() throws Exception {
		MainActivity main = idleScreen(null, null);
		// The menu is opened by calling onKeyUp directly with an ACTION_UP event for the menu key.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The latest popup window is the menu; its root row must hold exactly one entry, and that
		// entry is clicked to reach the settings screen.
		ViewGroup menu = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView();
		ViewGroup row = (ViewGroup) menu.findViewById(R.id.layout_root);
		assertEquals(1, row.getChildCount());
		row.getChildAt(0).performClick();
		host.run(300);

		// awaitScreen waits for the named activity to come up and returns it, so each click is
		// checked against the screen it should open.
		session.awaitScreen(SettingActivity.class).findViewById(R.id.item_contact_sync).performClick();
		host.run(300);
		session.awaitScreen(ContactSyncActivity.class);
	}

	/** Where a page's dialog result goes: the test reads it from the JsResult itself. */
	private static final JsResult.ResultReceiver ANSWERED = new JsResult.ResultReceiver() {
		public void onJsResultComplete(JsResult result) {
		}
	};

	private static void answer(int button) {
		// Clicks a DialogInterface.BUTTON_* button on the most recent alert dialog, then drains
		// the main looper so the click's handler has run before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deskPhoneUserPageLoadsWhatRegisterStoredAndItsDialogsAnswer() throws Exception {
		idleScreen(null, null);
		// The desk-phone settings list is started directly, but only after login, so the register
		// data the page URL is built from is already stored.
		Activity rows = host.start(new Intent(host.app, DeskPhoneSettingActivity.class));
		ViewGroup row = (ViewGroup) rows.findViewById(R.id.ip_setting_row);
		assertEquals(rows.getString(R.string.setting_page_user), ((TextView) row.getChildAt(0)).getText().toString());
		row.performClick();
		host.run(300);
		WebView web = (WebView) session.awaitScreen(IPSettingActivity.class).findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// Only the prefix is compared: the URL carries the stored login id and password, then a
		// time value that changes from run to run.
		assertTrue(url, url.startsWith("http://127.0.0.1:8080/user?id=mina&password=web1234&time="));

		// Each page dialog is raised by calling the chrome client's callback directly and then
		// answering the alert dialog it shows: OK on an alert confirms, Cancel on a confirm
		// cancels, and OK on a confirm confirms.
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		JsResult alert = new JsResult(ANSWERED);
		chrome.onJsAlert(web, url, "Saved", alert);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alert.getResult());
		JsResult no = new JsResult(ANSWERED);
		chrome.onJsConfirm(web, url, "Reboot?", no);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(no).wasCancelled()); // Robolectric keeps cancel() to itself
		JsResult yes = new JsResult(ANSWERED);
		chrome.onJsConfirm(web, url, "Reboot?", yes);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(yes.getResult());

		// the page calls the app through its interface, as a WebView lets it at target 17 and up
		Object page = shadowOf(web).getJavascriptInterface("Android");
		// The bridge object's class is not named here, so its methods are looked up by reflection;
		// both must carry @JavascriptInterface, or a page could not call them.
		Method toast = page.getClass().getMethod("showToast", String.class), close = page.getClass().getMethod("closeActivity");
		assertTrue(toast.isAnnotationPresent(JavascriptInterface.class) && close.isAnnotationPresent(JavascriptInterface.class));
		toast.invoke(page, "Rebooting");
		close.invoke(page);
		assertEquals("Rebooting", ShadowToast.getTextOfLatestToast());
		// closeActivity must finish the screen that holds the WebView, which is the top one.
		assertTrue(host.top().isFinishing());
	}

	@Test
	public void updateOfferedAtRegisterIsOfferedAfterSyncAndDownloadsWithItsProgress() throws Exception {
		// The offered package's bytes are compared with the downloaded file at the end.
		byte[] apk = "the update package".getBytes("UTF-8");
		idleScreen("SDM-V1.0.1", apk);
		UpgradeActivity offer = session.awaitScreen(UpgradeActivity.class);
		// The offered name SDM-V1.0.1 arrives as the integer 101 in the intent's version extra.
		assertEquals(101, offer.getIntent().getIntExtra("version", 0));
		// The offer dialog is closed with its left button, which leaves the screen below in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();

		ApplicationInfoActivity info = (ApplicationInfoActivity) host.start(new Intent(host.app, ApplicationInfoActivity.class));
		// a first sync that ends while the idle screen is below: the update is offered once
		host.app.startService(new Intent(host.app, SyncService.class).putExtra("type", SyncService.TYPE_FIRST_SYNC));
		session.awaitScreen(UpgradeActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		host.run(500);
		// Once the second offer is answered, the app info screen started before the sync is back
		// on top.
		assertSame(info, host.top());
		// The installed version name shows 1.0.
		assertEquals("1.0", ((TextView) info.findViewById(R.id.version_name_text)).getText().toString());
		assertTrue(info.findViewById(R.id.btn_app_update).performClick());
		// Polls for at most 100 rounds of host.run(100), stopping once progress reached 100 and
		// the dialog was dismissed; the assertions after the loop fail if either did not happen in
		// time.
		for (int i = 0; i < 100 && (info.downloadProgressDialog.getProgress() < 100 || info.downloadProgressDialog.isShowing()); i++)
			host.run(100);

		assertEquals(100, info.downloadProgressDialog.getProgress());
		assertFalse(info.downloadProgressDialog.isShowing());
		// The package path must appear among the requests the desk phone served, and the saved
		// update.apk must match the offered bytes exactly.
		assertTrue(phone.dataRequests().contains("/upgrade/update.apk "));
		assertArrayEquals(apk, Files.readAllBytes(new File(info.getExternalCacheDir(), "update.apk").toPath()));
	}

	@Test
	public void deleteDataRowClearsTheStore() throws Exception {
		idleScreen(null, null);
		// Waits until the sync after login has filled raw contacts, so the later zero count shows
		// a deletion and not an empty start.
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return ContactsUtils.getCount(host.app, WePhoneContract.RawContacts.CONTENT_URI) > 0;
			}
		});
		// No confirmation dialog is answered here, so this one click on the row is enough to empty
		// the stores.
		host.start(new Intent(host.app, SettingActivity.class)).findViewById(R.id.deskphone_setting_delete_data).performClick();
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return ContactsUtils.getCount(host.app, WePhoneContract.RawContacts.CONTENT_URI) == 0
						&& ContactsUtils.getCount(host.app, WePhoneCallLog.Calls.CONTENT_URI) == 0;
			}
		});
		// Groups are checked once, after the raw contacts and the call log have both reached zero.
		assertEquals(0, ContactsUtils.getCount(host.app, WePhoneContract.Groups.CONTENT_URI));
	}

	@Test
	public void nfcFavouriteStoresTheShortcut() {
		// Runs without a login.
		Activity screen = host.start(new Intent(host.app, NfcFavoritesSettingActivity.class));
		// Contacts is the selected choice at first; each radio click writes its shortcut under
		// nfc_short_cut at once, with no done button.
		assertTrue(((RadioButton) screen.findViewById(R.id.radio_contacts)).isChecked());
		screen.findViewById(R.id.radio_aom).performClick();
		assertEquals(PreferencesManager.SHORTCUT_AOM, PreferencesManager.getPrefValue("nfc_short_cut"));
		screen.findViewById(R.id.radio_calllog).performClick();
		assertEquals(PreferencesManager.SHORTCUT_CALLLOG, PreferencesManager.getPrefValue("nfc_short_cut"));
	}

	/**
	 * Opens the connect screen's settings menu item, types the input into the password dialog,
	 * confirms with the left button, then runs the host so the toast or the next screen appears.
	 */
	private void adminPassword(Activity connect, String input) {
		shadowOf(connect).clickMenuItem(R.id.menu_settings);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_text)).setText(input);
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		host.run(300);
	}

	@Test
	public void adminPasswordRefusesAWrongOneAndOpensAdminSettingsWithTheStoredOne() throws Exception {
		// The admin password is taken from the host setting, so the test chooses both the right
		// and the wrong value.
		host.setting("admin_setting_password", "2468");
		Activity connect = host.start(new Intent(host.app, ConnectMainActivity.class));
		adminPassword(connect, "1357");
		assertEquals(connect.getString(R.string.ADMIN_SETTING_PASSWORD_FAIL_MESSAGE), ShadowToast.getTextOfLatestToast());
		// A wrong password shows the failure toast and leaves the connect screen on top.
		assertEquals(connect, host.top());

		adminPassword(connect, "2468");
		AdminSettingActivity admin = session.awaitScreen(AdminSettingActivity.class);
		// The admin screen stays beneath the NFC screen, and its views are used next.
		admin.findViewById(R.id.item_nfc_simple_setting).performClick();
		session.awaitScreen(NFCSimpleSettingActivity.class);
		// IP-only login: the typed address is stored and the login screen opens for it
		host.setting("host_ip", "");
		((EditText) admin.findViewById(R.id.edit_deskphone_ip)).setText(DeskPhone.HOST);
		// host_ip was emptied just before, so after the click its value can only come from the
		// typed address.
		admin.findViewById(R.id.authenti_ip_connect_btn).performClick();
		assertTrue(session.awaitScreen(LoginInfoActivity.class).getIntent().getBooleanExtra("startFromIpInput", false));
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));
	}

	@Test
	public void contactSyncDoneWithTheTypeUnchangedOnFirstUseStartsNoUpload() {
		// Sync is already on and the type preference is never set, so pressing done changes
		// nothing; SyncService must not be started, while other services may be.
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync", true);
		ContactSyncActivity screen = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();
		screen.findViewById(R.id.btn_done).performClick();

		// Drains every recorded service start and fails if any of them targets SyncService.
		for (Intent i; (i = shadowOf(screen).getNextStartedService()) != null;)
			assertFalse(new ComponentName(screen, SyncService.class).equals(i.getComponent()));
		assertFalse(screen.progressDialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void contactSyncTypeIsStoredAndTheUploadClosesItsProgress() {
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync", true);
		// The type starts false, so clicking relative_type_one is a change; done then stores true
		// and starts SyncService with type 7.
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync_type", false);
		ContactSyncActivity screen = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();

		screen.findViewById(R.id.relative_type_one).performClick();
		screen.findViewById(R.id.btn_done).performClick();

		assertTrue(PreferencesManager.getPrefBooleanValue("setting_contacts_sync_type"));
		Intent upload = shadowOf(screen).getNextStartedService();
		while (!new ComponentName(screen, SyncService.class).equals(upload.getComponent()))
			upload = shadowOf(screen).getNextStartedService(); // the binding's SocketService comes first
		assertEquals(7, upload.getIntExtra("type", 0));
		assertTrue(screen.progressDialog.isShowing());

		// The screen waits for this broadcast; sending it with upload true and idling the looper
		// delivers it, and then the progress dialog closes and the screen finishes.
		screen.sendBroadcast(new Intent(SyncService.UPLOAD_CONTACT_SYNC).putExtra("upload", true));
		ShadowLooper.idleMainLooper();

		assertFalse(screen.progressDialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callerIdSwitchesAreKeptAndTakeEffect() {
		// Notifications start off, so the state after the row_noti click is known.
		PreferencesManager.setPrefBooleanValue("setting_callmove_use_noti", false);
		Activity screen = host.start(new Intent(host.app, CidNotiActivity.class));
		host.run(500);

		screen.findViewById(R.id.row_bell).performClick(); // turns caller ID on with it
		screen.findViewById(R.id.row_noti).performClick();
		// The stored values and SocketService's statics are read only after done and a host run.
		screen.findViewById(R.id.btn_done).performClick();
		host.run(500);

		assertTrue(PreferencesManager.getPrefBooleanValue("setting_cid_enable"));
		assertTrue(PreferencesManager.getPrefBooleanValue("setting_cid_enable_use_bell"));
		assertFalse(PreferencesManager.getPrefBooleanValue("setting_cid_use_vibration"));
		assertTrue(SocketService.cidRingEnabled);
		assertTrue(SocketService.cidSound);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted once these choices are applied.
		assertEquals(1, shadowOf(nm).size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void autoConnectSwitchIsKeptAndTheResetClearsSettings() throws Exception {
		// Contacts sync starts on so the reset's effect on it can be seen.
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync", true);
		Activity screen = host.start(new Intent(host.app, AutomaticConnectActivity.class));
		host.run(500);

		// The checkbox stores reconnection at once, before any done or reset.
		screen.findViewById(R.id.chk_alwaysconnect).performClick();
		assertTrue(PreferencesManager.getPrefBooleanValue("reconnection"));
		// bound to the VoIP app with no extension, the row shows the stored number that Register sends
		screen.findViewById(R.id.item_fmc_number_setting).performClick();
		Activity fmc = session.awaitScreen(FMCNumberSettingActivity.class);
		((EditText) fmc.findViewById(R.id.edit_fmc_number)).setText("3001");
		// Done on the number screen returns to AutomaticConnectActivity, whose row then shows
		// 3001.
		fmc.findViewById(R.id.btn_done).performClick();
		session.awaitScreen(AutomaticConnectActivity.class);
		assertEquals("3001", ((TextView) screen.findViewById(R.id.autoset_ext)).getText().toString());

		screen.findViewById(R.id.autoset_reset_data).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_ok).performClick();
		// After the reset is confirmed, the host runs for 6000 before both switches are read back
		// as false.
		host.run(6000);

		assertFalse(PreferencesManager.getPrefBooleanValue("reconnection"));
		assertFalse(PreferencesManager.getPrefBooleanValue("setting_contacts_sync"));
	}
}
