package com.obderia.wecontacts;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.SyncService;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The desk-phone stand-in, the host running what the app starts, and the app's store filled by a
 * first sync (or the app logged in through its own screens).
 */
public class DeskPhoneSession {
	static final String CONNECTED = "com.saumsungsns.sdm.connection_success";
	public final Host host = new Host();
	public final Application app = host.app;
	public final DeskPhone phone;
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	public DeskPhoneSession() throws Exception {
		this(true);
	}

	public DeskPhoneSession(boolean firstSync) throws Exception {
		SmvApp.register(SmvApp.IDLE, "", "");
		PreferencesManager.initialize(app);
		PreferencesManager.setPrefValue("host_ip", DeskPhone.HOST);
		phone = DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);
		PreferencesManager.setPrefValue("control_port", String.valueOf(phone.getControlPort()));
		IntentFilter filter = new IntentFilter(SyncService.SYNC);
		filter.addAction(SyncService.SYNC_COMPLETE);
		filter.addAction(CONNECTED);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		if (firstSync) {
			app.startService(new Intent(app, SyncService.class).putExtra("type", SyncService.TYPE_FIRST_SYNC));
			awaitBroadcast(SyncService.SYNC_COMPLETE);
		}
	}

	/** Logs in as a user does: the launcher, Wi-Fi, ID and password; returns the idle screen. */
	public MainActivity login() throws Exception {
		// a fresh start of the app's process: no manager left from the last test
		Field manager = ConnectionManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		PreferencesManager.setPrefValue("multicast_ip", DeskPhone.HOST);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		host.launch();
		awaitScreen(ConnectMainActivity.class).findViewById(R.id.btn_connect_wifi).performClick();
		LoginInfoActivity login = awaitScreen(LoginInfoActivity.class);
		((EditText) login.findViewById(R.id.id_input)).setText(phone.id);
		((EditText) login.findViewById(R.id.password_input)).setText(phone.password);
		login.findViewById(R.id.login_button).performClick();
		return awaitScreen(MainActivity.class);
	}

	/** Runs the host until this screen is on top. */
	public <T extends Activity> T awaitScreen(final Class<T> screen) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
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
		broadcasts.clear();
		return done[0];
	}

	/** Connects SocketService to the stand-in, as the connect screens have it do. */
	public void connect() throws Exception {
		app.startService(new Intent(app, SocketService.class).setAction("com.saumsungsns.sdm.connection_request")
				.putExtra("ip", DeskPhone.HOST));
		awaitBroadcast(CONNECTED);
	}

	/** Lets the host run until the condition holds. */
	public void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			host.run(20);
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
