/*
 * The login form for the USB case, set up after the base LoginInfoActivity has built it.
 */
package com.obderia.connection;

import android.os.Bundle;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.NetUtil;

/**
 * The login form after a USB connection fails to register: the desk phone is at the tether
 * address, so login goes straight to it without the multicast search.
 */
public class LoginUsbInfoActivity extends LoginInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tether address becomes host_ip, and fromIpInput makes the form treat it as a typed
		// IP.
		PreferencesManager.setPrefValue("host_ip", NetUtil.getTetherIp());
		fromIpInput = true;
	}
}
