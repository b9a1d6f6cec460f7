/*
 * Builds all that a screen test needs in one object: a Host that runs the app's activities and
 * services, a DeskPhone the app talks to, and an app store filled by a first sync. The constructor
 * clears static state left by an earlier test and points the app's preferences at DeskPhone.HOST
 * and the phone's control port. It also registers one receiver that records sync, sync-complete,
 * connection and Wi-Fi-failure broadcasts. awaitScreen, awaitBroadcast and awaitRegistered all
 * poll through await, which steps the host 20 ms at a time. close must be called to stop both the
 * host and the phone.
 */
package com.obderia.wecontacts;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.BtManager;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.NetStatusReceiver;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.SyncService;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/**
 * The desk-phone stand-in, the host running what the app starts, and the app's store filled by a
 * first sync (or the app logged in through its own screens).
 */
public class DeskPhoneSession {
	static final String CONNECTED = "com.saumsungsns.sdm.connection_success";
	public static final String WIFI_FAIL = "com.saumsungsns.sdm.wifi_enable_fail";
	public final Host host = new Host();
	public final Application app = host.app;
	/** The desk phone; a test that turns it off and on again sets the new one here. */
	public DeskPhone phone;
	/**
	 * Filled by the receiver and emptied by awaitBroadcast, so a broadcast counts only for the
	 * first wait after it arrives.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	public DeskPhoneSession() throws Exception {
		this(true);
	}

	public DeskPhoneSession(boolean firstSync) throws Exception {
		// a fresh start of the app's process: its statics as a new process has them
		reset(EnvironmentCheck.class, "isPad"); // phone or tablet, as the test's qualifiers say
		// Statics outlive a test in the same JVM, so these singletons and the handler are nulled
		// through reflection; a renamed field makes reset throw NoSuchFieldException.
		reset(ConnectionManager.class, "instance");
		reset(BtManager.class, "instance");
		reset(NetStatusReceiver.class, "delayHandler");
		ConnectionManager.releaseAlarm();
		SocketService.cidRingEnabled = false;
		SmvApp.register(SmvApp.IDLE, "", "");
		PreferencesManager.initialize(app);
		// Started after the preferences are initialized, since the control port written below
		// comes from this instance.
		phone = DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);
		// the app's settings point at the stand-in
		for (String address : new String[] { "host_ip", "tether_ip", "multicast_ip" })
			PreferencesManager.setPrefValue(address, DeskPhone.HOST);
		PreferencesManager.setPrefValue("control_port", String.valueOf(phone.getControlPort()));
		IntentFilter filter = new IntentFilter(SyncService.SYNC);
		filter.addAction(SyncService.SYNC_COMPLETE);
		filter.addAction(CONNECTED);
		filter.addAction(WIFI_FAIL);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// With false, the store stays empty for tests that log in through the app's own screens.
		if (firstSync) {
			app.startService(new Intent(app, SyncService.class).putExtra("type", SyncService.TYPE_FIRST_SYNC));
			awaitBroadcast(SyncService.SYNC_COMPLETE);
		}
	}

	/**
	 * Only works for static fields, since the value is set with a null owner object.
	 */
	private static void reset(Class<?> owner, String field) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Logs in as a user does: the launcher, Wi-Fi, ID and password; returns the idle screen. */
	public MainActivity login() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Wi-Fi is turned on first, so the connect screen's Wi-Fi button can go ahead.
		host.launch();
		awaitScreen(ConnectMainActivity.class).findViewById(R.id.btn_connect_wifi).performClick();
		LoginInfoActivity login = awaitScreen(LoginInfoActivity.class);
		((EditText) login.findViewById(R.id.id_input)).setText(phone.id);
		((EditText) login.findViewById(R.id.password_input)).setText(phone.password);
		login.findViewById(R.id.login_button).performClick();
		return awaitScreen(MainActivity.class);
	}

	/**
	 * Another app installed on the mobile, one of the desk phone's family that broadcasts the same
	 * actions for its own desk phone: broadcasts sent through the returned context come from it.
	 */
	public Context otherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// The package must be installed, or createPackageContext throws NameNotFoundException.
		Shadows.shadowOf(app.getPackageManager()).installPackage(other);
		return app.createPackageContext(other.packageName, 0);
	}

	/** Runs the host until this screen is on top. */
	public <T extends Activity> T awaitScreen(final Class<T> screen) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// A screen that is already finishing does not count, so a closing copy of the same
				// class is not returned.
				return screen.isInstance(host.top()) && !host.top().isFinishing();
			}
		});
		return screen.cast(host.top());
	}

	public void close() {
		host.stop();
		phone.close();
	}

	/** Runs the host until the app has broadcast this action since the last call. */
	public Intent awaitBroadcast(final String action) throws Exception {
		// A one-slot array lets the anonymous Callable hand back the match; the loop keeps the
		// last intent with the action.
		final Intent[] done = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : broadcasts) {
					if (i.getAction().equals(action)) {
						done[0] = i;
					}
				}
				return done[0] != null;
			}
		});
		// Clears every recorded broadcast, other actions included, so the next wait sees only
		// broadcasts sent after this call.
		broadcasts.clear();
		return done[0];
	}

	/** Connects SocketService to the stand-in, as the connect screens have it do. */
	public void connect() throws Exception {
		app.startService(new Intent(app, SocketService.class).setAction("com.saumsungsns.sdm.connection_request")
				.putExtra("ip", DeskPhone.HOST));
		awaitBroadcast(CONNECTED);
	}

	/** Runs the host until the desk phone holds this mobile registered, or no longer. */
	public void awaitRegistered(final boolean registered) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return phone.isRegistered() == registered;
			}
		});
	}

	/** Lets the host run until the condition holds. */
	public void await(Callable<Boolean> condition) throws Exception {
		// The deadline is wall time, not host time; each pass runs the host 20 ms, then checks,
		// and throws AssertionError "timed out" once 60 s pass.
		long end = System.currentTimeMillis() + 60000; // generous for a loaded machine
		while (System.currentTimeMillis() < end) {
			host.run(20);
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
