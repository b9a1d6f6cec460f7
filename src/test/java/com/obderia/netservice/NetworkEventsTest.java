/*
 * Tests how the app's link to a desk phone reacts to system events: boot, USB tethering and Wi-Fi
 * broadcasts, the reconnection alarm, the desk phone's UDP link test and IPC messages, Bluetooth
 * bonding for easy connect, and calls through remote binders. Each test gets a DeskPhoneSession on
 * loopback and, in setUp, stores the login and reconnection preferences a login would leave. Tests
 * then send broadcasts or start SocketService and wait through awaitRegistered or await for the
 * outcome. Helpers build the Wi-Fi state, tether intents and Bluetooth bonds; OtherProcess wraps a
 * local binder so calls go through Parcels and can fail like calls to a dead process.
 */
package com.obderia.netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.control.CtrlDisplayName;
import com.obderia.netservice.nfc.UdpIpcMsg;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 13, jobs 4-6: network events through NetStatusReceiver, the desk phone's UDP link test,
 * Bluetooth easy connect and unpair, and the socketState / ISMVService links, against the
 * desk-phone stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventsTest {
	/**
	 * Prefix of the app's own intent actions: boot_completed, connection_request and
	 * connection_success are appended to it below.
	 */
	private static final String P = "com.saumsungsns.sdm.";
	/**
	 * The mobile's number: the restarted desk phone is given it, and only an IPC ack that names it
	 * unpairs.
	 */
	private static final String NUMBER = "01055556666";

	private DeskPhoneSession session;
	private DeskPhone phone;
	private Host host;

	@Before
	public void setUp() throws Exception {
		session = new DeskPhoneSession(false);
		phone = session.phone;
		host = session.host;
		// as the login screen leaves the app: the desk phone known, reconnection on
		PreferencesManager.setPrefValue("login_id", "mina");
		PreferencesManager.setPrefValue("login_pw", "pw1234");
		PreferencesManager.setPrefBooleanValue("reconnection", true);
		// Wi-Fi starts connected, so only a test that turns it off sees no network.
		wifi(true);
	}

	@After
	public void tearDown() {
		session.close();
	}

	private void wifi(boolean on) {
		((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true,
						on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private Intent tether(String... active) {
		// With no names the list is empty, which reports tethering as off; each name is an active
		// tether interface.
		return new Intent("android.net.conn.TETHER_STATE_CHANGED").putStringArrayListExtra("tetherArray",
				new ArrayList<>(Arrays.asList(active)));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void bootAndTetherEventsOpenDropAndRestoreTheLink() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		// With connection_info stored, the boot broadcast alone leads to a Register that carries
		// the stored login id.
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		session.awaitRegistered(true);
		assertTrue(phone.received("Register").get(0).body.contains("<ID>mina</ID>"));

		// USB tethering goes off: the link to the desk phone at the tether address goes with it
		host.app.sendBroadcast(tether());
		session.awaitRegistered(false);

		// tethering on again: the reconnection's next round registers again
		host.app.sendBroadcast(tether("rndis0"));
		session.awaitRegistered(true);
		// Two Registers in total: the one after boot and the one after tethering came back.
		assertEquals(2, phone.received("Register").size());
	}

	@Test
	public void wifiOffTellsTheScreensAndWifiOnConnects() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		wifi(false);
		// With Wi-Fi off, the network broadcast makes the app send WIFI_FAIL to its screens, and
		// the phone is not registered.
		host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		session.awaitBroadcast(DeskPhoneSession.WIFI_FAIL);
		assertFalse(phone.isRegistered());

		wifi(true);
		host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		session.awaitRegistered(true);
	}

	@Test
	public void reconnectAlarmRetriesUntilTheDeskPhoneAnswers() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		// The control port is kept so the desk phone can be restarted on the same one after close.
		int port = phone.getControlPort();
		phone.close();
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		host.run(1000);
		// With nothing listening, the boot attempt fails and the reconnection alarm is set.
		assertTrue(ConnectionManager.isAlarmSet());

		// session.phone is replaced as well, so tearDown closes the new desk phone.
		phone = session.phone = DeskPhone.start("mina", "pw1234", NUMBER, port, 0);
		session.awaitRegistered(true);
		// the next round finds the link up and stops retrying
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return !ConnectionManager.isAlarmSet();
			}
		});
		assertFalse(ConnectionManager.isAlarmSet());
		// Both the manager's flag and the alarm manager must show no pending retry.
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void deskPhoneLinkTestIsAnsweredAndPointsTheReconnection() throws Exception {
		// The desk phone's IPC port is written to the UDP port setting before the service starts.
		host.setting("deskphone_udp_port", String.valueOf(phone.getIpcPort()));
		// the service comes up alone, as the system restarts it, knowing the desk phone of the last login
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		host.app.startService(new Intent(host.app, SocketService.class).setAction(P + "boot_completed"));
		host.run(500);

		// The app answers the link test with SUCCESS for SmartPhone and registers, and
		// connection_info still names the desk phone's host.
		phone.linkTest();
		session.awaitRegistered(true);
		assertTrue(phone.events().contains("linktest SUCCESS SmartPhone"));
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("connection_info"));
		assertTrue(phone.isRegistered());
	}

	@Test
	public void aRegisterRefusalWithoutACodeIsAFailureOfNoKnownKind() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		session.awaitRegistered(true);

		// A refusal with no code: the toast shows pw_fail, while parsing the same text gives
		// connection_fail_text; the test holds both.
		String refusal = "<Result><Message>FAIL</Message></Result>";
		phone.send("Register", refusal);
		host.run(500);
		assertEquals(host.app.getString(R.string.pw_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(R.string.connection_fail_text, CtrlAuthResult.parse("Register", refusal).getCodeMsgResId());
	}

	@Test
	public void otherHostsAndAppsDoNotMoveTheConnection() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		host.app.startService(new Intent(host.app, SocketService.class).setAction(P + "boot_completed"));
		host.run(500);

		// another host on the network: its link test, and a discovery reply naming a third address
		try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
			for (String text : new String[] {
					UdpIpcMsg.makeUdpMessageWithDP("SDM/WPSM", "wpsm2sdm_sdm_link_test(str)", "127.0.0.2"),
					"<message><head></head><body><ip>127.0.0.3</ip></body></message>" }) {
				byte[] b = text.getBytes(StandardCharsets.UTF_8);
				other.send(new DatagramPacket(b, b.length, InetAddress.getByName(DeskPhone.HOST), DeskPhone.APP_UDP_PORT));
			}
		}
		// another app on the mobile: a connection result naming the third address
		session.otherApp().sendBroadcast(new Intent(P + "connection_success").putExtra("ip", "127.0.0.3"));
		// After the host runs, both stored addresses still name the session's desk phone and no
		// retry alarm is set.
		host.run(1500);

		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("connection_info"));
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("host_ip"));
		assertFalse(ConnectionManager.isAlarmSet());
	}

	/** The desk phone, which accepts pairing, asked for by its tag's address as the NFC screen hands it on: returned bonded. */
	private BluetoothDevice pairByTag() throws Exception {
		// The device is set to accept bonding so the easy-connect request ends in a bond; the
		// address is passed in lower case, and the await returns once the state is BOND_BONDED.
		BluetoothDevice deskPhone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(deskPhone).setCreatedBond(true);
		BtManager.getManager().requestEasyConn("00:11:22:33:44:55".toLowerCase(), true);
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return deskPhone.getBondState() == BluetoothDevice.BOND_BONDED;
			}
		});
		return deskPhone;
	}

	/** Bluetooth reports the desk phone's bond. */
	private void reportBond(BluetoothDevice deskPhone) {
		// Reports the bond at its end, moving from BONDING to BONDED.
		host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, deskPhone)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
	}

	@Test
	public void aBondedHeadsetWaitsForItsProfileProxy() throws Exception {
		// The Bluetooth permissions are granted so the app's Bluetooth calls pass permission
		// checks.
		shadowOf(host.app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
				"android.permission.BLUETOOTH_CONNECT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		// the headset profile service binds late
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, null);
		BtManager bt = BtManager.getManager();
		// the bond is reported, and the retries reach the bonded desk phone, before the proxy is there
		reportBond(pairByTag());
		host.run(2500);
		// Without the headset proxy, easy-connect mode is still on after the host has run for
		// 2500.
		assertTrue(bt.easyConnMode);

		// Delivering the headset proxy by hand lets the waiting connection finish.
		new HeadsetProfileListener(bt).onServiceConnected(BluetoothProfile.HEADSET,
				Shadow.newInstanceOf(BluetoothHeadset.class));
		host.run(1500);
		assertTrue(bt.isHeadsetConnected("00:11:22:33:44:55"));
	}

	@Test
	public void tagAddressPairsAndConnectsTheHeadsetAndTheDeskPhoneUnpairsIt() throws Exception {
		shadowOf(host.app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
				"android.permission.BLUETOOTH_CONNECT");
		// The line number is set to NUMBER so a later ack naming it is taken as meant for this
		// mobile.
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(NUMBER);
		BluetoothAdapter.getDefaultAdapter().enable();
		BtManager bt = BtManager.getManager();
		// before the headset profile is bound
		BluetoothDevice deskPhone = pairByTag();
		// The find-device toast is already shown once pairByTag returns the bonded desk phone.
		assertEquals(host.app.getString(R.string.tst_easy_conn_find_device), ShadowToast.getTextOfLatestToast());
		// Bluetooth reports the bond, then the headset link it led to
		reportBond(deskPhone);
		host.run(200);
		assertTrue(bt.isHeadsetConnected("00:11:22:33:44:55"));
		host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, deskPhone)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTING));
		host.run(800);
		// The state change to CONNECTED ends easy-connect mode and shows the finish toast.
		assertFalse(bt.easyConnMode);
		assertEquals(host.app.getString(R.string.tst_easy_conn_finish), ShadowToast.getTextOfLatestToast());

		// the desk phone ends the temporary pairing: only an ack for this mobile's number unpairs
		host.app.startService(new Intent(host.app, SocketService.class).setAction(P + "connection_request")
				.putExtra("ip", DeskPhone.HOST));
		host.run(300);
		// An ack naming a different number leaves the bond in place.
		phone.sendIpc("wpsm2sdm_temp_paring_ack(str,str)", "20261215100000", "01099998888");
		host.run(500);
		assertEquals(BluetoothDevice.BOND_BONDED, deskPhone.getBondState());
		// The ack naming NUMBER removes the bond, and the disconnect toast is shown.
		phone.sendIpc("wpsm2sdm_temp_paring_ack(str,str)", "20261215100001", NUMBER);
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return deskPhone.getBondState() == BluetoothDevice.BOND_NONE;
			}
		});
		assertEquals(BluetoothDevice.BOND_NONE, deskPhone.getBondState());
		assertEquals(host.app.getString(R.string.noti_disconnect_mobile_deskphone), ShadowToast.getTextOfLatestToast());
	}

	/** A binder reached from another process: calls go through Parcels, and fail once that process has died. */
	private static class OtherProcess extends Binder {
		/**
		 * The real binder that handles every call while alive is true.
		 */
		private final IBinder local;
		/**
		 * volatile because the test thread sets it and the thread making the binder call reads it.
		 */
		volatile boolean alive = true;

		OtherProcess(IBinder local) {
			this.local = local;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Once alive is false, every call throws DeadObjectException, which is what a call to
			// a dead process throws.
			if (!alive)
				throw new DeadObjectException();
			return local.transact(code, data, reply, flags);
		}
	}

	@Test
	public void remoteCallsAnswerFromTheLinkAndTheVoipApp() throws Exception {
		// the VoIP app runs in a process of its own: the app's bind gets a remote binder
		SmvApp voip = SmvApp.register(SmvApp.OFFHOOK, "3001", "");
		// The VoIP app's binder, wrapped and registered as what binding to SmvApp.ACTION returns.
		OtherProcess voipProcess = new OtherProcess(voip.onBind(null));
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(SmvApp.ACTION),
				new ComponentName(SmvApp.PACKAGE, SmvApp.class.getName()), voipProcess);
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		session.awaitRegistered(true);
		ConnectionManager manager = ConnectionManager.getManager();
		// The FMC state and number are read from the VoIP app through the binder; after voip.state
		// changes, the next call returns the new value.
		assertEquals(SmvApp.OFFHOOK, manager.getFmcCallState());
		assertEquals("3001", manager.getFmcNumber());
		voip.state = SmvApp.IDLE;
		assertEquals(SmvApp.IDLE, manager.getFmcCallState());

		// the socket service reached through its remote interface, as another process would
		PreferencesManager.setPrefBooleanValue("setting_cid_enable", true);
		// The socket service's binder is passed through OtherProcess, so the manager uses its
		// remote interface; cidRingEnabled follows the caller-ID setting stored just before.
		new ConnectionServiceConnection(manager).onServiceConnected(null,
				new OtherProcess(host.runningService(SocketService.class).onBind(null)));
		assertTrue(SocketService.cidRingEnabled);
		assertTrue(manager.isConnected());
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isRegistered();
			}
		});
		assertTrue(manager.isRegistered());
		// sendMessage returns true while the link is up, and the DisplayName frame must reach the
		// desk phone within 5000.
		assertTrue(manager.sendMessage(new CtrlDisplayName().getXMLMessage()));
		assertNotNull(phone.awaitFrame("DisplayName", 5000));
		phone.ringOn("2", "01077778888");
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isCIDOn();
			}
		});
		assertEquals("01077778888", manager.getCIDNumber());
		assertEquals("2", manager.getCIDLine());
		phone.ringOff();
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return !manager.isCIDOn();
			}
		});
		assertFalse(manager.isCIDOn());
		// After socketDisconnected the manager reports neither connected nor registered, and
		// sendMessage returns false.
		manager.socketDisconnected();
		session.awaitRegistered(false);
		assertFalse(manager.isConnected());
		assertFalse(manager.isRegistered());
		assertFalse(manager.sendMessage(new CtrlDisplayName().getXMLMessage()));

		// the VoIP app's process dies: no call state, and the FMC number set by hand is used
		PreferencesManager.setHotDeskingPrefValue("setting_fmc_number", "5005");
		// With the VoIP process dead, the call state becomes FMC_STATE_UNREG and the number comes
		// from the hot-desking setting, 5005.
		voipProcess.alive = false;
		assertEquals(ConnectionManager.FMC_STATE_UNREG, manager.getFmcCallState());
		assertEquals("5005", manager.getFmcNumber());
	}
}
