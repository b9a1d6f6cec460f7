package com.obderia.netservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.dto.control.CtrlDisplayNameResult;
import com.obderia.netservice.dto.control.CtrlPresenceStatusSet;
import com.obderia.netservice.dto.control.CtrlPresenceStatusSetResult;
import com.obderia.stubs.DeskPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The control channel through SocketService, against the desk-phone stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
	private static final String P = "com.saumsungsns.sdm.";

	private final List<Intent> received = new ArrayList<Intent>();
	private Application app;
	private DeskPhone phone;
	private ServiceController<SocketService> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		phone = DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);
		PreferencesManager.setPrefValue("control_port", String.valueOf(phone.getControlPort()));

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { P + "connection_success", P + "connection_fail", P + "toast",
				"SetPresenceStatus", "DisplayName", "SystemInfo" })
			filter.addAction(action);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		controller = Robolectric.buildService(SocketService.class).create();
	}

	@After
	public void tearDown() {
		controller.destroy();
		phone.close();
	}

	private void start(Intent intent) {
		controller.withIntent(intent).startCommand(0, 1);
	}

	private void connect() throws Exception {
		start(new Intent(app, SocketService.class).setAction(P + "connection_request").putExtra("ip", "127.0.0.1"));
	}

	private Intent await(String action) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : received) {
				if (intent.getAction().equals(action)) {
					received.remove(intent);
					return intent;
				}
			}
			Thread.sleep(20);
		}
		fail("no broadcast " + action);
		return null;
	}

	@Test
	public void framesGoOutAndComeBackAsBroadcastsByCmd() throws Exception {
		connect();
		assertEquals("127.0.0.1", await(P + "connection_success").getStringExtra("ip"));
		socketState state = socketState.Stub.asInterface(controller.get().onBind(new Intent(app, SocketService.class)));
		assertTrue(state.isConnect());

		CtrlPresenceStatusSet set = new CtrlPresenceStatusSet();
		set.setStatus("MEETING");
		start(new Intent(app, SocketService.class).putExtra("message", set.getXMLMessage()));
		assertEquals("<Request><mode>MEETING</mode></Request>", phone.awaitFrame("SetPresenceStatus", 5000).body);
		Intent reply = await("SetPresenceStatus");
		assertTrue(CtrlPresenceStatusSetResult.parse(reply.getAction(), reply.getStringExtra("message")).isSuccess());

		// a multi-byte body is read whole (Content-Length counts bytes) and the next frame still lines up
		phone.setDisplayName("김민수 Ünal");
		phone.sendSystemInfo();
		assertEquals("김민수 Ünal", CtrlDisplayNameResult.parse(await("DisplayName").getStringExtra("message")).getDisplayName());
		await("SystemInfo");
		assertEquals("SMT-i5343", ConnectionManager.getModeleName());
	}

	@Test
	public void unreachableDeskPhoneFailsTheConnection() throws Exception {
		phone.close();
		connect();
		await(P + "connection_fail");
		assertFalse(controller.get().socketManager.isConnected());
	}

	@Test
	public void droppedLinkSendsTheScreensBackToIdle() throws Exception {
		connect();
		await(P + "connection_success");
		phone.close();
		assertTrue(await(P + "toast").getBooleanExtra("RESET", false));
		assertFalse(controller.get().socketManager.isConnected());
	}
}
