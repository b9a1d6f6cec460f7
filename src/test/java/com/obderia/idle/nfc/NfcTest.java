/*
 * Robolectric tests of the NFC screens against a DeskPhone reached through DeskPhoneSession. tag
 * builds an NDEF_DISCOVERED intent with one MIME record: the request text passed through
 * XORCrypto.XOR, then Base64_wrapper.encode. The text names the DeskPhone's host, its IPC port and
 * the mobile's line number. The tests hand the tag to EasyConnActivity, NFCCheckActivity or
 * NFCSimpleSettingTagActivity. They then check the DeskPhone's registration, messages, events and
 * UDP traffic along with toasts and screen text. register sets up the app's registered state, nfc
 * switches the adapter on or off, and setUp declares NFC and Bluetooth permissions before anything
 * reads them.
 */
package com.obderia.idle.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.XORCrypto;
import com.obderia.aom.AOMActivity;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.idle.dto.NFCSimpleSettingInfo;
import com.obderia.idle.setting.NFCSimpleSettingActivity;
import com.obderia.idle.setting.NFCSimpleSettingTagActivity;
import com.obderia.netservice.BtManager;
import com.obderia.netservice.SocketService;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The NFC jobs of issue 7: a desk phone's tag read by the NFC screens, against the desk-phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
	/**
	 * Set as the mobile's line number and sent as the tag's Min, so the tag carries this mobile's
	 * number.
	 */
	private static final String NUMBER = "01055556666";
	private DeskPhoneSession session;
	private DeskPhone phone;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// the mobile has NFC (on or off as each test says), known before the app first looks for it
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		session = new DeskPhoneSession(false);
		phone = session.phone;
		host = session.host;
		// what the system grants at install: the manifest's Bluetooth permissions
		shadowOf(host.app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
				"android.permission.BLUETOOTH_CONNECT");
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(NUMBER);
	}

	@After
	public void tearDown() {
		session.close();
	}

	/** The desk phone's tag: Base64 of the XOR-masked LaunchSDM text. */
	private Intent tag(Class<?> screen) {
		// IP and Port come from the DeskPhone so the screens reach it. The BtMac is the address
		// the shortcut test marks as a connected headset device.
		String text = "<Request><IP>" + DeskPhone.HOST + "</IP><Port>" + phone.getIpcPort()
				+ "</Port><BtMac>00:11:22:33:44:55</BtMac><Min>" + NUMBER + "</Min><Ssv>on</Ssv><Reg>on</Reg></Request>";
		NdefRecord record = NdefRecord.createMime("application/com.samsungsns.sdm.callmove",
				Base64_wrapper.encode(XORCrypto.XOR(text.getBytes())));
		// setClass sends the tag straight to one screen. The easy-connect test clears the
		// component and sets the MIME type so the system chooses the screen.
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(host.app, screen)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(record) });
	}

	@Test
	public void easyConnectTagTurnsOnWifiConnectsAndRegisters() throws Exception {
		nfc(true);
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off so the test can see the tag flow turn it on.
		wifi.setWifiEnabled(false);
		// Wi-Fi, when on, joins the network
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the system hands the tag to the one screen that takes it from the system
		EasyConnActivity screen = (EasyConnActivity) host.start(tag(EasyConnActivity.class).setComponent(null)
				.setType("application/com.samsungsns.sdm.callmove"));
		TextView status = (TextView) screen.findViewById(R.id.easyconn_status_text);
		String done = host.app.getString(R.string.st_nfc_register_done);
		// Matches on a prefix, since the status text can carry more after the done message.
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().startsWith(done);
			}
		});

		assertTrue(wifi.isWifiEnabled());
		assertTrue(phone.isRegistered());
		assertTrue(status.getText().toString(), status.getText().toString().startsWith(done));
	}

	@Test
	public void registeredTagOpensTheStoredShortcut() throws Exception {
		nfc(true);
		register();
		// the tag's desk phone is the headset linked over Bluetooth
		BluetoothAdapter.getDefaultAdapter().enable();
		// BtManager keeps its headset in a private field. The test polls it until the proxy is
		// set, then marks the tag's MAC as connected on that headset's shadow.
		Field headsetField = BtManager.class.getDeclaredField("headset");
		headsetField.setAccessible(true);
		BtManager bt = BtManager.getManager();
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return get(headsetField, bt) != null;
			}
		});
		shadowOf((BluetoothHeadset) get(headsetField, bt))
				.addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		// With the shortcut set to aom, a tag from the connected desk phone opens AOMActivity and
		// finishes the tag screen.
		PreferencesManager.setPrefValue("nfc_short_cut", "aom");

		EasyConnActivity screen = (EasyConnActivity) host.start(tag(EasyConnActivity.class));
		host.run(1000);
		assertTrue(screen.isFinishing());
		assertTrue(String.valueOf(host.top()), host.top() instanceof AOMActivity);
	}

	/** As the app is left after registering with the phone number. */
	private void register() throws Exception {
		// Both preferences are set before SocketService starts with the DeskPhone's IP, and the
		// call blocks until the phone reports registration.
		PreferencesManager.setPrefBooleanValue("connection_type", true);
		PreferencesManager.setPrefBooleanValue("reconnection", true);
		host.app.startService(new Intent("com.saumsungsns.sdm.connection_request")
				.setClass(host.app, SocketService.class).putExtra("ip", DeskPhone.HOST));
		session.awaitRegistered(true);
	}

	/** Turns the mobile's NFC on or off. */
	private static void nfc(boolean on) {
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
	}

	@Test
	public void callMoveTagIsAcknowledgedOnScreen() throws Exception {
		nfc(true);
		// the mobile's Wi-Fi link
		WifiInfo link = ShadowWifiInfo.newInstance();
		// The link's address is DeskPhone.HOST, set before registering and tagging.
		shadowOf(link).setInetAddress(InetAddress.getByName(DeskPhone.HOST));
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(link);
		register();

		NFCCheckActivity screen = (NFCCheckActivity) host.start(tag(NFCCheckActivity.class));
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the screen finishing and the Wi-Fi call move event; the checks
				// after it expect exactly one NfcMsg and a UDP call move request.
				return screen.isFinishing() && phone.events().contains("callmove wifi SUCCESS");
			}
		});
		assertEquals(1, phone.received("NfcMsg").size());
		assertTrue(phone.udpReceived().get(0), phone.udpReceived().get(0).contains("sdm2wpsm_call_move_req"));
		assertTrue(phone.events().toString(), phone.events().contains("callmove wifi SUCCESS"));
		assertEquals(host.app.getString(R.string.call_move_success), ShadowToast.getTextOfLatestToast());

		// the connected notification's call move: the mobile pushes the request to the desk phone
		host.start(new Intent(host.app, DummyNFCActivity.class));
		host.run(300);
		NFCRegisterCallMoveActivity push = (NFCRegisterCallMoveActivity) host.top();
		// Cleared so the success toast checked below comes from the push, not from the Wi-Fi call
		// move with the same text.
		ShadowToast.reset();
		// The push callback registered on the adapter builds the message the DeskPhone reads, as a
		// tap would.
		phone.readPush(shadowOf(NfcAdapter.getDefaultAdapter(host.app)).getNdefPushMessageCallback().createNdefMessage(null));
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return push.isFinishing();
			}
		});
		assertTrue(phone.events().toString(), phone.events().contains("callmove nfc SUCCESS"));
		assertEquals(host.app.getString(R.string.call_move_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callMoveScreenSaysNfcIsOff() {
		nfc(false);
		NFCCheckActivity screen = (NFCCheckActivity) host.start(new Intent(host.app, NFCCheckActivity.class));
		host.run(300);
		assertEquals(host.app.getString(R.string.nfc_not_found),
				((TextView) screen.findViewById(R.id.message_text)).getText().toString());
	}

	@Test
	public void simpleSettingDownloadsTheListAndSetsUpTheTaggedDeskPhone() throws Exception {
		nfc(true);
		register();
		// Two lines of MAC and name. The second uses the DeskPhone's own MAC, so it is list item 1
		// and the entry the install event names.
		String url = phone.serveFile("/InstallDB.csv", "66:55:44:33:22:11,Lobby\n" + phone.mac + ",Desk 7\n");
		NFCSimpleSettingActivity screen = (NFCSimpleSettingActivity) host.start(new Intent(host.app, NFCSimpleSettingActivity.class));
		// load the list from a URL
		screen.findViewById(R.id.button_list).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_layout)).performItemClick(null, 0, 0);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_text)).setText(url);
		input.findViewById(R.id.left_button).performClick();
		TextView path = (TextView) screen.findViewById(R.id.text_info_file_path);
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return path.getText().toString().endsWith("InstallDB.csv");
			}
		});

		screen.findViewById(R.id.button_nfc_list).performClick();
		host.run(300);
		ListView rows = (ListView) host.top().findViewById(R.id.nfc_simple_setting_info_list);
		assertEquals("Desk 7", ((NFCSimpleSettingInfo) rows.getAdapter().getItem(1)).getItemsName());
		// The list screen opened by button_nfc_list is closed so the tagging screen is the next
		// one on top.
		host.top().finish();
		// tag the desk phone: the tag reaches the waiting screen through NFC's foreground dispatch
		screen.findViewById(R.id.button_nfc_setting).performClick();
		host.run(300);
		Activity tagging = host.top();
		// Sends the tag through the PendingIntent the adapter holds for foreground dispatch, as
		// the system would on a tap.
		shadowOf(NfcAdapter.getDefaultAdapter(host.app)).getIntent().send(host.app, 0, tag(NFCSimpleSettingTagActivity.class));
		host.run(300);
		// the screen on top takes the tag itself (single top), no second one opens
		assertSame(tagging, host.top());
		TextView status = (TextView) tagging.findViewById(R.id.nfc_tagging_status);
		String complete = host.app.getString(R.string.nfc_simple_setting_complete);
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().toString().equals(complete);
			}
		});
		assertEquals(complete, status.getText().toString());
		assertTrue(phone.events().toString(), phone.events().contains("install Desk 7"));
	}

	/** The list's address names no file type, then names no file at all (it is saved as InstallDB.csv). */
	@Test
	public void simpleSettingSavesAListFromAnAddressWithoutAFileName() throws Exception {
		NFCSimpleSettingActivity screen = (NFCSimpleSettingActivity) host.start(new Intent(host.app, NFCSimpleSettingActivity.class));
		TextView path = (TextView) screen.findViewById(R.id.text_info_file_path);
		// Each pair is a served path and the part the saved path must contain. A path without a
		// file type keeps its last segment, and a path ending in a slash is saved as InstallDB.
		for (String[] list : new String[][] { { "/lists/desk7", "/desk7" }, { "/lists/", "/InstallDB" } }) {
			String url = phone.serveFile(list[0], phone.mac + ",Desk 7\n");
			screen.findViewById(R.id.button_list).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_layout)).performItemClick(null, 0, 0);
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.input_text)).setText(url);
			input.findViewById(R.id.left_button).performClick();
			session.await(new Callable<Boolean>() {
				public Boolean call() {
					return path.getText().toString().contains(list[1]);
				}
			});
		}
	}

	/**
	 * Another app of the desk phone's family on the mobile broadcasts its own call move and simple
	 * setting acknowledgements: no screen here ends its own on them.
	 */
	@Test
	public void anotherAppsAcknowledgementsEndNoNfcScreen() throws Exception {
		nfc(true);
		Context otherApp = session.otherApp();
		// Each screen is started with a plain intent and must stay open after the call move
		// success broadcast.
		for (Class<?> screen : new Class<?>[] { NFCRegisterCallMoveActivity.class, NFCCheckActivity.class, EasyConnActivity.class }) {
			Activity shown = host.start(new Intent(host.app, screen));
			otherApp.sendBroadcast(new Intent("com.saumsungsns.sdm.udp.call_move_success"));
			host.run(300);
			assertFalse(screen.getSimpleName(), shown.isFinishing());
		}
		Activity tagging = host.start(new Intent(host.app, NFCSimpleSettingTagActivity.class));
		otherApp.sendBroadcast(new Intent("com.saumsungsns.sdm.udp.simple_setting_completed"));
		host.run(300);
		assertEquals(host.app.getString(R.string.nfc_tagging),
				((TextView) tagging.findViewById(R.id.nfc_tagging_status)).getText().toString());
	}

	@Test
	public void simpleSettingRefusesAListWithAMalformedLine() throws Exception {
		File dir = new File(EnvironmentCheck.getExternalSDMPath());
		// The second line has no MAC field, which is enough to reject the whole list. The picker
		// lists one file, so the .doc file is not offered.
		Files.write(new File(dir, "Install.txt").toPath(), (phone.mac + ",Desk 7\nDesk 8 without its MAC\n").getBytes());
		Files.write(new File(dir, "notes.doc").toPath(), new byte[1]);
		NFCSimpleSettingActivity screen = (NFCSimpleSettingActivity) host.start(new Intent(host.app, NFCSimpleSettingActivity.class));
		// pick the file
		screen.findViewById(R.id.button_list).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_layout)).performItemClick(null, 1, 1);
		host.run(300);
		Activity picker = host.top();
		ListView files = (ListView) picker.findViewById(R.id.nfc_simple_setting_file_list);
		assertEquals(1, files.getAdapter().getCount());
		files.performItemClick(null, 0, 0);
		// the picker finishes: its result reaches the screen that asked for it
		host.run(300);

		// A rejected list leaves the empty label, the parse-failure toast and no NFC setting
		// button.
		assertEquals(host.app.getString(R.string.label_empty_nfc_info),
				((TextView) screen.findViewById(R.id.text_info_file_path)).getText().toString());
		assertEquals(host.app.getString(R.string.fail_parse_nfc_info), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.button_nfc_setting).getVisibility());
	}

	/**
	 * Turns IllegalAccessException into an AssertionError so the Callable bodies can read the
	 * field without a try block.
	 */
	private static Object get(Field field, Object owner) {
		try {
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
