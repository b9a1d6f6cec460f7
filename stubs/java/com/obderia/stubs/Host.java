/*
 * Everything is driven from run(): each 20 ms pass idles the main looper, drains Robolectric's
 * queues of started and stopped services and started activities, takes finished activities off,
 * destroys cleared ones whose time has come and fires due alarms. The stack, services, clearing
 * and requestCodes maps are shared by start, finishFinished, run and stop with no locking.
 */
package com.obderia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Android system around the app under Robolectric: it runs the main looper in
 * step with real time, hands the services the app starts to their Service objects (created once,
 * destroyed when stopped), binds the app's own services, sets off alarms when due, starts the
 * activities the app starts and keeps them in a back stack (the running task ActivityManager
 * reports) as Android does with their flags, launch modes and results, and draws the top activity
 * into a PNG.
 *
 * <pre>
 * Host host = new Host();
 * Activity a = host.launch();          // the manifest's MAIN/LAUNCHER activity
 * host.run(3000);                      // 3 s of looper, services and activities
 * host.screenshot(new File("target/screen.png"));
 * </pre>
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Activities that FLAG_ACTIVITY_CLEAR_TOP took off the stack, with the looper time they are destroyed at. */
	private final Map<ActivityController<? extends Activity>, Long> clearing = new LinkedHashMap<>();
	private static final long TRANSITION_MILLIS = 300;
	/** The request codes of the activities started for a result. */
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private int startId;

	public Host() {
		bindOwnServices();
	}

	/** Answers bindService for every service of the manifest with a binder that creates the service on first use. */
	private void bindOwnServices() {
		PackageInfo info;
		try {
			info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (info.services == null)
			return;
		for (ServiceInfo s : info.services) {
			ComponentName cn = new ComponentName(app.getPackageName(), s.name);
			Intent intent = new Intent().setComponent(cn);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, new LazyBinder(cn, intent));
		}
	}

	/** A binder that creates the service and asks its onBind at first use, as Android does on a bind. */
	private final class LazyBinder extends Binder {
		private final ComponentName cn;
		private final Intent intent;
		private IBinder real;

		LazyBinder(ComponentName cn, Intent intent) {
			this.cn = cn;
			this.intent = intent;
		}

		/**
		 * Unbinding never reaches the service: it gets no onUnbind and, unlike Android, a service
		 * that was only bound is not destroyed when its last client leaves; it lasts until stop().
		 */
		private IBinder real() {
			if (real == null)
				real = service(cn, intent).get().onBind(intent);
			return real;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			IBinder b = real();
			return b == null ? null : b.queryLocalInterface(descriptor);
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			IBinder b = real();
			return b != null && b.transact(code, data, reply, flags);
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(ComponentName cn, Intent intent) {
		ServiceController<? extends Service> c = services.get(cn.getClassName());
		if (c == null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
				c = Robolectric.buildService(cls, intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// known before its onCreate runs: a bind made meanwhile reaches this same service
			services.put(cn.getClassName(), c);
			c.create();
		}
		return c;
	}

	/** The running Service object of this class, or null. */
	public <T extends Service> T runningService(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : cls.cast(c.get());
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty())
			throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
		main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		Activity a = start(main);
		if (a == null)
			throw new IllegalStateException("the launcher " + found.get(0).activityInfo.name + " is not built");
		return a;
	}

	/** Starts an activity of the app on top of the stack, as startActivity would; null when it resolves to none. */
	public Activity start(Intent intent) {
		return start(intent, -1);
	}

	/** As startActivityForResult from the activity on top when requestCode is 0 or more: the result reaches it. */
	@SuppressWarnings("unchecked")
	private Activity start(Intent intent, int requestCode) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
		if (name == null)
			return null;
		Class<? extends Activity> cls;
		ActivityInfo info;
		try {
			cls = (Class<? extends Activity>) Class.forName(name);
			info = app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			return null;
		}
		// Only singleTop is honoured; singleTask and singleInstance launch modes and task flags
		// such as FLAG_ACTIVITY_NEW_TASK are ignored, so such an activity still gets a new
		// instance on this one stack where Android would reuse it or give it its own task.
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		boolean cleared = false;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// an instance already in the stack comes forward: what is above it goes, and the
			// instance itself too unless it is single top, when it takes the intent
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().getClass() == cls) {
					cleared = clear(singleTop ? k + 1 : k);
					break;
				}
			}
		}
		ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (singleTop && prev != null && prev.get().getClass() == cls) {
			if (!cleared)
				prev.pause();
			prev.newIntent(intent);
			// one that finished meanwhile is not resumed: finishFinished takes it off
			if (!prev.get().isFinishing())
				comeBack(prev, cleared);
			return prev.get();
		}
		if (prev != null && !cleared)
			prev.pause();
		tasks(new ComponentName(app.getPackageName(), name));
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
		if (c.get().isFinishing()) {
			// finished in onCreate: destroyed without being started; the one below comes back
			c.destroy();
			if (prev != null)
				comeBack(prev, cleared);
			return c.get();
		}
		c.start().postCreate(null).resume().visible().topActivityResumed(true);
		if (prev != null && !cleared)
			prev.stop();
		stack.add(c);
		if (prev != null && requestCode >= 0)
			requestCodes.put(c.get(), requestCode);
		return c.get();
	}

	/** The activity comes back on top: restarted if it was stopped, and resumed. */
	private void comeBack(ActivityController<? extends Activity> c, boolean stopped) {
		tasks(c.get().getComponentName());
		if (stopped)
			c.restart();
		c.resume();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP: the activities from this place up finish and leave the stack (the
	 * resumed one is paused), but are stopped and destroyed only after the main looper has run on
	 * for the transition, as the system does; what they posted meanwhile still runs.
	 */
	private boolean clear(int from) {
		if (from >= stack.size())
			return false;
		stack.get(stack.size() - 1).pause();
		while (stack.size() > from) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			c.get().finish();
			clearing.put(c, SystemClock.uptimeMillis() + TRANSITION_MILLIS);
		}
		return true;
	}

	/** Takes finished activities off the stack; the one that comes on top gets the results owed to it and is resumed. */
	private void finishFinished() {
		int top = stack.size() - 1;
		boolean topGone = false;
		List<Runnable> results = new ArrayList<>();
		for (int k = top; k >= 0; k--) {
			final ActivityController<? extends Activity> c = stack.get(k);
			if (!c.get().isFinishing())
				continue;
			stack.remove(k);
			final Integer requestCode = requestCodes.remove(c.get());
			final Activity caller = k > 0 ? stack.get(k - 1).get() : null;
			if (requestCode != null && caller != null && !caller.isFinishing()) {
				results.add(new Runnable() {
					public void run() {
						shadowOf(caller).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(),
								shadowOf(c.get()).getResultIntent());
					}
				});
			}
			if (c.get().isResumed())
				c.pause();
			c.stop().destroy();
			topGone |= k == top;
		}
		ActivityController<? extends Activity> c = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (topGone) {
			tasks(c == null ? null : c.get().getComponentName());
			if (c != null)
				c.restart();
		}
		// onActivityResult comes right before onResume
		for (Runnable r : results)
			r.run();
		if (topGone && c != null)
			c.resume();
	}

	/** The running task as ActivityManager.getRunningTasks reports it: this activity on top of the stack. */
	private void tasks(ComponentName top) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (top != null) {
			ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
			t.topActivity = top;
			t.baseActivity = stack.isEmpty() ? top : stack.get(0).get().getComponentName();
			t.numActivities = stack.size() + 1;
			tasks.add(t);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** The app's activity this intent goes to; null for none, or for several (Android asks the user then). */
	private String resolve(Intent intent) {
		// An intent that resolves only to another package's activity gives null here, while
		// Android would start that app's activity.
		List<ResolveInfo> r = app.getPackageManager().queryIntentActivities(intent, 0);
		return r.size() != 1 || !app.getPackageName().equals(r.get(0).activityInfo.packageName) ? null
				: r.get(0).activityInfo.name;
	}

	/** The activity on top, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper, the started services and activities for this many milliseconds of real time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ShadowApplication shadowApp = shadowOf(app);
		do {
			looper.idleFor(Duration.ofMillis(20));
			Intent i;
			while ((i = shadowApp.getNextStartedService()) != null) {
				ComponentName cn = i.getComponent();
				if (cn == null) {
					ResolveInfo r = app.getPackageManager().resolveService(i, 0);
					if (r == null)
						continue;
					cn = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
				}
				// A start of another package's service is dropped, where Android would start that
				// app's service.
				if (!app.getPackageName().equals(cn.getPackageName()))
					continue;
				// Robolectric lists bound intents with the started ones; the app's binds carry
				// neither action nor extras, its starts always one of them
				if (i.getAction() == null && (i.getExtras() == null || i.getExtras().isEmpty()))
					continue;
				service(cn, i).withIntent(i).startCommand(0, ++startId);
			}
			while ((i = shadowApp.getNextStoppedService()) != null) {
				if (i.getComponent() != null) {
					// stopService destroys the service here even while clients are still bound,
					// whereas Android keeps a service with live auto-create bindings running until
					// they unbind.
					ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
					if (c != null)
						c.destroy();
				}
			}
			for (String name : new ArrayList<>(services.keySet())) {
				ServiceController<? extends Service> c = services.get(name);
				if (shadowOf(c.get()).isStoppedBySelf()) {
					services.remove(name);
					c.destroy();
				}
			}
			// Robolectric lists each start twice: alone, and with its request code (-1 for none)
			while ((i = shadowApp.getNextStartedActivity()) != null)
				start(i, ReflectionHelpers.<ShadowActivity.IntentForResult>callInstanceMethod(
						shadowOf(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult").requestCode);
			finishFinished();
			for (Iterator<Map.Entry<ActivityController<? extends Activity>, Long>> it = clearing.entrySet().iterator(); it.hasNext();) {
				Map.Entry<ActivityController<? extends Activity>, Long> e = it.next();
				if (e.getValue() <= SystemClock.uptimeMillis()) {
					e.getKey().stop().destroy();
					it.remove();
				}
			}
			// alarms go off when due, each by its own clock (the wall clock for RTC ones)
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
				if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime()))
					alarms.fireAlarm(a);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		looper.idle();
	}

	/** Draws the top activity's window into a PNG file and returns it. */
	public File screenshot(File file) throws IOException {
		Activity a = top();
		if (a == null)
			throw new IllegalStateException("no activity on screen");
		// Only the activity's own window is drawn: dialogs, popups and toasts, which Android shows
		// in windows of their own, and the system bars are missing from the PNG.
		View root = a.getWindow().getDecorView();
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Writes the app's settings (its default SharedPreferences file, as PreferencesManager keeps them). */
	public void setting(String key, String value) {
		app.getSharedPreferences((String) null, Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
	}

	/** Destroys what is still running. */
	public void stop() {
		for (ActivityController<? extends Activity> c : clearing.keySet())
			c.stop().destroy();
		clearing.clear();
		// only the top one is resumed; those below it were paused and stopped when it came
		if (!stack.isEmpty())
			stack.remove(stack.size() - 1).pause().stop().destroy();
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).destroy();
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		services.clear();
	}
}
