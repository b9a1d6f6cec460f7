/*
 * Edits which functions one presence entry uses. The entry comes from the index in the starting
 * intent; its function state is saved on entry, and its used functions appear as removable views.
 * Adding goes through PresenceFunctionSelectDialog and deleting through each view's delete button,
 * and both set hasChanges. Leaving with changes opens a confirm dialog: its left button restores
 * the saved state and closes, and its right button sends the setting, as the confirm button does.
 * Sending shows the progress dialog, and the broadcast reply reaches the handler as MSG_RESULT.
 */
package com.obderia.idle.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.aom.util.CustomDialog.TitleIcon;
import com.obderia.common.EnvironmentCheck;
import com.obderia.idle.custom.PFView;
import com.obderia.idle.define.PresenceFunctionType;
import com.obderia.idle.define.PresenceType;
import com.obderia.idle.dto.PresenceFunction;
import com.obderia.idle.dto.PresenceInfo;
import com.obderia.idle.dto.PresenceManager;
import com.obderia.idle.interfaces.OnFunctionSelectListener;
import com.obderia.netservice.dto.control.CtrlPresenceFunctionSet;
import com.obderia.wecontacts.util.BindActivity;

import java.util.ArrayList;
import com.obderia.wecontacts.R;

public class PresenceSettingActivity extends BindActivity implements OnClickListener, OnButtonClickListener, OnFunctionSelectListener {
	
	private static final String TAG = "PresenceSettingActivity";
	
	private static final int MSG_PROGRESS_START = 100;
	private static final int MSG_PROGRESS_STOP = 101;
	private static final int MSG_DISMISS = 102;
	/**
	 * Package-visible so the socket receiver can tag its messages with it.
	 */
	static final int MSG_RESULT = 1000;
	
	private static final int RESULT_TIMEOUT_MS = 3000;

	PresenceInfo presenceInfo;
	ProgressDialog progressDialog;
	
	private PresenceSettingActivity$SocketReceiver socketReceiver;
	
	private CustomDialog confirmDialog;
	private TextView emptyView;
	private ScrollView functionScroll;
	private LinearLayout functionContainer;
	private Button addButton;
	
	/**
	 * Starts false and is only set true, by a delete or by a non-null selection; it decides
	 * whether leaving asks for confirmation.
	 */
	private boolean hasChanges;
	
	private PresenceFunctionSelectDialog functionSelectDialog;
	
	/**
	 * Given this activity; onDestroy removes its pending messages.
	 */
	Handler handler = new PresenceSettingHandler(this);
	
	@Override
	public void onBackPressed() {
		// With no changes, the back key calls sendUseFunction and leaves, while the back button
		// instead restores the saved state.
		if (hasChanges) {
			this.confirmDialog.show();
		}
		else {
			this.presenceInfo.sendUseFunction();
			super.onBackPressed();
		}
	}
	
	private void addFunctionViews(boolean create) {
		if (this.presenceInfo.getPresenceType() == PresenceType.Online) {
			boolean callForwardingUsed = false;
			boolean doNotDisturbUsed = false;
			
			PresenceFunction presenceFunction;
			ArrayList useFunctionList = this.presenceInfo.getUseFunctionList();
			for (int i=0;i < useFunctionList.size();i++) {
				presenceFunction = (PresenceFunction) useFunctionList.get(i);
				
				if (presenceFunction.getPresenceFunctionType() == PresenceFunctionType.CallForwarding) {
					callForwardingUsed = true;
				}
				else if (presenceFunction.getPresenceFunctionType() == PresenceFunctionType.DoNotDisturb) {
					doNotDisturbUsed = true;
				}
			}
			
			ArrayList functionList = presenceInfo.getFunctionList();
			for (int i=0;i < functionList.size();i++) {
				presenceFunction = (PresenceFunction) functionList.get(i);
				
				if (!callForwardingUsed && presenceFunction.getPresenceFunctionType() == PresenceFunctionType.CallForwardingRelease) {
					presenceFunction.setUse(true);
					
					if (create) {
						PFView view = presenceFunction.getView();
						view.findViewById(R.id.btn_delete).setOnClickListener(this);
						functionContainer.addView(view);
					}
				}
				else if (!doNotDisturbUsed && presenceFunction.getPresenceFunctionType() == PresenceFunctionType.DoNotDisturbRelease) {
					presenceFunction.setUse(true);
					
					if (create) {
						PFView view = presenceFunction.getView();
						view.findViewById(R.id.btn_delete).setOnClickListener(this);
						functionContainer.addView(view);
					}
				}
			}
		}
	}
	
	private void createConfirmDialog() {
		confirmDialog = new CustomDialog(this);
		confirmDialog.setTitleText(R.string.dialog_title_confirm);
		confirmDialog.setTitleIconVisible(true);
		confirmDialog.setTitleIcon(TitleIcon.Save);
		confirmDialog.setMessageText(R.string.description_function_save);
		// Left (ok) discards the changes and closes; right (save) sends them. See
		// onLeftButtonClick and onRightButtonClick.
		confirmDialog.setLeftButtonText(R.string.ok);
		confirmDialog.setRightButtonText(R.string.save);
		confirmDialog.setOnButtonClickListener(this);
	}
	
