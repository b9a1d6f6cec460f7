/*
 * Presents the connection menu, where four buttons lead to the Wi-Fi, USB, call-move and
 * hot-desking screens. Most screen launches go through a start helper that calls
 * EnvironmentCheck.isPAD: on a tablet it opens the landscape "Land" class with a fade, and
 * otherwise the portrait class with a slide. onCreate must run before any of this, because it sets
 * context (which every isPAD call reads), builds the admin password dialog and wires the button
 * listeners. On phones the options menu opens that dialog, and a correct password opens admin
 * settings. Back returns to the main screen and finishes this one.
 */
package com.obderia.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.aom.util.CustomDialog.InputStyle;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.idle.MainActivity;
import com.obderia.idle.nfc.NFCRegisterCallMoveActivity;
import com.obderia.idle.setting.AdminSettingActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.NetUtil;
import com.obderia.pad.PADActivity;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

public class ConnectMainActivity extends BindActivity implements
		OnClickListener, OnButtonClickListener {

	/**
	 * Assigned in onCreate and passed to every isPAD check, so those checks only work after
	 * onCreate has run.
	 */
	private Context context;
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final int DELAY_MS = 500;
	/**
	 * Built once in onCreate and reused each time the phone settings menu item is chosen.
	 */
	private CustomDialog passwordDialog;
	/**
	 * Emptied and set to null in onDestroy, so it must not be used after that point.
	 */
	Handler handler = new MainHandler(this);

	private Button usbButton;
	private Button connectButton;
	private Button callMoveButton;
    View headerView;
    View footerView;
    private Button hotDeskingButton;
	
	/**
	 * setFlags replaces any flags the intent already has rather than adding to them. The second
	 * argument travels to the target as the boolean extra "KILL_ACT".
	 */
	private void startMainActivity(int flag, boolean showCloseAppDialog) {
		Intent intent = null;
		if(EnvironmentCheck.isPAD(context)) {
			intent = new Intent(this, PADActivity.class);
		}
		else {
			intent = new Intent(this, MainActivity.class);
		}
		
		intent.setFlags(flag);
		intent.putExtra("KILL_ACT", showCloseAppDialog);
		startActivity(intent);
	}
	/**
	 * Like the other start helpers, this one makes the isPAD decision twice: once for the target
	 * class and once for the transition animation.
	 */
	private void startWifiConnectActivity() {
		Intent intent;
		if(EnvironmentCheck.isPAD(context)) {
			intent = new Intent(this, ConnectWifiActivityLand.class);
		}
		else {
			intent = new Intent(this, ConnectWifiActivity.class);
		}
		
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}
		
	}

	private void startNfcConnectActivity() {
		Intent intent;
		if(EnvironmentCheck.isPAD(context)) {
			intent = new Intent(this, ConnectNfcActivityLand.class);
		}
		else {
			intent = new Intent(this, ConnectNfcActivity.class);
		}
		
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}
		
	}
	
	private void startHotDeskingConnectActivity() {
		Intent intent;
		if(EnvironmentCheck.isPAD(context)) {
			intent = new Intent(this, ConnectHotDeskingActivityLand.class);
		}
		else {
			intent = new Intent(this, ConnectHotDeskingActivity.class);
		}
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}
	}
	
	private void startUsbConnectActivity() {
		Intent intent;
		if(EnvironmentCheck.isPAD(context)) {
			intent = new Intent(this, ConnectUsbActivityLand.class);
		}
		else {
			intent = new Intent(this, ConnectUsbActivity.class);
		}
		
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}
	}

	private void startLoginInfoActivity() {
		Intent intent;
		if(EnvironmentCheck.isPAD(context)) {
			intent = new Intent(this, LoginInfoActivityLand.class);
		}
		else {
			intent = new Intent(this, LoginInfoActivity.class);
		}
		
		startActivity(intent);
		if(EnvironmentCheck.isPAD(context)) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}

	}

	/**
	 * Accepts password-style input of at most 10 characters and shows only the OK button. Clicks
	 * come back to this activity through onLeftButtonClick.
	 */
	private void setupPasswordDialog() {
		passwordDialog = new CustomDialog(this);
		passwordDialog.setTitleVisible(false);
		passwordDialog.setMessageText(R.string.ADMIN_SETTING_MESSAGE);
		passwordDialog.setInputTextVisible(true);
		passwordDialog.setInputTextMaxLength(10);
		passwordDialog.setInputTextType(InputStyle.PasswordText);
		passwordDialog.setLeftButtonText(R.string.BUTTON_OK);
		passwordDialog.setRightButtonVisible(false);
		passwordDialog.setOnButtonClickListener(this);
	}

	@Override
	protected void onBindComplete() {
	}
	@Override
	public void onClick(View v) {
		// Read once per click, but only the Wi-Fi branch uses it.
		String strMdn = EnvironmentCheck.getMinNumber(this);
		switch (v.getId()) {
		case R.id.btn_connect_wifi:		
			// When NetUtil reports Wi-Fi disabled, the user goes to Wi-Fi setup first. Otherwise a
			// phone with a number goes to the NFC screen, and anything else goes to login info.
			if (!NetUtil.isWifiEnable()) {
				startWifiConnectActivity();
			} else {
				// PAD的时候,不管是否存在号码,都显示登录界面
				if(!EnvironmentCheck.isPAD(context) && !TextUtils.isEmpty(strMdn)) {
					startNfcConnectActivity();
				}else {
					startLoginInfoActivity();	
				}		
			}

			break;
		case R.id.btn_connect_usb:
			startUsbConnectActivity();
			break;
		case R.id.call_move:
			String strMobileExtNo = ConnectionManager.getManager().getFmcVoipExtNumber();
			// Registration needs either a device number or a non-empty VoIP extension. For
			// example, number "" with extension null shows the toast, and break skips the launch.
			if (TextUtils.isEmpty(EnvironmentCheck.getMinNumber(this)) && (strMobileExtNo == null || strMobileExtNo.length() <= 0))
			{
				Toast.makeText(this, R.string.register_call_move_msg, Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intent = new Intent(this, NFCRegisterCallMoveActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
		case R.id.btn_hot_desking:
			startHotDeskingConnectActivity();
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.connect_main_activity);

		context = this;
		setupPasswordDialog();
		
		headerView = findViewById(R.id.custom_header);
        footerView = findViewById(R.id.footer);
		
		connectButton = (Button) findViewById(R.id.btn_connect_wifi);
		usbButton = (Button) findViewById(R.id.btn_connect_usb);
		callMoveButton = (Button) findViewById(R.id.call_move);
		hotDeskingButton = (Button) findViewById(R.id.btn_hot_desking);
		
		connectButton.setOnClickListener(this);
		usbButton.setOnClickListener(this);
		callMoveButton.setOnClickListener(this);
		hotDeskingButton.setOnClickListener(this);
		
		// Queues a single empty message with what = 0 on the handler as soon as the views are
		// wired.
		handler.sendEmptyMessage(0);
		
		// Records the tablet check under "is_tablet" so other code can read it later without a
		// context.
		PreferencesManager.setPrefBooleanValue("is_tablet", EnvironmentCheck.isPAD(context));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;

		// Only phones inflate a menu. On tablets super decides, so the menu_settings handling
		// below never applies there.
		if(!EnvironmentCheck.isPAD(context)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.option_menu, menu);
			result = true;
		}
		else {
			result = super.onCreateOptionsMenu(menu);
		}


		return result;
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed before the reference is dropped, so none are delivered
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;

		super.onDestroy();
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed (result stays true) and passes true for "KILL_ACT".
			// Clear-top plus single-top reuse an existing main screen instead of stacking a new
			// one.
			startMainActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP, true);
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked,
			String inputText) {
		// A wrong password only shows a toast, and nothing here dismisses the dialog.
		if (EnvironmentCheck.isAdminSettingPassword(inputText)) {
			Intent intent = new Intent(ConnectMainActivity.this,
					AdminSettingActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.ADMIN_SETTING_PASSWORD_FAIL_MESSAGE,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		if(!EnvironmentCheck.isPAD(context)) {
			switch (item.getItemId()) {
			case R.id.menu_settings:
				passwordDialog.show();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
		}
		else {
			result = super.onOptionsItemSelected(item);
		}


		return result;
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked,
			String inputText) {
	}
	@Override
	protected void onResume() {
        // Tablets hide the hot-desking button on every resume, while phones leave its visibility
        // as the layout set it.
        if(!EnvironmentCheck.isPAD(context)) {
	        String hotDeskingId = PreferencesManager.getHotDeskingPrefValue("hot_desking_id");
        }
        else {
        	hotDeskingButton.setVisibility(View.GONE);
        }

        super.onResume();
	}
}
