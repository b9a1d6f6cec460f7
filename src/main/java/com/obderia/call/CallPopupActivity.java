/*
 * Shows the caller number held by ConnectionManager and offers accept or reject. Each choice
 * either sends a control message to SocketService, carried as its XML text in the message extra,
 * or asks ConnectionManager to connect the call. The popup then closes.
 */
package com.obderia.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.control.CtrlSmartCidCallAccept;
import com.obderia.netservice.dto.control.CtrlSmartCidCallReject;
import com.obderia.wecontacts.R;

/**
 * The desk phone's incoming call, opened from the caller-ID notification: answer it (the mobile's
 * own call is ended first; the accept then goes out when the mobile is idle) or reject it.
 */
public class CallPopupActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_popup);

		ConnectionManager manager = ConnectionManager.getManager();
		TextView info = (TextView) findViewById(R.id.cid_info);
		info.setText(manager.getCIDNumber());

		findViewById(R.id.accept).setOnClickListener(this);
		findViewById(R.id.reject).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept:
			ConnectionManager manager = ConnectionManager.getManager();
			// The accept is sent at once only when the mobile is idle. Ringing or off-hook takes
			// the requestCallConnection path, so no accept leaves from here while the mobile is
			// busy.
			if (manager.getPhoneState() == TelephonyManager.CALL_STATE_IDLE)
				send(new CtrlSmartCidCallAccept());
			else
				manager.requestCallConnection();
			break;
		case R.id.reject:
			send(new CtrlSmartCidCallReject());
			break;
		}
		// Reached after either button, so the popup always closes after one tap.
		finish();
	}

	private void send(ControlMessage message) {
		// Each message starts the service with its own intent; the service receives the XML text,
		// not the message object.
		Intent intent = new Intent(this, SocketService.class);
		intent.putExtra("message", message.getXMLMessage());
		startService(intent);
	}
}
