/*
 * Handles messages for PresenceSettingActivity. A function-setting result closes the wait dialog,
 * then calls sendUseFunction on success or restoreAllFunctionState on failure, shows a matching
 * toast and finishes the activity. Codes 100, 101 and 102 show, hide and time out the wait dialog.
 */
package com.obderia.idle.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obderia.netservice.dto.control.CtrlPresenceFunctionSetResult;
import com.obderia.wecontacts.R;

/**
* 메시지 처리 핸들러 
* 
*/
class PresenceSettingHandler extends Handler{
	final PresenceSettingActivity activity;
	
	PresenceSettingHandler(PresenceSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case PresenceSettingActivity.MSG_RESULT: // 수신 메시지
			// Queues 101 so the dialog closes and the pending 102 timeout is removed before the
			// activity finishes.
			activity.handler.sendEmptyMessage(101 );
			CtrlPresenceFunctionSetResult result = (CtrlPresenceFunctionSetResult)msg.obj;
			if(result.isSuccess()){
				activity.presenceInfo.sendUseFunction();
				Toast.makeText(activity,activity.getString(R.string.presence_function_set_success),Toast.LENGTH_SHORT).show();
			} else {
				activity.presenceInfo.restoreAllFunctionState();
				Toast.makeText(activity,activity.getString(R.string.presence_function_set_fail),Toast.LENGTH_SHORT).show();
			}
			activity.finish();
			break;
		case 100: // 대기 다이얼로그 표시
			// This wait is 3 seconds, shorter than the 5 seconds the other handlers use.
			activity.handler.sendEmptyMessageDelayed(102, 3000L);
			activity.progressDialog.show();
			break;
		case 101: // 대기 다이얼로그 숨김
			activity.handler.removeMessages(102);
			activity.progressDialog.cancel();
			activity.progressDialog.dismiss();
			break;
		case 102: // 대기 시간 초과
			activity.progressDialog.cancel();
			activity.progressDialog.dismiss();
			Toast.makeText(activity.getBaseContext(),R.string.server_is_not_response, Toast.LENGTH_SHORT).show();			
			break;
		}
		super.handleMessage(msg);
	}
}
