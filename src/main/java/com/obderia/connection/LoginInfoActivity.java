/*
 * Login screen that collects the ID and password and then finds the desk phone to connect to.
 * Login either goes straight to ConnectingActivity with the stored host IP (fromIpInput mode) or
 * asks SocketService for a multicast request carrying the ID. SocketReceiver handles the
 * "nfc_response" broadcast by saving its IP and opening ConnectingActivity. The host-IP dialog
 * lets the user type an address and connect directly. Connection failures appear inside that
 * dialog, and connection successes go to the handler. Every screen launcher opens the landscape
 * variant on a pad.
 */
package com.obderia.connection;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

public class LoginInfoActivity extends BindActivity implements View.OnClickListener{

	/**
	 * Set to true by showLoginError and only reset in onCreate. When true, an "nfc_response" opens
	 * ConnectingActivity with isCtrlAuth set to true.
	 */
	boolean errorShown;
	Context context;
	View contentView;

	Handler handler = new LoginInfoHandler(this);
	
	EditText idInput;
	private EditText pwInput;
	private Button loginButton;
	private Button hostIpButton;
	private View.OnClickListener clickListener = this;
	TextView errorText;
	TextView helpText;
	
	/**
	 * Filled from the host-IP dialog or from an "nfc_response". It is also saved as "host_ip" in
	 * both cases.
	 */
	String hostIp;
	String nfcIp;
	private String minNumber;
	private String macAddress;
	
	private String message;
	ProgressDialog progressDialog;
	private SocketReceiver receiver;
	CustomDialog dialog;
	
	private String loginId;
	private String loginPw;
	/**
	 * Read by SocketReceiver. While true, a connection success disconnects the socket instead of
	 * posting MSG_CONNECTED.
	 */
	boolean dialogShowing;
	/**
	 * Taken from the "startFromIpInput" launch extra. It switches Login to the direct-connect path
	 * and hides the host-IP button in onResume.
	 */
	boolean fromIpInput = false;
	
	static final int MSG_INIT = 0;
	static final int MSG_MULTICAST_SENT = 1;
	static final int MSG_HOST_RECEIVED = 2;
	static final int MSG_RETRY = 3;
	static final int MSG_HIDE_PROGRESS = 4;
	private static final int MSG_ID_FAIL = 5;
	static final int MSG_CONNECTED = 6;
	
