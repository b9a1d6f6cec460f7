/*
 * Handles two broadcasts, and only while the activity is on top. One is a control-channel "NfcMsg"
 * carrying a call-move ack; the other is a direct success action. A success is signalled by an ack
 * with two params whose first differs from the stored UdpIpcMsg timestamp and whose second is
 * SUCCESS, or by the success action. It posts MSG_CALL_MOVE_SUCCESS to the activity's handler and
 * sets finished. The ack's timestamp then replaces the stored one, so a repeated ack with that
 * same timestamp triggers nothing further.
 */
package com.obderia.idle.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.dto.control.CtrlNfcMsg;
import com.obderia.netservice.nfc.UdpIpcMsg;

public class NFCCheckActivity$SocketReceiver extends BroadcastReceiver {
	final NFCCheckActivity activity;

    public NFCCheckActivity$SocketReceiver(NFCCheckActivity activity){
    	this.activity = activity;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts arriving while another screen is on top are dropped entirely.
		if (EnvironmentCheck.isTopActivity(activity.context)) {

            if(intent.getAction().equals("NfcMsg")){
        		
            // The "message" extra becomes a CtrlNfcMsg whose inner text is the UDP-style message
            // decoded next.
            CtrlNfcMsg recData = CtrlNfcMsg.parse(intent.getAction(), intent.getStringExtra("message"));
            	
        	UdpIpcMsg udpMsg = UdpIpcMsg.parseUdpMessageWithDP(recData.getMsg());
				// Only acks with cmd "SDM/WPSM" and the ack function signature count; a null parse
				// result is skipped.
				if ((udpMsg != null) && udpMsg.getCmd().equals("SDM/WPSM")
						&& udpMsg.getFunc().equals("wpsm2sdm_call_move_ack(str,str)")) {
					String[] params = udpMsg.getParams();
					// params[0] is compared with the stored timestamp and params[1] with
					// "SUCCESS"; other lengths are only logged.
					if (params.length == 2) {
						Log.d("NFCCheckActivity", "timestatmp=" 
								+ UdpIpcMsg.getTimeStamp() + ", para[0]=" + params[0] + ",para[1]=" + params[1]);
						
						// timestamp 값이 달라야 함.
						if(!UdpIpcMsg.getTimeStamp().equals(params[0])) {
							// 통화이동 성공의 경우
							if(params[1].equals("SUCCESS")){
								activity.handler.sendEmptyMessage(NFCCheckActivity.MSG_CALL_MOVE_SUCCESS);
								activity.finished = true;
								Log.d("NFCCheckActivity", "send CALL_MOVE_SUCCES");
							}
						}
						
						// 이 timestamp 값은 재 전송을 막기위한 것
						UdpIpcMsg.setTimeStamp(params[0]);
					}
					// Logs the param count for every matching ack, including ones of the wrong
					// length.
					Log.d("NFCCheckActivity", "receiv NfcMessage ack through CTRL CH, Param.length:" + params.length);
				}
			}  else if (intent.getAction().equals("com.saumsungsns.sdm.udp.call_move_success")) {
            	// The direct success action needs no payload or timestamp check.
            	activity.handler.sendEmptyMessage(NFCCheckActivity.MSG_CALL_MOVE_SUCCESS);
            	activity.finished = true;
            	Log.d("NFCCheckActivity", "send CALL_MOVE_SUCCES");
            }
                
		}
	}
}
