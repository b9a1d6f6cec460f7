/*
 * Robolectric tests that start MainActivity through Host with nothing stored and check which
 * screen it leads to. On a phone it moves on to ConnectMainActivity. Under the xlarge-land
 * qualifiers it finishes and ConnectMainActivityLand takes over. With the reconnection preference
 * set and Wi-Fi off, it stays on top and shows MainActivity$ReConnectDialog, whose left button
 * opens the connect screen. setUp clears EnvironmentCheck's cached isPad before every test, and
 * tearDown stops the Host.
 */
package com.obderia.idle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.connection.ConnectMainActivityLand;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;
import com.obderia.wecontacts.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The launcher on a first start with nothing stored, and the turns it takes on the way. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		// the phone/tablet check is kept once per process; each test has its own screen size
		Field pad = EnvironmentCheck.class.getDeclaredField("isPad");
		pad.setAccessible(true);
		// Nulling the static field makes the check run again. Without it, the first test's
		// phone-or-tablet answer would carry into the next test in the same process.
		pad.set(null, null);
		host = new Host();
		// Registration comes before any host.launch(), so the launched activity finds the app
		// already registered as SmvApp.IDLE.
		SmvApp.register(SmvApp.IDLE, "", "");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void phoneGoesOnToTheConnectScreen() {
		Activity launched = host.launch();
		// Runs the Host long enough for queued work, including the hand-over to the next screen,
		// to finish before host.top() is read.
		host.run(1000);

		assertTrue(launched instanceof MainActivity);
		assertTrue(host.top() instanceof ConnectMainActivity);
		// not connected: only the Wi-Fi and FMC areas stay live
		assertFalse(launched.findViewById(R.id.main_area_bt_connect).isEnabled());
		assertTrue(launched.findViewById(R.id.main_area_wifi_connect).isEnabled());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletHandsOverToPadAndItsConnectScreen() {
		// the launcher finishes in onCreate, never resumed, and the tablet's screen takes over
		Activity launched = host.launch();
		host.run(1000);

		assertTrue(launched instanceof MainActivity && launched.isFinishing());
		assertTrue(host.top() instanceof ConnectMainActivityLand);
	}

	@Test
	public void reconnectionOnAsksToSearchAgainInsteadOfConnecting() {
		PreferencesManager.setPrefBooleanValue("reconnection", true);
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);

		Activity launched = host.launch();
		host.run(1000);

		assertTrue(host.top() instanceof MainActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is found through Robolectric's latest-dialog record, so it must be the last
		// dialog the launch created.
		assertTrue(dialog instanceof MainActivity$ReConnectDialog && dialog.isShowing());

		// cancel gives up the search and opens the connect screen
		dialog.findViewById(R.id.left_button).performClick();
		host.run(500);
		assertFalse(dialog.isShowing());
		assertTrue(host.top() instanceof ConnectMainActivity);
	}
}
