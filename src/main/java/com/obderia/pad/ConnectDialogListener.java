/*
 * Button callbacks for the activity's alert dialog: the left button restarts the app, and the
 * right button resets stored preferences and opens the connect screen for a result. Both then
 * dismiss alertDialog.
 */
package com.obderia.pad;

import android.content.Intent;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivityLand;

class ConnectDialogListener implements OnButtonClickListener {

  final PADActivity activity;

  ConnectDialogListener(PADActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLeftButtonClick(CustomDialog dialog, boolean memoryChecked, String inputString) {
    activity.restartApp();
    activity.alertDialog.dismiss();
  }

  /* 메모리 초기화 후 연결 시작 */
  @Override
  public void onRightButtonClick(CustomDialog dialog, boolean memoryChecked, String inputString) {
    PreferencesManager.initialization();

    Intent intent = new Intent(activity, ConnectMainActivityLand.class);
    // Request code 2 is the value the activity's result callback receives back for this screen.
    activity.startActivityForResult(intent, 2);
    activity.alertDialog.dismiss();
  }
}
