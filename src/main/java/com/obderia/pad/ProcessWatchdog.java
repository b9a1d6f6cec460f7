/*
 * A Runnable that keeps querying the running processes, finds this app's own process, and restarts
 * the package whenever that process has dropped to background importance. It returns only when the
 * process list comes back null.
 */
package com.obderia.pad;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

class ProcessWatchdog implements Runnable {

  final PADActivity activity;

  ProcessWatchdog(PADActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    String processName = activity.getApplicationInfo().processName;
    List<RunningAppProcessInfo> processList;

    while ((processList = manager.getRunningAppProcesses()) != null) {
      for (RunningAppProcessInfo processInfo : processList) {
        if (processInfo.processName.equals(processName)) {
          // Importance values grow as priority falls, so this check covers background and every
          // less important level.
          if (processInfo.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
            manager.restartPackage(activity.getPackageName());
          }
          // yield is only a hint to the scheduler; the loop queries again at once, so run() blocks
          // its thread and must not run on the UI thread.
          Thread.yield();
          break;
        }
      }
    }
  }
}
