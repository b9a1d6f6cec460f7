/*
 * On a click, cancels setup, dismisses and drops the cancel dialog, and resets preferences. It
 * then posts 1005 to the activity's handler 5000 ms later.
 */
package com.obderia.pad;

import android.view.View;

import com.obderia.common.PreferencesManager;

class SetupCancelClickListener implements View.OnClickListener {

  final PADSetupViewActivity activity;

  SetupCancelClickListener(PADSetupViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.cancelSetup();

    activity.cancelDialog.dismiss();
    activity.cancelDialog = null;

    PreferencesManager.initialization();
    // 1005: socket disconnected
    activity.handler.sendEmptyMessageDelayed(1005, 5000);
  }
};
