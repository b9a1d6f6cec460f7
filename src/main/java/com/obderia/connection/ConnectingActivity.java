/*
 * Shows a waiting screen while SocketService connects to a desk phone and signs in, then sends the
 * user on to the result, login or main screen. onCreate reads the launch extras and registers
 * SocketReceiver for the service's success, fail and "Register" broadcasts. The receiver turns
 * them into messages on the handler, and after a "MIN FAIL" reply it sends the ID/password request
 * itself. minFailed and authResult are shared state that the receiver writes. Each launcher opens
 * the landscape variant on a pad, with a fade, and otherwise opens the phone variant with a slide.
 */
package com.obderia.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlAuth;
import com.obderia.netservice.dto.control.CtrlAuthDeskPhoneIP;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.pad.PADActivity;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

public class ConnectingActivity extends BindActivity implements View.OnClickListener{
	Context context;
	/**
	 * Built once per instance around this activity. It is nulled in onDestroy, so posting to it
	 * after destruction is not possible.
	 */
	Handler handler = new ConnectingHandler(this);
	private SocketReceiver receiver;
	
	boolean isCtrlAuth;
	String hostIp;
	String connectionType;
	String authResult;
	String minNumber;
	/**
	 * Set only by a "MIN FAIL" reply and reset in onCreate. While it is true, the next connection
	 * success sends the ID/password request directly instead of posting MSG_START_LOGIN.
	 */
	boolean minFailed;
	private String loginId;
	private String loginPw;
	private String macAddress;
	boolean viaUsb;
	
	private boolean startFromIpInput = false;
	
	/**
	 * All of these codes go to one handler, so each value must stay unique across both groups.
	 */
	static final int MSG_REGISTER_FAIL = 0;
	static final int MSG_REGISTERED = 1;
	static final int MSG_CONNECTION_FAILED = 2;
	private static final int MSG_IDLE = 3;
	static final int MSG_LOGIN_REQUEST = 4;
	static final int MSG_MIN_FAIL = 5;

	static final int MSG_START_LOGIN = 100;
	static final int MSG_BIND_COMPLETE = 110;

