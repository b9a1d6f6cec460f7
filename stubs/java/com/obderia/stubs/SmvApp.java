/*
 * register must run before the app binds, and each binder call reads the volatile fields live, so
 * a test can change the call state between calls.
 */
package com.obderia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.dordaria.service.ISMVService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the VoIP app's service that the app binds with the action
 * "com.dordaria.service.ISMVService": its binder answers the call state, the WeWork information and
 * the VoIP extension number from this object's state, and ends the VoIP call when there is one.
 *
 * <pre>
 * SmvApp voip = SmvApp.register(SmvApp.OFFHOOK, "3001", "");   // before the app binds
 * ... voip.endedCalls() ...
 * </pre>
 */
public class SmvApp extends Service {
	public static final String ACTION = "com.dordaria.service.ISMVService";
	/** The VoIP app's package, as the app names its process */
	public static final String PACKAGE = "com.amc.ui";
	public static final int UNREG = 0;
	public static final int IDLE = 1;
	public static final int RINGING = 2;
	public static final int OFFHOOK = 3;
	public static final int OK = 0;
	public static final int NO_CALL = -1;

	public volatile int state = IDLE;
	public volatile String extNumber = "";
	public volatile String weWorkInfo = "";
	private int ended;

	private final ISMVService.Stub binder = new ISMVService.Stub() {
		@Override
		public int getVoipState() {
			return state;
		}

		@Override
		public String getWeWorkInfo() {
			return weWorkInfo;
		}

		@Override
		public String getVoipExtNumber() {
			return extNumber;
		}

		@Override
		public int endCallVoIP() {
			synchronized (SmvApp.this) {
				if (state <= IDLE)
					return NO_CALL;
				state = IDLE;
				ended++;
				return OK;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Calls ended through endCallVoIP. */
	public synchronized int endedCalls() {
		return ended;
	}

	/** Creates the service and answers the app's bindService(new Intent(ACTION)) with its binder. */
	public static SmvApp register(int state, String extNumber, String weWorkInfo) {
		SmvApp s = Robolectric.buildService(SmvApp.class).create().get();
		s.state = state;
		s.extNumber = extNumber;
		s.weWorkInfo = weWorkInfo;
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION), new ComponentName(PACKAGE, SmvApp.class.getName()), s.binder);
		return s;
	}
}
