package com.obderia.stubs;

import android.app.Activity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: stands in for the phone the app runs on. It starts the desk-phone stand-in on
 * loopback, the VoIP app's service and the other app's contacts provider, points the app's
 * settings at the desk phone, launches the manifest's launcher activity, lets the main looper run
 * and saves a PNG of the screen under target/, printing its path.
 *
 * <pre>
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *   [-Dstart.seconds=5] [-Ddeskphone.id=mina -Ddeskphone.pw=pw1234 -Ddeskphone.number=01055556666]
 *   [-Dstart.qualifiers=xlarge-land]   (the device's Robolectric qualifiers: a tablet here)
 * </pre>
 * Its name keeps it out of the tests surefire runs by default.
 */
@RunWith(StartApp.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/** The device: its qualifiers hold from before the app's process starts, as a device's do. */
	public static class Device extends RobolectricTestRunner {
		public Device(Class<?> test) throws InitializationError {
			super(test, defaultInjector().bind(GlobalConfigProvider.class, new GlobalConfigProvider() {
				public Config get() {
					return new Config.Builder().setQualifiers(System.getProperty("start.qualifiers", "")).build();
				}
			}).build());
		}
	}

	private DeskPhone phone;
	private Host host;

	@Test
	public void start() throws Exception {
		phone = DeskPhone.start(System.getProperty("deskphone.id", "mina"),
				System.getProperty("deskphone.pw", "pw1234"), System.getProperty("deskphone.number", "01055556666"),
				8290, 8108);
		host = new Host();
		host.setting("host_ip", DeskPhone.HOST);
		host.setting("control_port", String.valueOf(phone.getControlPort()));
		host.setting("tether_ip", DeskPhone.HOST);
		host.setting("multicast_ip", DeskPhone.HOST);
		host.setting("deskphone_udp_port", String.valueOf(phone.getIpcPort()));
		WeClientProvider.register();
		SmvApp.register(SmvApp.IDLE, System.getProperty("voip.ext", "3001"), "");

		Activity launched = host.launch();
		host.run(Long.parseLong(System.getProperty("start.seconds", "5")) * 1000);

		File png = host.screenshot(new File("target/start-screen.png").getAbsoluteFile());
		System.out.println("launched " + launched.getClass().getName() + ", on screen "
				+ host.top().getClass().getName());
		System.out.println("desk phone received: " + phone.received());
		System.out.println("screen: " + png.getPath());
	}

	@After
	public void tearDown() {
		if (host != null)
			host.stop();
		if (phone != null)
			phone.close();
	}
}
