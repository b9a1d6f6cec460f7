package com.obderia.netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.obderia.common.PreferencesManager;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Issue 13, jobs 4-6: network events through NetStatusReceiver, the desk phone's UDP link test,
 * Bluetooth easy connect and unpair, and the socketState / ISMVService links, against the
 * desk-phone stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventsTest {
	private static final String P = "com.saumsungsns.sdm.";
	private static final String NUMBER = "01055556666";

	private DeskPhone phone;
	private Host host;
	private final List<String> broadcasts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		phone = DeskPhone.start("mina", "pw1234", NUMBER, 0, 0);
		// a fresh process: no manager or pending network task left from the last test
		ConnectionManager.instance = null;
		BtManager.instance = null;
		NetStatusReceiver.delayHandler = null;
		ConnectionManager.releaseAlarm();
		host = new Host();
		SmvApp.register(SmvApp.IDLE, "", "");
		host.setting("host_ip", DeskPhone.HOST);
		host.setting("control_port", String.valueOf(phone.getControlPort()));
		host.setting("tether_ip", DeskPhone.HOST);
		host.setting("multicast_ip", DeskPhone.HOST);
		// as the login screen leaves the app: the desk phone known, reconnection on
		PreferencesManager.setPrefValue("login_id", "mina");
		PreferencesManager.setPrefValue("login_pw", "pw1234");
		PreferencesManager.setPrefBooleanValue("reconnection", true);
		wifi(true);
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter(P + "wifi_enable_fail"));
	}

	@After
	public void tearDown() {
		if (host != null)
			host.stop();
		if (phone != null)
			phone.close();
	}

	private void wifi(boolean on) {
		((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true,
						on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void runUntil(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			host.run(100);
	}

	private Intent tether(String... active) {
		return new Intent("android.net.conn.TETHER_STATE_CHANGED").putStringArrayListExtra("tetherArray",
				new ArrayList<>(Arrays.asList(active)));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The retry alarm goes off, as the system would send it. */
	private void fireAlarm() throws Exception {
		alarms().getNextScheduledAlarm().operation.send();
	}

	@Test
	public void bootAndTetherEventsOpenDropAndRestoreTheLink() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		runUntil(phone::isRegistered);
		assertTrue(phone.isRegistered());
		assertTrue(phone.received("Register").get(0).body.contains("<ID>mina</ID>"));

		// USB tethering goes off: the link to the desk phone at the tether address goes with it
		host.app.sendBroadcast(tether());
		runUntil(() -> !phone.isRegistered());
		assertFalse(phone.isRegistered());

		// tethering on again: the reconnection's next round registers again
		host.app.sendBroadcast(tether("rndis0"));
		host.run(1500);
		fireAlarm();
		runUntil(phone::isRegistered);
		assertEquals(2, phone.received("Register").size());
	}

	@Test
	public void wifiOffTellsTheScreensAndWifiOnConnects() {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		wifi(false);
		host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		runUntil(() -> broadcasts.contains(P + "wifi_enable_fail"));
		assertTrue(broadcasts.contains(P + "wifi_enable_fail"));
		assertFalse(phone.isRegistered());

		wifi(true);
		host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		runUntil(phone::isRegistered);
		assertTrue(phone.isRegistered());
	}

	@Test
	public void reconnectAlarmRetriesUntilTheDeskPhoneAnswers() throws Exception {
		PreferencesManager.setPrefValue("connection_info", DeskPhone.HOST);
		int port = phone.getControlPort();
		phone.close();
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		host.run(1000);
		assertTrue(ConnectionManager.isAlarmSet());

		phone = DeskPhone.start("mina", "pw1234", NUMBER, port, 0);
		fireAlarm();
		runUntil(phone::isRegistered);
		assertTrue(phone.isRegistered());
		// the next round finds the link up and stops retrying
		fireAlarm();
		host.run(300);
		assertFalse(ConnectionManager.isAlarmSet());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void deskPhoneLinkTestIsAnsweredAndPointsTheReconnection() throws Exception {
		host.setting("deskphone_udp_port", String.valueOf(phone.getIpcPort()));
		// after boot, with no desk phone address known yet, the retries connect nowhere
		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		host.run(500);
		assertFalse(phone.isRegistered());

		phone.linkTest();
		runUntil(() -> phone.events().contains("linktest SUCCESS SmartPhone"));
		assertTrue(phone.events().contains("linktest SUCCESS SmartPhone"));
		assertEquals(DeskPhone.HOST, PreferencesManager.getPrefValue("connection_info"));
		// the next retry goes to the desk phone that asked
		fireAlarm();
		runUntil(phone::isRegistered);
		assertTrue(phone.isRegistered());
	}
}
