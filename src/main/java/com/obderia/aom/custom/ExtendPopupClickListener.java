/*
 * Translates a tap in the action bar's extended popup into a popup action and passes it to every
 * listener registered on that bar. The tapped child's position picks the action, then the popup is
 * dismissed, then the listeners are called in list order.
 */
package com.obderia.aom.custom;

import android.view.View;
import android.view.View.OnClickListener;

import com.obderia.aom.define.AOMExtendPopupType;
import com.obderia.aom.listener.OnExtendPopupClickListener;
import com.obderia.common.EnvironmentCheck;

import java.util.ArrayList;

class ExtendPopupClickListener implements OnClickListener {

    final AOMActionBar aomActionBar;

    ExtendPopupClickListener(AOMActionBar aomActionBar) {
        this.aomActionBar = aomActionBar;
    }

    @Override
    public void onClick(View v) {
        // Position 0 means Edit only on desk phone type 0 and Setting otherwise; positions past 3,
        // or a view not in the layout (-1), fall back to Cancel.
        int index = this.aomActionBar.extendPopupLayout.indexOfChild(v);
        AOMExtendPopupType type = AOMExtendPopupType.Cancel;

        switch (index) {
            case 0:
                if (EnvironmentCheck.isDeskPhoneType() == 0) {
                    type = AOMExtendPopupType.Edit;
                } else {
                    type = AOMExtendPopupType.Setting;
                }
                break;
            case 1:
                type = AOMExtendPopupType.Delete;
                break;
            case 2:
                type = AOMExtendPopupType.Setting;
                break;
            case 3:
                type = AOMExtendPopupType.Cancel;
                break;
        }
        this.aomActionBar.extendPopup.dismiss();

        for (OnExtendPopupClickListener listener : (ArrayList<OnExtendPopupClickListener>) this.aomActionBar.extendPopupListeners) {
            listener.onExtendPopupClick(type);
        }
    }
}
