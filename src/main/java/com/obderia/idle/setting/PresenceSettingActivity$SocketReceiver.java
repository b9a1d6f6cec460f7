/*
 * Turns each "SetPresenceFunction" broadcast into a parsed CtrlPresenceFunctionSetResult and posts
 * it as MSG_RESULT to the owning PresenceSettingActivity's handler. It does not check which screen
 * is in front.
 */
package com.obderia.idle.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.obderia.netservice.dto.control.CtrlPresenceFunctionSetResult;

public class PresenceSettingActivity$SocketReceiver extends BroadcastReceiver {
	
	final PresenceSettingActivity activity;

	public PresenceSettingActivity$SocketReceiver(PresenceSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		String action = intent.getAction();
		if (action.equals("SetPresenceFunction")) {
			CtrlPresenceFunctionSetResult controlMsg = 
					CtrlPresenceFunctionSetResult.parse(intent.getAction(), intent.getStringExtra("message"));
			
			Message resMsg = new Message();
			resMsg.what = PresenceSettingActivity.MSG_RESULT;
			resMsg.obj = controlMsg;
			activity.handler.sendMessage(resMsg);
		}
	}
}
