package com.obderia.idle;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.obderia.connection.ConnectMainActivity;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.stubs.Host;
import com.obderia.wecontacts.R;

/** The login a user makes from the connect screen with Wi-Fi on, ID and password, up to the idle screen. */
public final class WifiLogin {
	/** How a test waits for a screen to come to the front. */
	public interface Screens {
		<T extends Activity> T await(Class<T> screen);
	}

	public static MainActivity logIn(Host host, Screens screens, String id, String password) {
		((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		host.launch();
		screens.await(ConnectMainActivity.class).findViewById(R.id.btn_connect_wifi).performClick();
		LoginInfoActivity login = screens.await(LoginInfoActivity.class);
		((EditText) login.findViewById(R.id.id_input)).setText(id);
		((EditText) login.findViewById(R.id.password_input)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return screens.await(MainActivity.class);
	}

	private WifiLogin() {
	}
}