	/**
	 * The extras match the ones ConnectingActivity.onCreate reads. fromIpInput goes back out as
	 * "startFromIpInput" so ConnectingActivity can return it.
	 */
	void startConnectingActivity(int flags, String ip, String connectionType, boolean isCtrlAuth){
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(LoginInfoActivity.this, ConnectingActivityLand.class);			
		}else{
			intent = new Intent(LoginInfoActivity.this, ConnectingActivity.class);
		}		
        intent.addFlags(flags);
		intent.putExtra("ip", ip);
		intent.putExtra("connectionType", connectionType);
		intent.putExtra("isCtrlAuth", isCtrlAuth);
		Log.d("AUTH", "startConnectingActivity(" + isCtrlAuth + ")");
		intent.putExtra("startFromIpInput", fromIpInput);
		startActivity(intent);
        if(EnvironmentCheck.isPAD(context)){
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
        	overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_stay);
        }
	}
	
	/**
	 * Precondition: message must not be null. The four server results map to localized text, for
	 * example "Connection is full" becomes popup_connection_full. Any other text, including the
	 * local empty-field messages, is shown as given. The keyboard is then hidden.
	 */
	void showLoginError(String message){
        errorShown = true;

		errorText.setVisibility(View.VISIBLE);
		helpText.setVisibility(View.VISIBLE);
		errorText.setGravity(Gravity.CENTER);
		if (message.equals("ID FAIL")){
			errorText.setText(R.string.popup_wrong_user_id);
		}else if (message.equals("Password FAIL")){
			errorText.setText(R.string.popup_wrong_password);
		}else if (message.equals("MAC Address FAIL")){
			errorText.setText(R.string.popup_wrong_admin);
		}else if (message.equals("Connection is full")){
			errorText.setText(R.string.popup_connection_full);
		}else{
			errorText.setText(message);
		}
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(idInput.getWindowToken(), 0);
	}
    
	// Highlights the first line of the message in red
	private void showDeskPhoneMessage(int messageID){
		
		String deskPhoneMessage = getString(messageID 
				);		
		// The red span reaches just past the first newline. For "AB\nCD", indexOf gives 2 and
		// spanEnd becomes 3, so "AB\n" is red. With no newline, the whole text is red.
		int spanEnd = deskPhoneMessage.indexOf('\n');
		if (spanEnd < 0){
			spanEnd = deskPhoneMessage.length();
		}else{
			spanEnd++;			
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(getString(messageID));
		builder.setSpan(new ForegroundColorSpan(Color.RED), 0, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The dialog exists only after showHostIpDialog has run. Without it, the text is built but
		// shown nowhere.
		if(dialog != null){
			dialog.setDeskPhoneMessageGravity(Gravity.LEFT);
			dialog.setDeskPhoneMessageText(builder);
	        dialog.setRightButtonClickable(true);
		}
    }
	/**
	 * Uses setFlags, so the given flags replace the Intent's flags. It is also reached from the
	 * help text and from Back.
	 */
	private void startConnectMainActivity(int flags){
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(LoginInfoActivity.this, ConnectMainActivityLand.class);			
		}else{
			intent = new Intent(LoginInfoActivity.this, ConnectMainActivity.class);
		}
		intent.setFlags(flags);
		startActivity(intent);
        if(EnvironmentCheck.isPAD(context)){
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
        	overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_stay);
        }
	}
	
	/**
	 * Here and in startConnectWifiActivity, the phone animation slides in from the left.
	 */
	private void startConnectNfcActivity(int flags){
		Intent intent = null;		
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(LoginInfoActivity.this, ConnectNfcActivityLand.class);			
		}else{
			intent = new Intent(LoginInfoActivity.this, ConnectNfcActivity.class);
		}
		intent.setFlags(flags);
		startActivity(intent);
        if(EnvironmentCheck.isPAD(context)){
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);        	
        }
	}
	
	final void startConnectWifiActivity(int flags){
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(LoginInfoActivity.this, ConnectWifiActivityLand.class);			
		}else{
			intent = new Intent(LoginInfoActivity.this, ConnectWifiActivity.class);
		}
		intent.setFlags(flags);
		startActivity(intent);
        if(EnvironmentCheck.isPAD(context)){
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
	}
	
	private void showHostIpDialog(){
        // A new dialog replaces the field on every call. showDeskPhoneMessage writes into
        // whichever dialog is current.
        dialog = new CustomDialog(this);
        dialog.setTitleText(R.string.popup_title_enter_desk_phone_ip);
        dialog.setInputTextVisible(true);
        dialog.setInputText(PreferencesManager.getPrefValue("host_ip"));
        dialog.setMessageVisible(false);
        dialog.setDeskPhoneMessageVisible(true);
        dialog.setDeskPhoneMessageText(R.string.contacts_syncronizing);
        dialog.setDeskPhoneMessageSize(17);
        dialog.setLeftButtonText(R.string.button_ok);
        dialog.setRightButtonText(R.string.button_cancel);
        // The buttons decide dismissal themselves, so an empty IP can keep the dialog open.
        dialog.setOnClickDismiss(false);
        dialogShowing = false;
        dialog.setOnButtonClickListener(new OnButtonClickListener() {
			@Override
			public void onRightButtonClick(CustomDialog d, boolean isChecked, String inputText) {
				dialog.dismiss();
			}
			
			@Override
			public void onLeftButtonClick(CustomDialog d, boolean isChecked, String inputText) {
				hostIp = inputText;
				// An empty entry shows the no-IP message, enables Cancel and returns with the
				// dialog still open.
				if(TextUtils.isEmpty(hostIp)){
					dialog.setDeskPhoneMessageVisible(true);
					dialog.setDeskPhoneMessageText(R.string.deskphone_set_no_ip);
			        dialog.setRightButtonClickable(true);
					return;
				}				
				// Saved before connectToHost, which sends the hostIp field just set here.
				PreferencesManager.setPrefValue("host_ip", hostIp);
				connectToHost();
				handler.sendEmptyMessage(MSG_MULTICAST_SENT);
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	/**
	 * Sends the same connection request as ConnectingActivity.startConnectService. The result
	 * arrives as the success or fail broadcast.
	 */
	final void connectToHost(){
		Intent intent = new Intent(LoginInfoActivity.this, SocketService.class);
		intent.setAction("com.saumsungsns.sdm.connection_request");
		intent.putExtra("ip", hostIp);
		startService(intent);
	}
	
	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {}
	
	@Override
	public void onClick(View v){
		Intent intent = new Intent(LoginInfoActivity.this, SocketService.class);
		// Both fields are read on every click, whichever view was tapped.
		loginId = idInput.getText().toString();
		loginPw = pwInput.getText().toString();
		switch(v.getId()){
		case R.id.login_button:
			// Credentials are saved before validation, even when empty.
			// ConnectingActivity.sendCtrlAuth reads these keys and, if the ID is empty, posts a
			// login request instead of sending.
			PreferencesManager.setPrefValue("login_id", loginId);
			PreferencesManager.setPrefValue("login_pw", loginPw);
			// The ID is checked first, so only one error shows. Either failure breaks out before
			// any request is sent.
			if(loginId.length() <= 0 ){
				showLoginError(getResources().getString(R.string.toast_wrong_user_id));
				break;
			}else if(loginPw.length() <= 0 ){
				showLoginError(getResources().getString(R.string.toast_wrong_password));
				break;
			}
			// In IP-input mode there is no multicast. The saved "host_ip" is used with isCtrlAuth
			// set to true.
			if(fromIpInput){
				String savedHostIp = PreferencesManager.getPrefValue("host_ip");
				Log.d("AUTH", "onClick(1)");
				startConnectingActivity(Intent.FLAG_ACTIVITY_NO_USER_ACTION, savedHostIp, "login_activity", true);
			}else{
				intent.setAction("com.saumsungsns.sdm.multicast_request");
				intent.putExtra("id", loginId);
				startService(intent);
				handler.sendEmptyMessage(MSG_MULTICAST_SENT);	
			}
			break;
		case R.id.host_ip_button:
			PreferencesManager.setPrefValue("login_id", loginId);
			// Saved here as well, so the typed credentials are kept when connecting through the
			// dialog.
			PreferencesManager.setPrefValue("login_pw", loginPw);
			showHostIpDialog();
			break;
		case R.id.more_help_textview:
			startConnectMainActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_login_info_activity);
		context = this;

        dialogShowing = false;
        errorShown = false;
        
        // The progress dialog is not cancelable, so it closes only from code.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.progress_connecting));
        progressDialog.setCancelable(false);
		
		contentView = findViewById(R.id.main_layout);
		idInput = (EditText) findViewById(R.id.id_input);
		pwInput = (EditText) findViewById(R.id.password_input);
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		hostIpButton = (Button) findViewById(R.id.host_ip_button);
		hostIpButton.setOnClickListener(this);
		errorText = (TextView) findViewById(R.id.error_textview);
		helpText = (TextView) findViewById(R.id.more_help_textview);
		
		// The error and help text stay hidden until showLoginError makes them visible.
		errorText.setVisibility(View.INVISIBLE);
		errorText.setGravity(Gravity.CENTER);
		helpText.setVisibility(View.INVISIBLE);
		helpText.setOnClickListener(this);
		hostIpButton.setVisibility(View.VISIBLE);
		
		minNumber = EnvironmentCheck.getMinNumber(this);
		macAddress = EnvironmentCheck.getMacAddress(this);
		// The MAC address is stored in preferences on every create.
		PreferencesManager.setPrefValue("mac_address", macAddress);
		String loginId = PreferencesManager.getPrefValue("login_id");
		String loginPw = PreferencesManager.getPrefValue("login_pw");
		idInput.setText(loginId);
		pwInput.setText(loginPw);
		handler.sendEmptyMessage(MSG_INIT);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Register");
		intentFilter.addAction("com.saumsungsns.sdm.connection_success");
		intentFilter.addAction("com.saumsungsns.sdm.connection_fail");
		intentFilter.addAction("com.saumsungsns.sdm.nfc_response");
		intentFilter.addAction("com.saumsungsns.sdm.wifi_enable_fail");
        receiver = new SocketReceiver(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        	registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else{
        	// below API 33 only a permission this app alone holds keeps other apps' broadcasts out
        	registerReceiver(receiver, intentFilter, EnvironmentCheck.getOwnBroadcastPermission(this), null);
        }
        
        Intent i = getIntent();
        if(i != null){
        	String connectionType = i.getStringExtra("connectionType");
        	message = i.getStringExtra("isMessage");
        	// An error is shown only when ConnectingActivity sent this screen back with a
        	// non-empty message.
        	if(connectionType!= null && connectionType.equals("connecting_activity") 
        			&& !TextUtils.isEmpty(message)){
        		showLoginError(message);
        	}
        	
        	fromIpInput = i.getBooleanExtra("startFromIpInput", false);
        }
        // If the service was already bound by this point, the bind-complete step runs now.
        if(isBind){
        	onBindComplete();
        }
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages are dropped before the handler is released, then the receiver is
		// unregistered.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back drops the socket and closes this screen. It then goes to the connect main
			// screen on a pad or when no MIN is available, and to the NFC screen otherwise.
			socketDisconnected();
			finish();
            if (EnvironmentCheck.isPAD(context) || TextUtils.isEmpty(minNumber)) {
                startConnectMainActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                startConnectNfcActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }			
            if(EnvironmentCheck.isPAD(context)){
        		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else{
            	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint(){
		socketDisconnected();
	}
	
	@Override
	protected void onResume() {
		// Set on every resume. In IP-input mode the host-IP button is hidden and loses its
		// listener, so it cannot be tapped, and Login is relabelled for the desk phone.
		if(fromIpInput){
			hostIpButton.setVisibility(View.INVISIBLE);
			hostIpButton.setOnClickListener(null);
			loginButton.setText(R.string.login_activity_button_desk_phone);
		}else{
			hostIpButton.setVisibility(View.VISIBLE);
			hostIpButton.setOnClickListener(this);
		}
		super.onResume();
	}

	public static class SocketReceiver extends BroadcastReceiver{
		
		final LoginInfoActivity activity;

		public SocketReceiver(LoginInfoActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
	        // Broadcasts are acted on only while this activity is on top.
	        if(EnvironmentCheck.isTopActivity(activity.context)){
	        	if(intent.getAction().equals("com.saumsungsns.sdm.connection_success")){
		        	if(!activity.dialogShowing){
			        	activity.handler.sendEmptyMessage(activity.MSG_CONNECTED);
		        	}else{
		        		activity.socketDisconnected();
		        	}
	        	}else if(intent.getAction().equals("com.saumsungsns.sdm.connection_fail")){
	        		// The failure text goes into the current host-IP dialog as a red first line,
	        		// and Cancel is enabled.
	        		activity.showDeskPhoneMessage(R.string.deskphone_connect_error);
	        	}else if(intent.getAction().equals("com.saumsungsns.sdm.nfc_response")){
	        		activity.nfcIp = intent.getStringExtra("ip");
	        		activity.hostIp= activity.nfcIp;
	        		PreferencesManager.setPrefValue("host_ip", activity.hostIp);
	        		// After a login error has been shown, ConnectingActivity is asked for
	        		// ID/password auth (isCtrlAuth true).
	        		if(activity.errorShown){
						Log.d("AUTH", "handleMessage(1)");
	        			activity.startConnectingActivity(Intent.FLAG_ACTIVITY_NO_USER_ACTION, activity.nfcIp, "login_activity", true);												
	        		}else{
	        			activity.startConnectingActivity(Intent.FLAG_ACTIVITY_NO_USER_ACTION, activity.nfcIp, "login_activity", false);
	        		}
	        		activity.handler.sendEmptyMessage(activity.MSG_HOST_RECEIVED);
				}else if(intent.getAction().equals("com.saumsungsns.sdm.wifi_enable_fail")){
						activity.startConnectWifiActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				}else if (intent.getAction().equals("Register")){    		
	        		CtrlAuthResult.parse(intent.getAction(), intent.getStringExtra("message")); 
	        	}
	        }
		}
	}
}
