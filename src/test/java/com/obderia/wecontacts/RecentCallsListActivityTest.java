/*
 * Checks the recent-calls screen against the call log the first sync stored: calls 101 received,
 * 102 dialed and 103 missed. setUp resolves the RECENT_CALLS action, starts the activity and waits
 * for three adapter rows. Tests read rows through the adapter's getView and trigger filters,
 * sources, long presses and menu items. They then wait on the row count or on the "sync" broadcast
 * before checking the DeskPhone data. tearDown removes the default uncaught-exception handler that
 * one test installs, then closes the session.
 */
package com.obderia.wecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obderia.stubs.DeskPhoneData;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.util.CustomDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: the recent calls as the desk phone's sync stored them (calls 101 recv, 102 send, 103 missed). */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsListActivityTest {
	private DeskPhoneSession session;
	private RecentCallsListActivity activity;

	@Before
	public void setUp() throws Exception {
		session = new DeskPhoneSession();
		Intent intent = new Intent("com.obderia.action.RECENT_CALLS");
		// Shows that the manifest maps the action to this activity before it is started.
		assertEquals(RecentCallsListActivity.class.getName(),
				session.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		activity = (RecentCallsListActivity) session.host.start(intent);
		// Rows load asynchronously, so tests begin only once all three calls are in the adapter.
		awaitRows(3);
	}

	@After
	public void tearDown() {
		// The default handler is process-wide; left in place, it would swallow crashes in later
		// tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (session != null) {
			session.close();
		}
	}

	private void awaitRows(final int rows) throws Exception {
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mAdapter.getCount() == rows;
			}
		});
	}

	private View row(int position) {
		ListView list = activity.getListView();
		// A null convertView binds a new row each time, from the adapter's current cursor.
		return activity.mAdapter.getView(position, null, list);
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	@Test
	public void callsComeNewestFirstByDayWithTheContactsNames() throws Exception {
		// Newest first: missed 103, then 102, then 101.
		assertEquals(103, activity.mAdapter.getItemId(0));
		assertEquals(102, activity.mAdapter.getItemId(1));
		assertEquals(101, activity.mAdapter.getItemId(2));
		// 102 and 101 are on the same day: only the first of them shows the day
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.root_view).getVisibility());
		assertEquals(View.GONE, row(2).findViewById(R.id.root_view).getVisibility());
		// The number field shows the contact's name only after the lookup finishes, so it is
		// polled rather than read once.
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(0, R.id.number).equals("Chloe Kim") && rowText(1, R.id.number).equals("Bruno Diaz")
						&& rowText(2, R.id.number).equals("Alice Park");
			}
		});
		// Once listed, missed call 103 has been marked read in the store, with "new" set to 0.
		Cursor c = session.app.getContentResolver().query(WePhoneCallLog.Calls.CONTENT_URI, new String[] { "new" },
				"_id=103", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void filterAndSourceRequeryTheCalls() throws Exception {
		// Filter choice 1 keeps only dialed call 102 and changes the title; choice 3 keeps only
		// missed call 103.
		new RecentCallsSortListener(activity).onClick(null, 1);
		awaitRows(1);
		assertEquals(102, activity.mAdapter.getItemId(0));
		assertEquals(activity.getString(R.string.title_dialed_filter), activity.mTitleView.getText().toString());
		new RecentCallsSortListener(activity).onClick(null, 3);
		awaitRows(1);
		assertEquals(103, activity.mAdapter.getItemId(0));

		// back clears the filter first
		activity.onBackPressed();
		awaitRows(3);
		assertFalse(activity.isFinishing());

		// the phone's own call log holds nothing
		activity.findViewById(R.id.right_button).performClick();
		// The fake View only reports the id of the item that picks the phone's own call log, which
		// holds no calls here.
		activity.onClick(new View(activity) {
			@Override
			public int getId() {
				return R.id.select_device_item_google_account;
			}
		});
		awaitRows(0);
	}

	@Test
	public void aRowDialsOnTheDeskPhoneAndCopiesItsNumber() throws Exception {
		// Connects first, so the dial reaches the DeskPhone as a ClickToDial frame.
		session.connect();
		row(1).findViewById(R.id.message_button).performClick();
		session.host.run(200);
		// Waits up to 5000 ms for the frame; its body must carry the number of call 102.
		assertTrue(session.phone.awaitFrame("ClickToDial", 5000).body.contains("2012"));

		// Position 2 is call 101; option 1 of its dialog copies the number to the clipboard.
		activity.onItemLongClick(activity.getListView(), null, 2, 101);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		options.performItemClick(null, 1, 1);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("01011112222", clipboard.getText().toString());
	}

	@Test
	public void aLongPressOnARowOpensItsOptionsAndNotTheRow() throws Exception {
		ListView list = activity.getListView();
		// Uses the first laid-out child, which exists because setUp ran the host until the rows
		// were bound.
		View first = list.getChildAt(0);
		float x = first.getWidth() / 2f;
		float y = first.getTop() + first.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press past the long-press timeout, with a 300 ms margin, before lifting.
		session.host.run(ViewConfiguration.getLongPressTimeout() + 300);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		session.host.run(300);

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The same activity on top means the release did not also open the row.
		assertSame(activity, session.host.top());
	}

	@Test
	public void aDeletedCallGoesOnlyOnceTheDeskPhoneConfirms() throws Exception {
		activity.onItemLongClick(activity.getListView(), null, 0, 103);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// Option 2 deletes; confirming leaves all three rows shown until the desk phone answers.
		options.performItemClick(null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
		assertEquals(3, activity.mAdapter.getCount());

		// After the sync the list drops to two, headed by 102, and the DeskPhone no longer holds
		// 103.
		session.awaitBroadcast("sync");
		awaitRows(2);
		assertEquals(102, activity.mAdapter.getItemId(0));
		assertFalse(session.phone.data.callLogs.containsKey(103L));
	}

	@Test
	public void aDeskPhoneCallOpensItsNumbersCalls() throws Exception {
		// Call 102 opens its detail, which lists this number's calls: one dialed call lasting
		// "04:00".
		activity.getListView().performItemClick(row(1), 1, 102);
		session.host.run(100);
		CallDetailActivity detail = (CallDetailActivity) session.host.top();
		ListView calls = detail.getListView();
		assertEquals(1, calls.getAdapter().getCount());
		View call = calls.getAdapter().getView(0, null, calls);
		assertEquals(activity.getString(R.string.dialed_call), ((TextView) call.findViewById(R.id.type_text)).getText().toString());
		assertEquals("04:00", ((TextView) call.findViewById(R.id.call_duration)).getText().toString());
		assertEquals("1", ((TextView) call.findViewById(R.id.call_count)).getText().toString());
		// Finished and run so the detail screen is gone before the session closes.
		detail.finish();
		session.host.run(100);
	}

	@Test
	public void aReSyncWithTheListShowingKeepsEachRowsCall() throws Exception {
		// Call 104, received from the first contact's number, is added to the DeskPhone data only;
		// the sync below brings it into the store as the newest row.
		DeskPhoneData.CallLog call = new DeskPhoneData.CallLog();
		call.id = 104;
		call.type = "recv";
		call.kind = "audio";
		call.number = "01011112222";
		call.trunkId = "-1";
		call.date = "16122026120000";
		session.phone.data.callLogs.put(104L, call);
		final Throwable[] crash = new Throwable[1];
		// Catches a crash on any thread while rows rebind during the re-sync; the final assert
		// fails if one happened.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crash[0] = e;
			}
		});
		// The sync menu item is chosen by its string resource id in the tag.
		LinearLayout sync = new LinearLayout(activity);
		sync.setTag(R.string.title_action_sync);
		activity.onClick(sync);
		// the rows are bound over and over while the names are looked up again
		session.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mAdapter.getCount() == 4 && rowText(0, R.id.number).equals("Alice Park")
						&& rowText(1, R.id.number).equals("Chloe Kim") && rowText(2, R.id.number).equals("Bruno Diaz")
						&& rowText(3, R.id.number).equals("Alice Park");
			}
		});
		// 104 is newest and first, and 101 is now last of four.
		assertEquals(104, activity.mAdapter.getItemId(0));
		assertEquals(101, activity.mAdapter.getItemId(3));
		assertEquals(null, crash[0]);
	}
}
