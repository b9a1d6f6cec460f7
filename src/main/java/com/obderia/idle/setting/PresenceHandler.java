/*
 * Handles messages for PresenceActivity. Code 1000 hands a received DataMessageResult to the
 * activity's accept, and codes 100, 101 and 102 show, hide and time out the wait dialog.
 */
package com.obderia.idle.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.wecontacts.R;

/**
* 메시지 처리 핸들러 
* 
*/
class PresenceHandler extends Handler{
	final PresenceActivity activity;
	
	PresenceHandler(PresenceActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 1000: // 수신 메시지
			DataMessageResult result = (DataMessageResult)msg.obj;
			activity.accept(result);
			break;
		case 100: // 대기 다이얼로그 표시
			// The timeout is queued before the dialog shows; a 101 within 5 seconds removes it,
			// otherwise 102 closes the dialog and shows a toast.
			activity.handler.sendEmptyMessageDelayed(102, 5000L);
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
			Toast.makeText(activity.getBaseContext(), R.string.server_is_not_response, Toast.LENGTH_SHORT).show();			
			break;
		}
		super.handleMessage(msg);
	}
}
