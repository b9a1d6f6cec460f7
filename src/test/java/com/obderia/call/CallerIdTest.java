/*
 * Follows a ring on the desk phone through the app's ConnectionManager to the toast, the
 * notification bearing the caller-ID icon, and the CallPopupActivity opened from that
 * notification's intent. setUp clears ConnectionManager's singleton, stores a kept login with
 * caller ID on, and records the phone-state broadcasts in order. register must come before ring,
 * because ring waits on isCIDOn, which only a registered manager can set. session.await polls a
 * condition while the app runs, so each step waits for the outcome it needs rather than for a
 * fixed time.
 */
package com.obderia.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obderia.common.PreferencesManager;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.stubs.SmvApp;
import com.obderia.wecontacts.DeskPhoneSession;
import com.obderia.wecontacts.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Caller ID of desk-phone calls, the hand-off of a mobile call to the desk phone and the connection
 * notification, with the app registered with the desk-phone stand-in (its store synced: Alice Park
 * is 01011112222).
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
	/**
	 * Prefix cut from each recorded action; the substring assumes every filtered action begins
	 * with it, as the phone_ringing entries show.
	 */
	private static final String P = "com.saumsungsns.sdm.";
	private DeskPhoneSession session;
	private NotificationManager notifications;
	private final List<String> phoneStates = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Field manager = ConnectionManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		// Setting a static field through reflection takes null as its target object.
		manager.set(null, null); // one built in an earlier test holds that test's application
		session = new DeskPhoneSession();
		notifications = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A kept login with reconnection on lets the manager register on its own once the link
		// opens.
		PreferencesManager.setPrefValue("login_id", "mina");
		PreferencesManager.setPrefValue("login_pw", "pw1234");
		PreferencesManager.setPrefBooleanValue("reconnection", true);
		PreferencesManager.setPrefBooleanValue("setting_cid_enable", true);
		IntentFilter filter = new IntentFilter(ConnectionManager.PHONE_STATE_IDLE);
		filter.addAction(ConnectionManager.PHONE_STATE_RINGING);
		filter.addAction(ConnectionManager.PHONE_STATE_OFFHOOK);
		session.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Actions are appended in arrival order, so the hand-off test can compare the
				// exact sequence.
				phoneStates.add(intent.getAction().substring(P.length()));
			}
		}, filter);
	}

	@After
	public void tearDown() {
		session.close();
	}

	/** Opens the link and lets ConnectionManager register, as the app's start does with a login kept. */
	private void register() throws Exception {
		// The manager is built for this test's application before the link opens, so it sees the
		// connect.
		ConnectionManager.getManager();
		session.connect();
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return ConnectionManager.getManager().isRegistered();
			}
		});
		// The extra 200 ms lets work queued after registration finish before the test goes on.
		session.host.run(200);
	}

	/** Rings the desk phone and runs the app until the service has taken the ring. */
	private void ring(String number) throws Exception {
		session.phone.ringOn("1", number);
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return ConnectionManager.getManager().isCIDOn();
			}
		});
		session.host.run(200);
	}

	private Notification cid() {
		// Returns the first notification with the caller-ID icon, or null, which the ring-off wait
		// uses as its cleared condition.
		for (Notification n : shadowOf(notifications).getAllNotifications())
			if (n.icon == R.drawable.noti_icon_cid)
				return n;
		return null;
	}

	private String title(Notification n) {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout only to read
		// the title text.
		View v = n.contentView.apply(session.app, new FrameLayout(session.app));
		return ((TextView) v.findViewById(R.id.title)).getText().toString();
	}

	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	private CallPopupActivity openPopup(Notification n) {
		// Starts the activity held in the notification's PendingIntent, as tapping it would.
		return (CallPopupActivity) session.host.start(shadowOf(n.contentIntent).getSavedIntent());
	}

	private void awaitEvent(final String event) throws Exception {
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return session.phone.events().contains(event);
			}
		});
	}

	@Test
	public void ringShowsTheCallerFromTheStoreThePopupRejectsAndRingOffClears() throws Exception {
		register();
		ring("01011112222");

		assertEquals(session.app.getString(R.string.cid_incomming_call_wname, "Alice Park"), toast());
		Notification n = cid();
		assertEquals("Alice Park", title(n));
		CallPopupActivity popup = openPopup(n);
		assertEquals("01011112222", ((TextView) popup.findViewById(R.id.cid_info)).getText().toString());
		// Reject sends a reject event to the DeskPhone and closes the popup.
		popup.findViewById(R.id.reject).performClick();
		awaitEvent("reject");
		assertTrue(popup.isFinishing());

		// Clearing happens later, so the test waits for the notification to go before checking the
		// manager.
		session.phone.ringOff();
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return cid() == null;
			}
		});
		assertFalse(ConnectionManager.getManager().isCIDOn());
	}

	@Test
	public void aCallerNeitherStoreKnowsShowsAsTheNumber() throws Exception {
		register();
		ring("01099998888");

		assertEquals(session.app.getString(R.string.cid_incomming_call), toast());
		assertEquals("01099998888", title(cid()));
	}

	@Test
	public void withCallerIdOffARingShowsNothing() throws Exception {
		PreferencesManager.setPrefBooleanValue("setting_cid_enable", false);
		register();
		ring("01011112222");

		assertNull(ShadowToast.getLatestToast());
		assertNull(cid());
	}

	@Test
	public void aMobileCallMovedToTheDeskPhoneEndsOnTheMobileAndIsAccepted() throws Exception {
		// A VoIP call is already in progress on the mobile; accepting the ring first ends it, and
		// the DeskPhone gets accept only once the mobile's call state is idle.
		SmvApp voip = SmvApp.register(SmvApp.OFFHOOK, "3001", ""); // the mobile's call is a VoIP one
		register();
		TelephonyManager telephony = (TelephonyManager) session.app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and then off-hook give the first two recorded broadcasts; the idle at the later
		// step gives the third.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "01077778888");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "01077778888");
		ring("01011112222");

		openPopup(cid()).findViewById(R.id.accept).performClick();
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return voip.endedCalls() == 1;
			}
		});
		assertFalse(session.phone.events().contains("accept")); // not while the mobile is still in the call
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		awaitEvent("accept");

		assertEquals(Arrays.asList("phone_ringing", "phone_offhook", "phone_idle"), phoneStates);
	}

	@Test
	public void registerShowsTheConnectionNotificationThatOpensTheIdleScreen() throws Exception {
		register();

		// Takes the first posted notification, relying on the connection notice being the only
		// one.
		Notification connected = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(session.app.getString(R.string.deskphone_connected),
				connected.extras.getString(Notification.EXTRA_TITLE));
		// Opening its intent must bring MainActivity to the top.
		Activity opened = session.host.start(shadowOf(connected.contentIntent).getSavedIntent());
		session.host.run(500);
		assertTrue(opened instanceof MainActivity);
		assertTrue(session.host.top() instanceof MainActivity);
	}
}
