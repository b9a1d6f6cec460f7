/*
 * Click handler for AutomaticConnectActivity's reset dialog. It disconnects the socket and closes
 * and drops the dialog. It then resets preferences, the main sync flag and both AOMDataManager
 * classes, and deletes every call log, group and raw contact row. Five seconds later message 100
 * reaches AutomaticConnectHandler, which calls socketDisconnected.
 */
package com.obderia.idle.setting;

import android.content.ContentResolver;
import android.view.View;
import android.view.View.OnClickListener;

import com.obderia.aom.util.AOMDataManager;
import com.obderia.common.PreferencesManager;
import com.obderia.idle.MainActivity;
import com.obderia.wecontacts.providers.WePhoneCallLog.Calls;
import com.obderia.wecontacts.providers.WePhoneContract.Groups;
import com.obderia.wecontacts.providers.WePhoneContract.RawContacts;

/**
 * 데이타 초기화 Click 리스너
 * @see OnClickListener
 */
class ResetDataClickListener implements OnClickListener {
    
    final AutomaticConnectActivity activity;

    ResetDataClickListener(AutomaticConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.disconnectSocket();
        activity.resetDialog.dismiss();
        // Nulling the field means the activity has to build a new dialog before it can offer
        // another reset.
        activity.resetDialog = null;
        
        PreferencesManager.initialization();
        MainActivity.initSyncFlag();
        AOMDataManager.initialize();
        com.obderia.pad.util.AOMDataManager.initialize();
        ContentResolver mContentResolver = activity.getContentResolver();
        // Null selection arguments delete every row of each table.
        mContentResolver.delete(Calls.CONTENT_URI, null, null);
        mContentResolver.delete(Groups.CONTENT_URI, null, null);
        mContentResolver.delete(RawContacts.CONTENT_URI, null, null);
        activity.handler.sendEmptyMessageDelayed(100, 5000);
    }
    
}
