/*
 * Tests HttpManager's static listener list and how HttpExcute turns a reply into a
 * DataMessageResult, against a desk phone started by DeskPhoneSession. Results reach the test
 * through screen, a listener that puts every result into a blocking queue so a test can wait with
 * a timeout. The listener list is static and shared by the whole process, so it is cleared both
 * before and after each test.
 */
package com.obderia.netservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.data.DataPresenceQuery;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.stubs.DeskPhone;
import com.obderia.wecontacts.DeskPhoneSession;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data channel's requests and the results they hand to the screens, against the desk-phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	private DeskPhoneSession session;
	/**
	 * A thread-safe queue: a result may be added from a worker thread while the test waits in
	 * poll.
	 */
	private final BlockingQueue<DataMessageResult> results = new LinkedBlockingQueue<DataMessageResult>();
	private final OnHttpResultListener screen = new OnHttpResultListener() {
		public void onHttpResult(DataMessageResult result) {
			results.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		session = new DeskPhoneSession(false);
		// a fresh process: no screen listens yet
		HttpManager.listeners.clear();
	}

	@After
	public void tearDown() {
		HttpManager.listeners.clear();
		session.close();
	}

	@Test
	public void aScreenLeavingOnItsResultLeavesTheNextOneItsResult() throws Exception {
		// This listener removes itself while a result is being delivered; screen, added after it,
		// must still be called, so delivery must not skip the next listener when the list shrinks.
		HttpManager.addOnHttpResultListener(new OnHttpResultListener() {
			public void onHttpResult(DataMessageResult result) {
				HttpManager.removeOnHttpResultListener(this);
			}
		});
		HttpManager.addOnHttpResultListener(screen);

		HttpManager.sendMessage(new DataPresenceQuery(DeviceType.SmartPhone));
		// Waits up to 15 seconds; null means screen was never called.
		DataMessageResult result = results.poll(15, TimeUnit.SECONDS);
		assertNotNull(result);
		assertTrue(result.isSuccess());
	}

	@Test
	public void aReplyThatDoesNotParseIsAFailure() throws Exception {
		// a module query answered 200 with an empty body
		new HttpExcute(DataMessageType.AomModuleQuery,
				new HttpPost("http://" + DeskPhone.HOST + ":" + DeskPhone.DATA_PORT + "/Contacts/picture/smartphone"),
				screen).run();
		// run() executes on the test thread, so the result is queued before it returns and poll
		// needs no timeout; if nothing was queued, poll returns null and this line throws
		// NullPointerException.
		assertFalse(results.poll().isSuccess());
	}
}
