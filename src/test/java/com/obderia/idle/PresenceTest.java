package com.obderia.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obderia.idle.setting.PresenceSettingActivity;
import com.obderia.idle.setting.SettingActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.stubs.DeskPhone;
import com.obderia.stubs.Host;
import com.obderia.stubs.SmvApp;
import com.obderia.wecontacts.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Presence on the idle screen, once registered with the desk-phone stand-in (model SMT-i5343). */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
	private DeskPhone phone;
	private Host host;
	private final List<Activity> shown = new ArrayList<>();
	private int seen;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		phone = DeskPhone.start("mina", "pw1234", "01055556666", 0, 0);
		Field manager = ConnectionManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		host = new Host();
		SmvApp.register(SmvApp.IDLE, "", "");
		host.setting("host_ip", DeskPhone.HOST);
		host.setting("control_port", String.valueOf(phone.getControlPort()));
		host.setting("multicast_ip", DeskPhone.HOST);
		host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity a) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = new ComponentName(a, a.getClass());
				shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE))
						.setTasks(Collections.singletonList(task));
				shown.add(a);
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		WifiLogin.logIn(host, this::await, "mina", "pw1234");
		host.run(1500);
		main = (MainActivity) host.top();
	}

	@After
	public void tearDown() {
		if (host != null)
			host.stop();
		if (phone != null)
			phone.close();
	}

	private <T extends Activity> T await(Class<T> screen) {
		for (int i = 0; i < 150; i++) {
			for (; seen < shown.size(); seen++)
				if (shown.get(seen).getClass().equals(screen))
					return screen.cast(shown.get(seen++));
			host.run(100);
		}
		throw new AssertionError(screen.getSimpleName() + " never shown; shown: " + shown);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.statusTitle)).getText().toString();
	}

	@Test
	public void idleScreenShowsThePresenceThePhoneHolds() {
		assertTrue(phone.dataRequests().toString(), phone.dataRequests().get(0).startsWith("/Presence"));
		assertEquals(main.currentPresence.getPresenceName(), title());
		assertEquals("ONLINE", main.currentPresence.getPresenceType().toString().toUpperCase());
	}

	@Test
	public void popupChoiceGoesToThePhoneAndAnUpdateIsShown() throws Exception {
		main.findViewById(R.id.statusIcon).performClick();
		ViewGroup rows = (ViewGroup) main.presencePopup.getContentView().findViewById(R.id.idle_presence_popup_list);
		rows.getChildAt(1).performClick();
		host.run(1500);
		assertTrue(phone.awaitFrame("SetPresenceStatus", 3000).body.contains("MEETING"));
		assertEquals("MEETING", phone.data.presenceMode);
		assertEquals("MEETING", main.currentPresence.getPresenceType().toString().toUpperCase());
		assertEquals(main.currentPresence.getPresenceName(), title());

		phone.setPresence("EATING");
		host.run(1500);
		assertEquals("EATING", main.currentPresence.getPresenceType().toString().toUpperCase());
		assertEquals(main.currentPresence.getPresenceName(), title());
	}

	@Test
	public void settingsCheckboxTurnsPresenceOff() throws Exception {
		SettingActivity setting = (SettingActivity) host.start(new Intent(host.app, SettingActivity.class));
		host.run(1500);
		CheckBox box = (CheckBox) setting.findViewById(R.id.presence_checkbox);
		assertTrue(box.isChecked());
		box.performClick();
		host.run(1500);
		assertTrue(phone.awaitFrame("SetPresenceAction", 3000).body.toLowerCase().contains("off"));
		assertFalse(phone.data.presenceAction);
		assertFalse(box.isChecked());
	}

	@Test
	public void functionSetSendsDoNotDisturbForThePresence() throws Exception {
		PresenceSettingActivity edit = (PresenceSettingActivity) host.start(
				new Intent(host.app, PresenceSettingActivity.class).putExtra("PresenceInfoIndex", 0));
		host.run(300);
		// its release is in use: drop that row first, as the select list hides the pair
		String[] names = edit.getResources().getStringArray(R.array.presence_function_type);
		ViewGroup used = (ViewGroup) edit.findViewById(R.id.layout_function_container);
		for (int i = 0; i < used.getChildCount(); i++)
			if (names[3].contentEquals(((TextView) used.getChildAt(i).findViewById(R.id.presence_function_view_title)).getText()))
				used.getChildAt(i).findViewById(R.id.btn_delete).performClick();
		edit.findViewById(R.id.btn_add_function).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		String dnd = names[2];
		ViewGroup rows = (ViewGroup) select.findViewById(R.id.layout_container);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (dnd.contentEquals(((TextView) rows.getChildAt(i)).getText()))
				rows.getChildAt(i).performClick();
		select.findViewById(R.id.btn_select_confirm).performClick();
		edit.findViewById(R.id.btn_confirm).performClick();
		host.run(1500);
		String body = phone.awaitFrame("SetPresenceFunction", 3000).body;
		assertTrue(body, body.contains("callreject"));
		assertEquals("on", phone.data.statuses.get("ONLINE").callReject.toLowerCase());
		assertTrue(edit.isFinishing());
	}
}
