/*
 * Shows one button for each presence entry in the shared PresenceManager and keeps the buttons
 * current by querying the server. A query goes out on each resume, on each item click, and when
 * the socket receiver reports an update. requestPresenceQuery raises the querying flag.
 * onHttpResult, registered in onCreate, passes the matching result to the handler, where accept
 * updates the manager, redraws every button and closes the progress dialog. An item click also
 * opens PresenceSettingActivity for that entry. The HTTP listener and the receiver are both
 * removed in onDestroy.
 */
package com.obderia.idle.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obderia.idle.custom.PresenceButton;
import com.obderia.idle.define.DividerType;
import com.obderia.idle.dto.PresenceInfo;
import com.obderia.idle.dto.PresenceManager;
import com.obderia.netservice.HttpManager;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.data.DataPresenceQuery;
import com.obderia.netservice.dto.data.DataPresenceQueryResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.wecontacts.util.BindActivity;

import java.util.ArrayList;
import com.obderia.wecontacts.R;

public class PresenceActivity extends BindActivity implements OnClickListener, OnHttpResultListener {
	
	private static final String TAG = "PresenceActivity";
	
	/**
	 * Handler codes: the 100-range values drive the progress dialog and finishing, and MSG_RESULT
	 * carries a DataMessageResult in obj.
	 */
	private static final int MSG_PROGRESS_START = 100;
	private static final int MSG_PROGRESS_STOP = 101;
	private static final int MSG_DISMISS = 102;
	private static final int MSG_RESULT = 1000;
	private static final int RESULT_TIMEOUT_MS = 5000;

	private ImageButton backButton;
	private LinearLayout buttonContainer;
	/**
	 * Built in onCreate alongside presenceInfoList, so button i shows entry i and both lists have
	 * the same size and order.
	 */
	private ArrayList presenceButtons;
	
	ProgressDialog progressDialog;
	ArrayList presenceInfoList;

	private PresenceManager presenceManager;
	private PresenceActivity$SocketReceiver socketReceiver;
	
	/**
	 * Raised by requestPresenceQuery and lowered by onHttpResult once a presence result is taken;
	 * it decides which HTTP results reach the handler.
	 */
	private boolean querying;
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so results from
	 * onHttpResult, whatever thread delivers them, are applied to the views here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_PROGRESS_START:
					progressDialog.show();
					break;
				case MSG_PROGRESS_STOP:
					progressDialog.dismiss();
					break;
				case MSG_DISMISS:
					finish();
					break;
				case MSG_RESULT: {
					accept((DataMessageResult) msg.obj);
					break;
				}
			}
		}
	};
	
	/**
	 * Only a PresenceQuery result updates the manager and buttons; onHttpResult forwards no other
	 * type.
	 */
	void accept(DataMessageResult dataMessageResult) {
		switch (dataMessageResult.getType()) {
			case PresenceQuery: {
				DataPresenceQueryResult dpqr = (DataPresenceQueryResult) dataMessageResult;
				// The manager takes the new result before any button redraws, so updateUI runs
				// after the result is in place.
				this.presenceManager.updatePresenceQueryResult(dpqr.getPresence());
				
				for (PresenceButton pb : (ArrayList<PresenceButton>) presenceButtons) {
					pb.updateUI();
				}
				
				break;
			}
		}
		
		// This is sent for a failed reply too, so the dialog opened by an item click is always
		// closed once the reply arrives.
		handler.sendEmptyMessage(MSG_PROGRESS_STOP);
	}
	
	final void requestPresenceQuery() {
		// The flag is raised before sending, so even a very quick reply passes the check in
		// onHttpResult.
		querying = true;
		
		DataPresenceQuery dpq = new DataPresenceQuery(DeviceType.SmartPhone);
		HttpManager.sendMessage(dpq);
	}
	
	private OnClickListener itemClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The query and the progress dialog start before the settings screen opens; accept
			// closes the dialog when the reply arrives.
			requestPresenceQuery();
			handler.sendEmptyMessage(MSG_PROGRESS_START);
			
			Intent intent = new Intent(PresenceActivity.this, PresenceSettingActivity.class);
			// Passes the entry's own index, which PresenceSettingActivity uses to look the entry
			// up in the same PresenceManager list.
			intent.putExtra("PresenceInfoIndex", ((PresenceButton)v).getPresenceInfo().getIndex());
			startActivity(intent);
		}
	};
	
	@Override
	protected void onBindComplete() {
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.backbtn:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presence);
		
		querying = false;
		presenceManager = PresenceManager.getInstance(this);
		// Paired with removeOnHttpResultListener in onDestroy.
		HttpManager.addOnHttpResultListener(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.progress_requesting));
		// Not cancelable, so the dialog stays up until MSG_PROGRESS_STOP is handled.
		progressDialog.setCancelable(false);
		
		backButton = (ImageButton) findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		
		buttonContainer = (LinearLayout) findViewById(R.id.layout_button_container);
		
		presenceInfoList = PresenceManager.getInstance(this).getPresenceInfoList();
		presenceButtons = new ArrayList();
		for (int i=0;i < presenceInfoList.size();i++) {
			PresenceButton presenceButton = (PresenceButton)getLayoutInflater().inflate(R.layout.presence_button, null);
			presenceButton.setPresenceInfo((PresenceInfo)presenceInfoList.get(i));
			// The button index follows list position; for example, the third entry gets index 2.
			presenceButton.setBtnIdx(i);
			presenceButton.setDividerVisible(DividerType.Bottom);
			
			presenceButton.setOnClickListener(itemClickListener);
			
			presenceButtons.add(presenceButton);
			buttonContainer.addView(presenceButton);
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PresenceUpdated");

		socketReceiver = new PresenceActivity$SocketReceiver(this);
		// Unregistered in onDestroy; the receiver only acts while this activity is on top.
		registerReceiver(socketReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		HttpManager.removeOnHttpResultListener(this);
		
		if (socketReceiver != null) {
			unregisterReceiver(socketReceiver);
		}

		super.onDestroy();
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	public void onHttpResult(DataMessageResult resMsg) {
		// Only the first presence reply after a request is forwarded: other screens' results (the
		// AOM panel's modules) reach this shared listener too and leave the flag alone. The flag is
		// cleared here, so later results are dropped until the next request.
		if (this.querying && resMsg instanceof DataPresenceQueryResult) {
			this.querying = false;
			
			// Posting to the handler moves accept onto the handler's looper thread.
			Message message = new Message();
			message.what = MSG_RESULT;
			message.obj = resMsg;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onResume() {
		// Queried on every resume, including the first after onCreate and each return from
		// PresenceSettingActivity, so the buttons reflect edits made there.
		requestPresenceQuery();
		super.onResume();
	}
	
}
