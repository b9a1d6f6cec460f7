/*
 * Handles messages for SettingActivity. Code 1000 passes a received DataMessageResult to the
 * activity, 1001 reports the outcome of a presence action setting, and 100, 101 and 102 manage the
 * wait dialog and its 5-second timeout.
 */
package com.obderia.idle.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obderia.netservice.dto.control.CtrlPresenceActionSetResult;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.wecontacts.R;

/**
* 메시지 처리 핸들러 
* 
*/
class SettingHandler extends Handler{
	final SettingActivity activity;
	SettingHandler(SettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1000: // 수신 메시지
			DataMessageResult result = (DataMessageResult)msg.obj;
			activity.accept(result);
			break;
		case 1001: // 전송 결과
			CtrlPresenceActionSetResult resultSend = (CtrlPresenceActionSetResult)msg.obj;
			// The checkbox is toggled only when the result reports success, so a failed request
			// leaves it as it was.
			if(resultSend.isSuccess()){
				Toast.makeText(activity.getBaseContext(),R.string.presence_action_set_success, Toast.LENGTH_SHORT).show();
				activity.presenceCheckBox.toggle();
			}else{
				Toast.makeText(activity.getBaseContext(),R.string.presence_action_set_fail, Toast.LENGTH_SHORT).show();
			}
			// Sent for both outcomes, so the dialog closes and the pending 102 timeout is removed
			// either way.
			activity.uiHandler.sendEmptyMessage(101 );
			
			break;
		case 100: // 대기 다이얼로그 표시
			activity.uiHandler.sendEmptyMessageDelayed(102, 5000L);
			activity.progressDialog.show();
			break;
		case 101: // 대기 다이얼로그 숨김
			activity.uiHandler.removeMessages(102);
			activity.progressDialog.cancel();
			activity.progressDialog.dismiss();
			break;
		// Runs when no 101 removed the delayed 102 that code 100 scheduled.
		case 102: // 대기 시간 초과
			activity.progressDialog.cancel();
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getBaseContext(),R.string.server_is_not_response, Toast.LENGTH_SHORT).show();			
			break;
		}
		super.handleMessage(msg);
	}
}
