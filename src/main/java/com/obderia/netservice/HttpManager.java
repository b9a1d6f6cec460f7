/*
 * Static front for HTTP traffic: sendMessage queues each DataMessage's POST as an HttpExcute on a
 * five-thread pool, and every result goes to one shared HttpResultDispatcher that fans it out to
 * the registered listeners. The deinitialized flag, read and written under the class lock, makes
 * that dispatcher drop results.
 */
package com.obderia.netservice;

import com.obderia.netservice.dto.data.DataMessage;
import com.obderia.netservice.interfaces.OnHttpResultListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
	
	private static final int threadCount = 5;
	private static final ExecutorService executor = Executors.newFixedThreadPool(threadCount);
	private static OnHttpResultListener defaultListener = new HttpResultDispatcher();
	private static boolean deinitialized = false;
	// pool threads iterate it while screens add and remove themselves: each dispatch walks a snapshot
	static List<OnHttpResultListener> listeners = new CopyOnWriteArrayList<OnHttpResultListener>();
	
	/**
	 * Removing first keeps a listener registered at most once and moves it to the end of the
	 * dispatch order.
	 */
	public static void addOnHttpResultListener(OnHttpResultListener listener) {
		listeners.remove(listener);
		listeners.add(listener);
	}
	
	public static synchronized boolean isDeinitialize() {
		return deinitialized;
	}
	
	public static void removeOnHttpResultListener(OnHttpResultListener listener) {
		listeners.remove(listener);
	}
	
	public static void sendMessage(DataMessage message) {
		// Up to five requests run at once, so results can arrive in a different order than they
		// were sent.
		executor.execute(new HttpExcute(message.getMessageType(), message.getHeader(), defaultListener));
	}
	
	public static synchronized void setDeinitialize(boolean deinit) {
		deinitialized = deinit;
	}
}
