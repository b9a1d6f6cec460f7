/*
 * Walks each connect path from the connect screen as a user takes it, with a DeskPhone on loopback
 * answering discovery and Register. A lifecycle callback records every resumed screen in order,
 * and await scans that list from seen onward, so consecutive awaits assert a sequence of screens
 * rather than merely their presence. Wi-Fi is on unless a test turns it off, and the line number
 * is set only by tests that register by number. Tests check the DeskPhone's UDP and Register
 * frames, its registration flag and the stored preferences.
 */
package com.obderia.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.idle.MainActivity;
import com.obderia.pad.PADActivity;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The connect jobs of issue 4, each from the connect screen as a user takes it, against the
 * desk-phone stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectMainActivityTest {
	/**
	 * The line number the DeskPhone accepts for registration by number; it is also passed when the
	 * DeskPhone is restarted.
	 */
	private static final String NUMBER = "01055556666";

	private DeskPhoneSession session;
	private DeskPhone phone;
	private Host host;
	/** Every screen that came to the front, in order. */
	private final List<Activity> shown = new ArrayList<>();
	/**
	 * Index of the next entry of shown that await has not yet consumed.
	 */
	private int seen;

	@Before
	public void setUp() throws Exception {
		session = new DeskPhoneSession(false);
		phone = session.phone;
		host = session.host;
		// Only onActivityResumed records; the other callbacks are required by the interface and
		// left empty.
		host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity a) {
				shown.add(a);
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		// Wi-Fi starts on, so the Wi-Fi button skips the screen that asks to turn it on.
		wifi().setWifiEnabled(true);
	}

	@After
	public void tearDown() {
		session.close();
	}

	private WifiManager wifi() {
		return (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
	}

	private void setNumber(String number) {
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
	}

	/** Runs the host until this screen comes to the front (after the last one awaited); fails after 15 s. */
	private <T extends Activity> T await(Class<T> screen) {
		// 150 rounds of 100 ms give the 15 s limit. With shown = [MainActivity,
		// ConnectMainActivity] and seen = 0, awaiting ConnectMainActivity skips index 0, returns
		// index 1 and leaves seen at 2.
		for (int i = 0; i < 150; i++) {
			for (; seen < shown.size(); seen++)
				if (shown.get(seen).getClass().equals(screen))
					return screen.cast(shown.get(seen++));
			host.run(100);
		}
		throw new AssertionError(screen.getSimpleName() + " never shown; shown: " + shown);
	}

	private ConnectMainActivity connectScreen() {
		// The launch resumes the idle screen first, which then brings the connect screen forward.
		host.launch();
		return await(ConnectMainActivity.class);
	}

	private static void click(Activity screen, int id) {
		// performClick returns true only when a click listener ran, so a view without a handler
		// fails the test here.
		assertTrue(screen.findViewById(id).performClick());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String lastRegister() {
		// Returns the body of the newest Register frame and fails if none arrived.
		List<DeskPhone.Frame> frames = phone.received("Register");
		assertFalse(frames.isEmpty());
		return frames.get(frames.size() - 1).body;
	}

	private void logIn(String password) {
		// With no line number set, the Wi-Fi button leads straight to the ID login.
		click(connectScreen(), R.id.btn_connect_wifi);
		LoginInfoActivity login = await(LoginInfoActivity.class);
		type(login, R.id.id_input, "mina");
		type(login, R.id.password_input, password);
		click(login, R.id.login_button);
	}

	private String nameShown(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void idAndPasswordFoundByDiscoveryReachIdleScreenWithDisplayName() {
		logIn("pw1234");
		MainActivity main = await(MainActivity.class);

		// the idle screen launched first comes back; none is built anew
		assertSame(shown.get(0), main);
		// Discovery carried the typed ID as the profile id before the Register used it.
		assertTrue(phone.udpReceived().get(0).contains("<profileid>mina</profileid>"));
		assertTrue(lastRegister().contains("<ID>mina</ID>"));
		assertTrue(phone.isRegistered());
		assertEquals("Mina Seo", nameShown(main));
	}

	@Test
	public void wrongPasswordShowsItsTextAndStaysOnLogin() {
		logIn("wrong");

		LoginInfoActivity login = await(LoginInfoActivity.class);
		assertFalse(phone.isRegistered());
		// The toast and the login screen's error text both report the wrong password.
		assertEquals(host.app.getString(R.string.pw_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.errorText.getVisibility());
		assertEquals(host.app.getString(R.string.popup_wrong_password), login.errorText.getText().toString());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletWithoutNumberLogsInWithIdAndPassword() throws Exception {
		host.launch();
		// The xlarge-land qualifier makes the app choose its Land screens and the PADActivity
		// home.
		click(await(ConnectMainActivityLand.class), R.id.btn_connect_wifi);
		LoginInfoActivityLand login = await(LoginInfoActivityLand.class);
		type(login, R.id.id_input, "mina");
		type(login, R.id.password_input, "pw1234");
		click(login, R.id.login_button);

		// the first Register, with no number, is refused; the ID and password then register
		PADActivity home = await(PADActivity.class);
		host.run(1000);
		assertSame(home, host.top());
		// The first Register carries MIN as null because no number is set.
		assertTrue(phone.received("Register").get(0).body.contains("<MIN>null</MIN>"));
		assertTrue(lastRegister().contains("<ID>mina</ID>"));
		assertTrue(phone.isRegistered());
		// the home built after the connection shows the user's name
		assertEquals("Mina Seo", ((TextView) home.findViewById(R.id.ab_display_name)).getText().toString());
	}

	@Test
	public void typedIpConnectsAndRegisters() {
		click(connectScreen(), R.id.btn_connect_wifi);
		LoginInfoActivity login = await(LoginInfoActivity.class);
		type(login, R.id.id_input, "mina");
		type(login, R.id.password_input, "pw1234");
		click(login, R.id.host_ip_button);
		((EditText) login.dialog.findViewById(R.id.input_text)).setText(DeskPhone.HOST);
		assertTrue(login.dialog.findViewById(R.id.left_button).performClick());

		await(MainActivity.class);
		assertTrue(phone.udpReceived().isEmpty());
		assertTrue(lastRegister().contains("<ID>mina</ID>"));
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));
	}

	/** A tag record as the desk phone's tag holds it: Base64 of the XOR-masked LaunchSDM text. */
	private Intent deskPhoneTag() {
		// Wraps the text as a MIME record with the XOR mask applied first and Base64 second,
		// inside an NDEF_DISCOVERED intent that onNewIntent can take.
		String text = "<Request><IP>" + DeskPhone.HOST + "</IP><Port>" + phone.getIpcPort() + "</Port><Min>" + NUMBER
				+ "</Min><Ssv>on</Ssv><Reg>on</Reg></Request>";
		NdefRecord record = NdefRecord.createMime("application/com.samsungsns.sdm.callmove",
				Base64_wrapper.encode(XORCrypto.XOR(text.getBytes())));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(record) });
	}

	/**
	 * Another app of the desk phone's family on the mobile broadcasts its own discovery reply and
	 * Register result; on a platform before API 33 (where the screens set no export flag) they move
	 * no connect screen, while the app's own ones still do.
	 */
	@Test
	public void anotherAppsRepliesMoveNoConnectScreen() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to S_V2 through reflection; the finally block restores it so later
		// tests see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		try {
			Context otherApp = session.otherApp();
			// The reply names another address; host_ip must still hold the DeskPhone's address
			// after it.
			Intent found = new Intent("com.saumsungsns.sdm.nfc_response").putExtra("ip", "127.0.0.3");
			click(connectScreen(), R.id.btn_connect_wifi);
			LoginInfoActivity login = await(LoginInfoActivity.class);
			otherApp.sendBroadcast(found);
			host.run(500);
			assertSame(login, host.top());
			assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));

			// the desk phone found by the app's own query; it leaves the Register unanswered
			phone.unanswered.add("Register");
			type(login, R.id.id_input, "mina");
			type(login, R.id.password_input, "pw1234");
			click(login, R.id.login_button);
			ConnectingActivity connecting = await(ConnectingActivity.class);
			// Polls up to 10 s until the DeskPhone has the Register frame.
			for (int i = 0; i < 100 && phone.received("Register").isEmpty(); i++)
				host.run(100);
			assertFalse(phone.received("Register").isEmpty());
			otherApp.sendBroadcast(new Intent("Register").putExtra("message",
					"<Result><Code>E0000</Code><Message>SUCCESS</Message></Result>"));
			host.run(500);
			assertSame(connecting, host.top());

			// the number screen searching for a number no desk phone holds
			setNumber("01099990000");
			// An unknown number keeps the number screen searching, so the other app's discovery
			// reply is its only chance to move.
			ConnectNfcActivity nfc = (ConnectNfcActivity) host.start(new Intent(host.app, ConnectNfcActivity.class));
			click(nfc, R.id.btn_connect_phone);
			otherApp.sendBroadcast(found);
			host.run(500);
			assertSame(nfc, host.top());
			assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void wifiOffThenPhoneNumberFromTheTagRegisters() {
		setNumber(NUMBER);
		// With Wi-Fi off, the Wi-Fi button leads to the screen whose button turns it on, which
		// then leads to the number screen.
		wifi().setWifiEnabled(false);
		click(connectScreen(), R.id.btn_connect_wifi);
		click(await(ConnectWifiActivity.class), R.id.btn_wifi_on);
		ConnectNfcActivity nfc = await(ConnectNfcActivity.class);
		assertTrue(wifi().isWifiEnabled());
		// The tag intent is handed straight to onNewIntent, as a scanned tag would be.
		nfc.onNewIntent(deskPhoneTag());

		await(ConnectingActivity.class);
		await(ConnectResultActivity.class);
		assertTrue(phone.isRegistered());
		assertTrue(lastRegister().contains("<MIN>" + NUMBER + "</MIN>"));
		// Registration by number carries a MIN and no ID, and turns the reconnection preference
		// on.
		assertFalse(lastRegister().contains("<ID>"));
		assertTrue(PreferencesManager.getPrefBooleanValue("reconnection"));
	}

	@Test
	public void phoneNumberFoundByDiscoveryRegisters() {
		setNumber(NUMBER);
		click(connectScreen(), R.id.btn_connect_wifi);
		// With a number set, the Wi-Fi button leads to the number screen, whose button searches by
		// discovery.
		click(await(ConnectNfcActivity.class), R.id.btn_connect_phone);

		await(ConnectingActivity.class);
		// the idle screen comes forward on the Register reply, then the result screen on it
		await(MainActivity.class);
		ConnectResultActivity result = await(ConnectResultActivity.class);
		assertEquals(host.app.getString(R.string.connect_registration_success_text),
				((TextView) result.findViewById(R.id.result_title)).getText().toString());
		assertTrue(phone.udpReceived().get(0).contains("<profileid>" + NUMBER + "</profileid>"));
		assertTrue(lastRegister().contains("<MIN>" + NUMBER + "</MIN>"));
	}

	@Test
	public void usbTetheringRegistersAtTetherAddress() {
		setNumber(NUMBER);
		click(connectScreen(), R.id.btn_connect_usb);
		// The USB path needs no discovery, yet it still stores the DeskPhone's address as host_ip.
		click(await(ConnectUsbActivity.class), R.id.btn_usb_connect);

		await(ConnectResultActivity.class);
		assertTrue(phone.isRegistered());
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));
		assertTrue(lastRegister().contains("<MIN>" + NUMBER + "</MIN>"));
	}

	@Test
	public void resultScreenShowsFailureAndLeadsBackToConnectScreen() {
		// The result screen is started directly with failure extras; its OK button must finish it
		// and bring back the connect screen.
		Intent intent = new Intent(host.app, ConnectResultActivity.class).putExtra("message", "No answer")
				.putExtra("connectionType", "usb_activity").putExtra("viaUSB", true);
		ConnectResultActivity result = (ConnectResultActivity) host.start(intent);
		assertEquals(host.app.getString(R.string.connect_registration_fail_top_text),
				((TextView) result.findViewById(R.id.result_title)).getText().toString());
		assertEquals("No answer", ((TextView) result.findViewById(R.id.result_message)).getText().toString());

		click(result, R.id.btn_result_ok);
		await(ConnectMainActivity.class);
		assertTrue(result.isFinishing());
	}

	@Test
	public void usbWithUnknownNumberAndNoIdOpensUsbLogin() {
		setNumber("01099990000");
		click(connectScreen(), R.id.btn_connect_usb);
		click(await(ConnectUsbActivity.class), R.id.btn_usb_connect);

		// An unknown number with no ID stored opens the USB login marked as coming from the
		// address input.
		LoginUsbInfoActivity login = await(LoginUsbInfoActivity.class);
		assertFalse(phone.isRegistered());
		assertTrue(login.fromIpInput);
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));
	}

	@Test
	public void hotDeskingStoresIdAndPasswordForTheDeskPhone() {
		click(connectScreen(), R.id.btn_hot_desking);
		ConnectHotDeskingActivity hotDesking = await(ConnectHotDeskingActivity.class);
		click(hotDesking, R.id.btn_hot_desking_login);
		HotDeskingLoginInfoActivity edit = await(HotDeskingLoginInfoActivity.class);
		type(edit, R.id.id_input, "guest7");
		type(edit, R.id.password_input, "hd999");
		// Saving stores the hot-desking ID and password and closes the editor without opening a
		// link.
		click(edit, R.id.save_btn);
		assertTrue(edit.isFinishing());
		// back on the hot-desking screen, with no link to the desk phone
		host.run(500);
		assertSame(hotDesking, host.top());

		assertEquals("guest7", PreferencesManager.getHotDeskingPrefValue("hot_desking_id"));
		assertEquals("hd999", PreferencesManager.getHotDeskingPrefValue("hot_desking_pw"));
		String pushed = hotDesking.makeCallMoveMsg();
		// The message is the #SNSNFCTAG# prefix followed by Base64 of the masked XML; the test
		// strips the prefix, decodes, and applies XOR again, relying on that reversing the mask.
		String xml = new String(XORCrypto.XOR(Base64_wrapper.decode(pushed.substring("#SNSNFCTAG#".length()).getBytes())));
		assertTrue(xml, xml.contains("guest7") && xml.contains("hd999"));
	}

	private void setWifiState(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are a null detailed state, the Wi-Fi type, subtype 0, available, and the
		// given state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void droppedLinkReconnectsAndRegistersAgain() throws Exception {
		setWifiState(NetworkInfo.State.CONNECTED);
		logIn("pw1234");
		await(MainActivity.class);
		int port = phone.getControlPort();
		// Closing the DeskPhone drops the link, and the disconnected Wi-Fi state keeps the app
		// from finding it.
		phone.close();
		setWifiState(NetworkInfo.State.DISCONNECTED);
		host.run(500);
		// back on the idle screen without Wi-Fi: the reconnect dialog
		host.start(new Intent(host.app, MainActivity.class));
		host.run(500);
		Dialog reconnect = ShadowDialog.getLatestDialog();
		assertTrue(reconnect.isShowing());
		// Wi-Fi and the desk phone are back: "search" connects and registers again
		setWifiState(NetworkInfo.State.CONNECTED);
		// A new DeskPhone is started on the old control port with the same login and number, so
		// the retried search can register again.
		phone = session.phone = DeskPhone.start("mina", "pw1234", NUMBER, port, 0);
		assertTrue(reconnect.findViewById(R.id.right_button).performClick());
		// the search retries when the reconnect alarm goes off
		session.awaitRegistered(true);
		assertTrue(lastRegister().contains("<ID>mina</ID>"));
		// the desk phone renames the user over the new link: the idle screen in front shows it
		assertTrue(phone.setDisplayName("Mina Park"));
		host.run(1000);
		assertEquals("Mina Park", nameShown((MainActivity) shown.get(shown.size() - 1)));
	}

	@Test
	public void backOnConnectScreenQuitsTheApp() {
		MainActivity main = (MainActivity) host.launch();
		ConnectMainActivity connect = await(ConnectMainActivity.class);
		// Back is sent through onKeyDown directly, as the key would be delivered.
		connect.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// the idle screen below takes the quit request itself, and no new one opens
		host.run(800);
		assertTrue(connect.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(null, host.top());
		// Quitting finishes both screens, leaves no screen on top and kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
