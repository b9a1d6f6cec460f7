package com.obderia.idle.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.SyncService;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;
import com.obderia.wecontacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		SmvApp.register(SmvApp.IDLE, "", "");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void contactSyncTypeIsStoredAndTheUploadClosesItsProgress() {
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync", true);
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

		screen.sendBroadcast(new Intent(SyncService.UPLOAD_CONTACT_SYNC).putExtra("upload", true));
		ShadowLooper.idleMainLooper();

		assertFalse(screen.progressDialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callerIdSwitchesAreKeptAndTakeEffect() {
		PreferencesManager.setPrefBooleanValue("setting_callmove_use_noti", false);
		Activity screen = host.start(new Intent(host.app, CidNotiActivity.class));
		host.run(500);

		screen.findViewById(R.id.row_bell).performClick(); // turns caller ID on with it
		screen.findViewById(R.id.row_noti).performClick();
		screen.findViewById(R.id.btn_done).performClick();
		host.run(500);

		assertTrue(PreferencesManager.getPrefBooleanValue("setting_cid_enable"));
		assertTrue(PreferencesManager.getPrefBooleanValue("setting_cid_enable_use_bell"));
		assertFalse(PreferencesManager.getPrefBooleanValue("setting_cid_use_vibration"));
		assertTrue(SocketService.cidRingEnabled);
		assertTrue(SocketService.keepAliveEnabled); // the CID sound flag
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void autoConnectSwitchIsKeptAndTheResetClearsSettings() {
		PreferencesManager.setPrefBooleanValue("setting_contacts_sync", true);
		Activity screen = host.start(new Intent(host.app, AutomaticConnectActivity.class));
		host.run(500);

		screen.findViewById(R.id.chk_alwaysconnect).performClick();
		assertTrue(PreferencesManager.getPrefBooleanValue("reconnection"));

		screen.findViewById(R.id.autoset_reset_data).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_ok).performClick();
		host.run(6000);

		assertFalse(PreferencesManager.getPrefBooleanValue("reconnection"));
		assertFalse(PreferencesManager.getPrefBooleanValue("setting_contacts_sync"));
	}
}