	/**
	 * Uses addFlags, so the caller's flags are added to any already on the new Intent. The result
	 * screen also receives the message, connectionType and viaUSB extras.
	 */
	void showConnectionResult(int flags, String message, String connectionType){
        Log.e("wephon","startConnectionResultActivity");
        Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(ConnectingActivity.this, ConnectResultActivityLand.class);
		}else{
			intent = new Intent(ConnectingActivity.this, ConnectResultActivity.class);			
		}
        intent.addFlags(flags);
        intent.putExtra("message", message);
        intent.putExtra("connectionType", connectionType);
		intent.putExtra("viaUSB", viaUsb);
        startActivity(intent);
        if(EnvironmentCheck.isPAD(context)){
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
        	overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_stay);
        }	
	}
	
	/**
	 * Uses setFlags, so the given flags replace any flags on the Intent. KILL_ACT carries
	 * killActivity to the main screen.
	 */
	void startMainActivity(int flags, boolean killActivity){
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(ConnectingActivity.this, PADActivity.class);
		}else{
			intent = new Intent(ConnectingActivity.this, MainActivity.class);
		}
        intent.setFlags(flags);
		intent.putExtra("KILL_ACT", killActivity);
		startActivity(intent);
        if(EnvironmentCheck.isPAD(context)){
    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
        	overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_stay);        	
        }
		Log.e("wephon","startMainActivity");
	}
	
	/**
	 * Asks SocketService to open a link to ip. The outcome comes back to SocketReceiver as the
	 * connection success or fail broadcast.
	 */
	void startConnectService(String ip){
		Intent intent = new Intent(ConnectingActivity.this, SocketService.class);
		intent.setAction("com.saumsungsns.sdm.connection_request");
		intent.putExtra("ip", ip);
		startService(intent);
	}
	
	/**
	 * LoginInfoActivity shows "isMessage" as an error only when connectionType is
	 * "connecting_activity". It reads startFromIpInput back into its fromIpInput, so the IP-input
	 * mode survives the round trip.
	 */
	final void startLoginInfoActivity(int flags, String message, String connectionType){
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(ConnectingActivity.this, LoginInfoActivityLand.class);
		}else{
			intent = new Intent(ConnectingActivity.this, LoginInfoActivity.class);
		}
		intent.addFlags(flags);
		intent.putExtra("isMessage", message);
		intent.putExtra("connectionType", connectionType);
		intent.putExtra("startFromIpInput", startFromIpInput);
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)){
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_stay);
		}
	}
	
	/**
	 * Unlike startLoginInfoActivity, this does not pass startFromIpInput.
	 */
	final void startLoginUsbInfoActivity(int flags, String message, String connectionType){
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)){
			intent = new Intent(ConnectingActivity.this, LoginUsbInfoActivityLand.class);
		}else{
			intent = new Intent(ConnectingActivity.this, LoginUsbInfoActivity.class);
		}
		intent.addFlags(flags);
		intent.putExtra("isMessage", message);
		intent.putExtra("connectionType", connectionType);
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)){
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_stay);
		}
	}

	final void sendDeskPhoneAuth(){

		// Stores true in "connection_type" to mark desk-phone auth; sendCtrlAuth stores false.
		PreferencesManager.setPrefBooleanValue("connection_type", true);

    	CtrlAuthDeskPhoneIP ctrlauthDeskPhoneIP = new CtrlAuthDeskPhoneIP();
    	ctrlauthDeskPhoneIP.setMacAddress(macAddress);
    	// Uses the MIN captured in onCreate, not a fresh lookup.
    	ctrlauthDeskPhoneIP.setMinNumber(minNumber);
		ctrlauthDeskPhoneIP.setVersionCode(EnvironmentCheck.getVersionCode(this));
		ctrlauthDeskPhoneIP.setVersionName(EnvironmentCheck.getVersionName(this));
		ctrlauthDeskPhoneIP.setContactViewEnable(PreferencesManager.getPrefBooleanValue("setting_contacts_sync"));

    	String message = ctrlauthDeskPhoneIP.getXMLMessage();
    	// The Intent has no action, so the service receives only the XML in "message". The reply
    	// is expected as a "Register" broadcast.
    	Intent intent = new Intent(ConnectingActivity.this, SocketService.class);
		intent.putExtra("message", message);
    	startService(intent);
	}

	final void sendCtrlAuth(){
		// Credentials and host IP are read from preferences on every call. LoginInfoActivity saves
		// login_id and login_pw before it opens this screen.
		loginId = PreferencesManager.getPrefValue("login_id");
		loginPw = PreferencesManager.getPrefValue("login_pw");
		hostIp = PreferencesManager.getPrefValue("host_ip");

		PreferencesManager.setPrefBooleanValue("connection_type", false);

		// With no stored ID, nothing is sent. MSG_LOGIN_REQUEST is posted after 500 ms instead.
		if(TextUtils.isEmpty(loginId)){
			handler.sendEmptyMessageDelayed(MSG_LOGIN_REQUEST, 500);
		}else{
	    	CtrlAuth ctrlAuth = new CtrlAuth();
	    	ctrlAuth.setMacAddress(macAddress);
	    	ctrlAuth.setId(loginId);
	    	ctrlAuth.setPassword(loginPw);
	    	ctrlAuth.setMinNumber(EnvironmentCheck.getMinNumber(this));
			ctrlAuth.setVersionCode(EnvironmentCheck.getVersionCode(this));
			ctrlAuth.setVersionName(EnvironmentCheck.getVersionName(this));
			ctrlAuth.setContactViewEnable(PreferencesManager.getPrefBooleanValue("setting_contacts_sync"));
	    	String message = ctrlAuth.getXMLMessage();
	    	Intent intent = new Intent(ConnectingActivity.this, SocketService.class);
			intent.putExtra("message", message);
	    	startService(intent);
		}
	}
	
	@Override
	protected void onBindComplete() {
		// Posts a message rather than acting here, so the work runs on the main loop after the
		// bind callback has returned.
		handler.sendEmptyMessage(MSG_BIND_COMPLETE);
	}

	@Override
	protected void onFmcSvcConnected() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_connecting_activity);
		
		context = this;
		// Each new instance starts a fresh attempt, so an earlier "MIN FAIL" does not carry over.
		minFailed = false;
		minNumber = EnvironmentCheck.getMinNumber(this);
		macAddress = EnvironmentCheck.getMacAddress(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Register");
		intentFilter.addAction("com.saumsungsns.sdm.connection_success");
		intentFilter.addAction("com.saumsungsns.sdm.connection_fail");
		receiver = new SocketReceiver(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			// below API 33 only a permission this app alone holds keeps other apps' broadcasts out
			registerReceiver(receiver, intentFilter, EnvironmentCheck.getOwnBroadcastPermission(this), null);
		}
		
		Intent i = getIntent();
		if(i != null){
			// hostIp holds the launch value until sendCtrlAuth replaces it with the stored
			// "host_ip".
			hostIp = i.getStringExtra("ip");
			connectionType = i.getStringExtra("connectionType");
			
			isCtrlAuth = i.getBooleanExtra("isCtrlAuth", false);
			Log.d("AUTH", "ConnectingActivity::onCreate");
			
			viaUsb = i.getBooleanExtra("viaUSB", false);
			
			startFromIpInput = i.getBooleanExtra("startFromIpInput", false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending and delayed messages, such as the 500 ms login request, are dropped before the
		// handler is released so they cannot run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Log.i("wephone", "onStart");
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and does nothing here. Other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint(){
		// Leaving through Home drops the socket first, then returns to the main screen with
		// CLEAR_TOP and KILL_ACT set to true.
		socketDisconnected();
		startMainActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, true);
	}

	/**
	 * Static, and holds a direct reference to the activity, which registers it in onCreate and
	 * unregisters it in onDestroy.
	 */
	public static class SocketReceiver extends BroadcastReceiver{
		
		final ConnectingActivity activity;

		public SocketReceiver(ConnectingActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent){
	        // Broadcasts are ignored unless this activity is on top, so an instance in the
	        // background does not react.
	        if(EnvironmentCheck.isTopActivity(activity.context)){
				if(intent.getAction().equals("com.saumsungsns.sdm.connection_success")){
					if(activity.minFailed){
						activity.sendCtrlAuth();
					}else{
						activity.handler.sendEmptyMessage(activity.MSG_START_LOGIN);
					}
				}else if(intent.getAction().equals("com.saumsungsns.sdm.connection_fail")){
					activity.handler.sendEmptyMessage(activity.MSG_CONNECTION_FAILED);
				}else if(intent.getAction().equals("Register")){
					// authResult keeps the result text for the handler. It is null when the reply
					// has no message.
					CtrlAuthResult ctrlAuthResult = CtrlAuthResult.parse(intent.getAction(), intent.getStringExtra("message")); 
					activity.authResult = ctrlAuthResult.getMessage();
					
					// Success posts MSG_REGISTERED after 50 ms, and both failure kinds post after
					// 100 ms.
					if(ctrlAuthResult.isSuccess()){
						Log.d("Main", "CONNECTION_SUCCESS");
						// from now on a dropped link is brought back (the idle screen may clear this one first)
						PreferencesManager.setPrefBooleanValue("reconnection", true);
						activity.handler.sendEmptyMessageDelayed(activity.MSG_REGISTERED, 50);
		            }else{
		            	// The constant comes first in equals, so a null authResult compares false
		            	// and leads to MSG_REGISTER_FAIL.
		            	if("MIN FAIL".equals(activity.authResult)){
		            		activity.minFailed = true;
		    				activity.handler.sendEmptyMessageDelayed(activity.MSG_MIN_FAIL, 100);
		            	}else{
		    				activity.handler.sendEmptyMessageDelayed(activity.MSG_REGISTER_FAIL, 100);
		            	}
					}
				}
	        }
		}
	}
}
