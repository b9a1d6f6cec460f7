/*
 * Handles three broadcasts for SettingActivity, but only while it is the top activity; broadcasts
 * arriving at other times are dropped. A presence-set result is parsed and posted to uiHandler as
 * 1001. A presence-updated notice triggers a new presence query when it reports a change. A
 * contact upload result ends the wait, stores and shows the flag, and posts 101.
 */
package com.obderia.idle.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.dto.control.CtrlPresenceActionSetResult;
import com.obderia.netservice.dto.control.CtrlPresenceUpdated;

/**
 * Broadcast receiver for update checkbox value
 * @see BroadcastReceiver
 */
public class SettingActivity$SocketReceiver extends BroadcastReceiver {
    
    final SettingActivity activity;

    public SettingActivity$SocketReceiver(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(EnvironmentCheck.isTopActivity(activity)) {
            final String action = intent.getAction();
            
            if(action.equals("SetPresenceAction")) {
                // Parsing happens here, and only the parsed object crosses to uiHandler; the
                // literal 1001 equals SettingActivity.MSG_PRESENCE_SET_RESULT and must stay in
                // step with it.
                CtrlPresenceActionSetResult presenceActionSetResult = CtrlPresenceActionSetResult.parse(intent.getAction(), intent.getStringExtra("message"));
                Message uiMsg = new Message();
                uiMsg.what = 1001;
                uiMsg.obj = presenceActionSetResult;
                activity.uiHandler.sendMessage(uiMsg);
            }
            else if(action.equals("PresenceUpdated")) {
                CtrlPresenceUpdated presenceUpdated = CtrlPresenceUpdated.parse(intent.getAction(), intent.getStringExtra("message"));
                if(presenceUpdated.isUpdated())
                    activity.sendPresenceQuery();
            }
            else if(action.equals("upload_contact_sync")) {
                activity.awaitingHttpResult = false;
                // A missing extra counts as false, which turns contact sync off.
                boolean result = intent.getBooleanExtra("upload", false);
                PreferencesManager.setPrefBooleanValue("setting_contacts_sync", result);
                // setChecked fires SettingActivity.onCheckedChanged. A false result also sends the
                // disable message. A true result starts no new upload while the progress dialog
                // opened for this upload is still showing.
                activity.contactsSyncCheckBox.setChecked(result);
                activity.uiHandler.sendEmptyMessage(101);
            }
        }
    }
}
