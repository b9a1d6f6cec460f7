/*
 * Maps codes 1000 to 1005 onto the setup activity's dialogs and its socketDisconnected call, and
 * ignores any other code.
 */
package com.obderia.pad;

import android.os.Handler;
import android.os.Message;

class SetupViewHandler extends Handler {

  final PADSetupViewActivity activity;

  SetupViewHandler(PADSetupViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 1000:
      // Progress is reset to 0 before showing, so the bar does not start from the last run's
      // value.
      activity.progressDialog.setProgress(0);
      activity.progressDialog.show();
      break;
    case 1001:
      activity.waitDialog.show();
      break;
    case 1002:
      activity.progressDialog.dismiss();
      break;
    case 1003:
      activity.waitDialog.dismiss();
      break;
    case 1004:
      // arg1 carries the new progress value for code 1004.
      activity.progressDialog.setProgress(msg.arg1);
      break;
    case 1005:
      activity.socketDisconnected();
      break;
    }
    super.handleMessage(msg);
  }
}
