/*
 * Lets the user choose between two contact-sync types, stored as one boolean preference where true
 * means type one. When done is pressed and contact sync is on and the choice changed, SyncService
 * starts an upload sync, and a progress dialog that cannot be cancelled is shown with
 * waitingForSync set. HttpReceiver, registered in onCreate for SyncService.UPLOAD_CONTACT_SYNC,
 * then clears the flag, dismisses the dialog and closes the screen. onDestroy unregisters the
 * receiver and dismisses the dialog if it is still showing.
 */
package com.obderia.idle.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.SyncService;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.util.CheckWeWork;
import com.obderia.wecontacts.R;

public class ContactSyncActivity extends BindActivity implements OnClickListener {
	
	private View syncTypeOneRow;
	private RadioButton syncTypeOneRadio;
	
	private View syncTypeTwoRow;
	private RadioButton syncTypeTwoRadio;
	
	ProgressDialog progressDialog;
	private HttpReceiver syncReceiver;
	
	/**
	 * This is set only just before the progress dialog appears. The receiver ignores broadcasts
	 * while it is false, so a sync started elsewhere does not close this screen.
	 */
	boolean waitingForSync = false;
	
	@Override
	protected void onBindComplete() {
	}
	
	/**
	 * Registered in code without a handler, so onReceive runs on the main thread and can dismiss
	 * the dialog directly.
	 */
	public class HttpReceiver extends BroadcastReceiver {
		final ContactSyncActivity activity;
		
		public HttpReceiver(ContactSyncActivity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (activity.waitingForSync) {
				// The flag is cleared first, so a second broadcast for the same sync does nothing.
				activity.waitingForSync = false;
				boolean upload = intent.getBooleanExtra("upload", false);
				
				activity.progressDialog.dismiss();
				activity.finish();
			};
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_sync);
		
		syncTypeOneRow = findViewById(R.id.relative_type_one);
		syncTypeOneRadio = (RadioButton)findViewById(R.id.sync_type_radio_one);
		
		syncTypeTwoRow = findViewById(R.id.relative_type_two);
		syncTypeTwoRadio = (RadioButton)findViewById(R.id.sync_type_radio_two);
		
		syncTypeOneRow.setOnClickListener(this);
		syncTypeOneRadio.setOnClickListener(this);
		
		// The second type is offered only when CheckWeWork.check passes; otherwise its row is
		// hidden. The loading code below still checks radio two when the stored value is false.
		if(CheckWeWork.check(ContactSyncActivity.this)) {
			syncTypeTwoRow.setOnClickListener(this);
			syncTypeTwoRadio.setOnClickListener(this);
		}else {
			syncTypeTwoRow.setVisibility(View.GONE);
		}
		
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		((TextView)findViewById(R.id.content_title)).setText(R.string.setting_sync_title);
		
		// The stored value defaults to true, so type one is selected on a first visit.
		if(PreferencesManager.getPrefBooleanValueDefaultTrue("setting_contacts_sync_type")) {
			syncTypeOneRadio.setChecked(true);
			syncTypeTwoRadio.setChecked(false);
		} else {
			syncTypeOneRadio.setChecked(false);
			syncTypeTwoRadio.setChecked(true);
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.progress_uploading));
		progressDialog.setCancelable(false);
		
		// The receiver stays registered for the whole life of the activity, which is why
		// waitingForSync gates it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncService.UPLOAD_CONTACT_SYNC);
		syncReceiver = new HttpReceiver(this);
		registerReceiver(syncReceiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (syncReceiver != null) {
			unregisterReceiver(syncReceiver);
		};
		
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home: case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done:
			// The old value is read before the new one is written, so the two can be compared. For
			// example, if true is stored and type two is picked, newValue is false and they
			// differ; the upload starts only if setting_contacts_sync is also true, and otherwise
			// the screen closes at once.
			boolean oldValue = PreferencesManager.getPrefBooleanValueDefaultTrue("setting_contacts_sync_type");
			boolean newValue = syncTypeOneRadio.isChecked();
			PreferencesManager.setPrefBooleanValue("setting_contacts_sync_type", syncTypeOneRadio.isChecked());
			if (PreferencesManager.getPrefBooleanValue("setting_contacts_sync") && oldValue != newValue) {
				Intent intent = new Intent(this, SyncService.class);
				intent.putExtra("type", SyncService.TYPE_UPLOAD_SYNC);
				
				startService(intent);
				// The isShowing check stops a repeated done tap from showing the dialog again.
				if (!progressDialog.isShowing()) {
					waitingForSync = true;
					progressDialog.show();
				};
			} else {
				finish();
			};
			
			break;
		case R.id.relative_type_one:
		case R.id.sync_type_radio_one:
			// Both radios are set explicitly on each click, so exactly one of them ends up
			// checked.
			syncTypeOneRadio.setChecked(true);
			syncTypeTwoRadio.setChecked(false);
			break;
		case R.id.relative_type_two:
		case R.id.sync_type_radio_two:
			syncTypeTwoRadio.setChecked(true);
			syncTypeOneRadio.setChecked(false);
			break;
		}
	}
	
}
