/*
 * A Runnable that waits 300 ms, ignoring any interruption, then kills its own process with
 * Process.killProcess.
 */
package com.obderia.idle;

import android.os.Process;

/**
 * Ends the app's process shortly after MainActivity finishes.
 */
class ProcessKiller implements Runnable {
	final MainActivity activity;

	ProcessKiller(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		Process.killProcess(Process.myPid());
	}
}
