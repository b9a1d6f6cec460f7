/*
 * Button callbacks for the register-fail dialog: the left button restarts the app and the right
 * button opens the activity's alert dialog. Both then dismiss registerFailDialog, which must
 * already exist on the activity.
 */
package com.obderia.pad;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;

class ConfirmDialogListener implements OnButtonClickListener {

  final PADActivity activity;

  ConfirmDialogListener(PADActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLeftButtonClick(CustomDialog dialog, boolean memoryChecked, String inputString) {
    activity.restartApp();
    activity.registerFailDialog.dismiss();
  }

  @Override
  public void onRightButtonClick(CustomDialog dialog, boolean memoryChecked, String inputString) {
    activity.showAlertDialog();
    activity.registerFailDialog.dismiss();
  }
}