	private void sendFunctionSetRequest() {
		// The progress dialog is shown before the request goes out; the reply arrives as a
		// "SetPresenceFunction" broadcast.
		handler.sendEmptyMessage(MSG_PROGRESS_START);

		// Called before getXMLPresenceItem, so the request is built from the entry as it is after
		// this call.
		this.presenceInfo.sendUseFunction();
		
		CtrlPresenceFunctionSet controlMsg = new CtrlPresenceFunctionSet();
		controlMsg.updatePresenceItem(this.presenceInfo.getXMLPresenceItem());
		sendMessage(controlMsg.getXMLMessage());
	}
	
	@Override
	protected void onBindComplete() {
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.backbtn:
				if (hasChanges) {
					confirmDialog.show();
				}
				else {
					// Returns the entry to the state saved in onCreate before closing.
					presenceInfo.restoreAllFunctionState();
					finish();
				}
				break;
			case R.id.btn_cancel:
				// Cancel always discards, with no confirm dialog, even when hasChanges is set.
				presenceInfo.restoreAllFunctionState();
				finish();
				break;
			case R.id.btn_confirm:
				sendFunctionSetRequest();
				break;
			case R.id.btn_add_function:
				// The dialog's show does nothing when no function can be added.
				functionSelectDialog.show();
				break;
			case R.id.btn_delete: {
				// The delete button sits three levels below its PFView; the function view's layout
				// must keep that nesting for this cast to hold.
				PFView parent = (PFView) view.getParent().getParent().getParent();
				hasChanges = true;
				
				// The use flag is cleared before updateEmptyState reads the entry's used list.
				parent.getPresenceFunction().setUse(false);
				functionContainer.removeView(parent);
				updateEmptyState();
				break;
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presence_setting);
		
		createConfirmDialog();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.progress_requesting));
		progressDialog.setCancelable(false);

		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		emptyView = (TextView) findViewById(R.id.tv_empty);
		functionScroll = (ScrollView) findViewById(R.id.sv_function);
		functionContainer = (LinearLayout) findViewById(R.id.layout_function_container);
		addButton = (Button) findViewById(R.id.btn_add_function);
		addButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent!=null){
			// A missing extra defaults to 0 and a negative index is forced to 0, so the first
			// entry is edited. An index past the end of the list is not checked, and get throws.
			int idx = intent.getIntExtra("PresenceInfoIndex", 0);
			
			if (idx < 0) {
				Log.i(TAG, "Critical Error : Invalid Idex :" + idx);
				idx = 0;
			}
			this.presenceInfo = (PresenceInfo)PresenceManager.getInstance(this).getPresenceInfoList().get(idx);
			
			// restoreAllFunctionState goes back to this snapshot on cancel or discard.
			presenceInfo.saveAllFunctionState();
			
			//타이틀 이름 출력
			((TextView)findViewById(R.id.tv_value)).setText(presenceInfo.getPresenceName());
			
			// Built once per activity; the dialog rebuilds its list on each show.
			this.functionSelectDialog = new PresenceFunctionSelectDialog(this, presenceInfo);
			this.functionSelectDialog.setOnFunctionSelectListener(this);
		}
		
		// Each used function supplies its own PFView, and its delete button is wired to onClick
		// here, as it is for every view added later.
		ArrayList useFunctionList = presenceInfo.getUseFunctionList();
		for (int i=0;i < useFunctionList.size();i++) {
			PresenceFunction presenceFunction = (PresenceFunction) useFunctionList.get(i);
			
			PFView pfView = presenceFunction.getView();
			pfView.findViewById(R.id.btn_delete).setOnClickListener(this);
			
			functionContainer.addView(pfView);
		}
		
		updateEmptyState();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SetPresenceFunction");

		socketReceiver = new PresenceSettingActivity$SocketReceiver(this);
		// Only broadcasts from senders holding the permission from getOwnBroadcastPermission reach
		// this receiver.
		registerReceiver(socketReceiver, intentFilter, EnvironmentCheck.getOwnBroadcastPermission(this), null);
	}
	
	@Override
	protected void onDestroy() {
		if (socketReceiver != null) {
			unregisterReceiver(socketReceiver);
		}
		// Drops pending messages, including results posted by the receiver, so none reach the
		// handler after the activity is gone.
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	public void onFunctionCancel() {
		this.functionSelectDialog.dismiss();
	}

	@Override
	public void onFunctionSelect(PresenceFunction function) {
		if (function != null) {
			hasChanges = true;
			
			// Initialize clears every function and all views instead of adding one; any other
			// choice is marked used and gets a view.
			if (function.getPresenceFunctionType() == PresenceFunctionType.Initialize) {
				this.presenceInfo.initializeAllFunction();
				functionContainer.removeAllViews();
			}
			else {
				function.setUse(true);
				
				PFView view = function.getView();
				view.findViewById(R.id.btn_delete).setOnClickListener(this);
				functionContainer.addView(view);
			}

			updateEmptyState();
			// The dialog closes only for a non-null selection; a null one leaves it open.
			this.functionSelectDialog.dismiss();
		}
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		// Discards: restores the snapshot from onCreate and closes without sending.
		this.presenceInfo.restoreAllFunctionState();
		finish();
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		sendFunctionSetRequest();
	}

	private void updateEmptyState() {
		ArrayList useFunctionList = this.presenceInfo.getUseFunctionList();
		// Shows the empty text when the entry uses no functions, otherwise the scroll list;
		// deleting the last function switches to the empty text.
		if (useFunctionList.size() > 0) {
			emptyView.setVisibility(View.GONE);
			functionScroll.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.VISIBLE);
			functionScroll.setVisibility(View.GONE);
		}
	}
	
}
