package com.obderia.aom;

import android.content.Intent;

import com.obderia.netservice.SocketService;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;

import java.io.IOException;
import java.net.BindException;

/**
 * The app as the connect screens leave it: the desk-phone stand-in started, the app's settings
 * pointed at it and the control link opened, ready for a screen to be started on the host.
 */
public class ConnectedApp {
	public final DeskPhone phone;
	public final Host host;

	public ConnectedApp() throws IOException, InterruptedException {
		phone = startPhone();
		host = new Host();
		SmvApp.register(SmvApp.IDLE, "3001", "");
		host.setting("host_ip", DeskPhone.HOST);
		host.setting("control_port", String.valueOf(phone.getControlPort()));
		host.app.startService(new Intent("com.saumsungsns.sdm.connection_request")
				.setClass(host.app, SocketService.class).putExtra("ip", DeskPhone.HOST));
		host.run(300);
	}

	/** The stand-in's data port is fixed: another run on this machine may hold it for a while. */
	private static DeskPhone startPhone() throws IOException, InterruptedException {
		for (int attempt = 1;; attempt++) {
			try {
				return DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);
			} catch (BindException e) {
				if (attempt == 120)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	public void close() {
		try {
			host.stop();
		} finally {
			phone.close();
		}
	}
}
