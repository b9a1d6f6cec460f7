/*
 * Receives message 100, which ResetDataClickListener posts five seconds after a data reset, and
 * calls AutomaticConnectActivity.socketDisconnected on this handler's thread; other codes are
 * ignored.
 */
package com.obderia.idle.setting;

import android.os.Handler;
import android.os.Message;

/**
 * 자동접속 설정 Handler
 * @see Handler
 */
class AutomaticConnectHandler extends Handler {
    
    final AutomaticConnectActivity activity;
    
    AutomaticConnectHandler(AutomaticConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 100:
            activity.socketDisconnected();
            break;
        }
        super.handleMessage(msg);
    }
}
