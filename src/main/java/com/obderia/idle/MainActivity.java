/*
 * Runs the phone's main screen: the signed-in name, the connection areas and, for the SMT-i5343
 * deskphone only, the current presence. It also drives reconnection, the first contact sync and
 * upgrade checks, while on a pad it only forwards to PADActivity. Socket and system broadcasts
 * arrive through MainActivity$SocketReceiver, HTTP results through onHttpResult, and binding
 * through onBindComplete; the first two post message codes to handler. MSG_SYNC_COMPLETE is sent
 * only when both the contact_synced preference and presenceReceived are set.
 */
package com.obderia.idle;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.common.BNSLog;
import com.obderia.common.CustomToast;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectHotDeskingActivity;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.idle.dto.PresenceFunction;
import com.obderia.idle.dto.PresenceInfo;
import com.obderia.idle.dto.PresenceManager;
import com.obderia.idle.interfaces.OnPresenceClickListener;
import com.obderia.idle.nfc.NFCRegisterCallMoveActivity;
import com.obderia.idle.setting.PresenceSettingActivity;
import com.obderia.idle.setting.SettingActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.HttpManager;
import com.obderia.netservice.NetUtil;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.SyncService;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.control.CtrlDisplayName;
import com.obderia.netservice.dto.control.CtrlPresenceStatusSet;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.data.DataPresenceQuery;
import com.obderia.netservice.dto.data.DataPresenceQueryResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.pad.PADActivity;
import com.obderia.upgrade.UpgradeActivity;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.util.OptionMenu;
import com.obderia.wecontacts.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends BindActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
		OnButtonClickListener, OnPresenceClickListener, OnHttpResultListener {
	private static final String TAG = "MainActivity";
	private static final String TAG_PRESENCE = "Presence";
	/**
	 * Message codes posted to handler. They are package-private so MainActivity$SocketReceiver can
	 * post them too. MSG_HTTP_RESULT and MSG_PRESENCE_SET_RESULT carry their result object in
	 * Message.obj.
	 */
	static final int MSG_PRESENCE_SET_REQUEST = 100;
	static final int MSG_SYNC_COMPLETE = 101;
	static final int MSG_DISMISS_PROGRESS = 102;
	static final int MSG_SHOW_RECONNECT_DIALOG = 103;
	static final int MSG_SHOW_CONNECTING = 104;
	static final int MSG_REGISTER_SUCCESS = 105;
	static final int MSG_SHOW_REENTRANCE_DIALOG = 106;
	static final int MSG_HTTP_RESULT = 1000;
	static final int MSG_PRESENCE_SET_RESULT = 2000;
	static final int MSG_TIMEOUT = 3000;
	/**
	 * Request code checked in onActivityResult; an OK result for it closes this screen with OK as
	 * well.
	 */
	private static final int REQUEST_EXIT = 0;
	/**
	 * Static so the receiver can read and write them, and reset in onCreate and initSyncFlag.
	 * syncRequested blocks a second first-sync request until sync_complete clears it.
	 * presenceReceived records that a presence query result has been applied.
	 */
	static boolean syncRequested;
	static boolean presenceReceived;
	/**
	 * Reread from the "reconnection" preference in onBindComplete and onResume.
	 */
	boolean reconnectEnabled;
	/**
	 * Indexed 0 Wi-Fi, 1 bls, 2 BT, 3 FMC, following the layout ids. The array is rebuilt from
	 * findViewById each time the connect mode is set.
	 */
	RelativeLayout[] connectAreas = null;
	private MainActivity$SocketReceiver socketReceiver;
	ProgressDialog progressDialog;
	PresencePopup presencePopup;
	private PresenceManager presenceManager;
	private ImageView statusIcon;
	private TextView statusTitle;
	private TextView statusSubtitle;
	private LinearLayout currentStatus;
	private LinearLayout currentStatusNoApps;
	private LinearLayout currentStatusApps;
	private TextView appNameView;
	TextView displayNameView;
	private Button settingButton;
	/**
	 * Set from PresenceManager after a query result, or directly by a pick in the popup.
	 * previousPresence keeps the value a query result replaced. Both are null until the first of
	 * these.
	 */
	PresenceInfo currentPresence;
	PresenceInfo previousPresence;
	boolean presencePopupOpened;
	private CustomDialog emptyPresenceDialog;
	private CustomDialog presenceFunctionDialog;
	/**
	 * Not cleared on dismissal; the receiver only checks it for null before refreshing its text.
	 */
	CustomDialog reconnectDialog;
	CustomDialog reentranceDialog;
	Intent connectIntent;
	/**
	 * Set before a presence query is sent and cleared by the first matching reply in onHttpResult.
	 * Replies that arrive while it is false are dropped.
	 */
	private boolean presenceQueryPending;
	private String connectionInfo;
	private Context context;
	/**
	 * Set by onPresenceClick and cleared in onDismiss, so only a popup closed by a pick sends a
	 * status change.
	 */
	private boolean presenceSelected = false;
	DialogInterface.OnClickListener dialogClickListener = new MainDialogClickListener(this);

	/**
	 * Set to null in onDestroy after its pending messages are removed.
	 */
	Handler handler = new MainHandler(this);
	private View.OnClickListener connectAreaClickListener = new ConnectAreaClickListener(this);

	/**
	 * Only a PresenceQuery result changes state: the manager takes the new presence, the old
	 * currentPresence moves to previousPresence, and the view is redrawn. The sync-complete check
	 * runs after any result type.
	 */
	void handleDataMessageResult(DataMessageResult result) {
		switch (result.getType()) {
		case PresenceQuery:
			DataPresenceQueryResult qResult = (DataPresenceQueryResult) result;
			presenceManager.updatePresenceQueryResult(qResult.getPresence());
			previousPresence = currentPresence;
			currentPresence = presenceManager.getPresenceInfo();
			updatePresenceView();
			presenceReceived = true;
			break;
		default:
			break;
		}
		if (PreferencesManager.getPrefBooleanValue("contact_synced") && presenceReceived)
			handler.sendEmptyMessage(MSG_SYNC_COMPLETE);
	}

	/**
	 * Has an effect only for the SMT-i5343 model. onClick turns the controls off while the
	 * presence popup is open, and onDismiss turns them back on.
	 */
	private void setPresenceControlsEnabled(boolean enabled) {
		String modeleName = ConnectionManager.getModeleName();
		if (modeleName != null) {
			if (modeleName.compareTo("SMT-i5343") == 0) {
				currentStatusNoApps.setEnabled(enabled);
				currentStatusApps.setEnabled(enabled);
				statusIcon.setEnabled(enabled);
				settingButton.setEnabled(enabled);
			}
		}
	}

	/**
	 * Clears all three sync markers so the next bind or resume requests a first sync again.
	 */
	public static void initSyncFlag() {
		PreferencesManager.setPrefBooleanValue("contact_synced", false);
		syncRequested = false;
		presenceReceived = false;
	}

	private void initConnectMode() {
		if (!isConnected()) {
			setDisconnectedMode();
		} else {
			setConnectedMode();
		}
	}

	/**
	 * Only the Wi-Fi and FMC areas get the click listener. The bls and BT areas are disabled and
	 * dimmed to 30% opacity.
	 */
	private void setDisconnectedMode() {
		// ** Connect Mode Setting **//
		connectAreas = new RelativeLayout[4];
		connectAreas[0] = (RelativeLayout) findViewById(R.id.main_area_wifi_connect);
		connectAreas[1] = (RelativeLayout) findViewById(R.id.main_area_bls_connect);
		connectAreas[2] = (RelativeLayout) findViewById(R.id.main_area_bt_connect);
		connectAreas[3] = (RelativeLayout) findViewById(R.id.main_area_fmc_connect);
		connectAreas[0].setOnClickListener(connectAreaClickListener);
		connectAreas[3].setOnClickListener(connectAreaClickListener);

		// BT REGI INIT
		connectAreas[1].setEnabled(false);
		connectAreas[1].setAlpha((float) 0.3);
		connectAreas[2].setEnabled(false);
		connectAreas[2].setAlpha((float) 0.3);
	}

	/**
	 * All four areas are enabled at full opacity and share one click listener.
	 */
	private void setConnectedMode() {
		// ** Connect Mode Setting **//
		connectAreas = new RelativeLayout[4];
		connectAreas[0] = (RelativeLayout) findViewById(R.id.main_area_wifi_connect);
		connectAreas[1] = (RelativeLayout) findViewById(R.id.main_area_bls_connect);
		connectAreas[2] = (RelativeLayout) findViewById(R.id.main_area_bt_connect);
		connectAreas[3] = (RelativeLayout) findViewById(R.id.main_area_fmc_connect);
		for (int i = 0; i < connectAreas.length; i++) {
			connectAreas[i].setEnabled(true);
			connectAreas[i].setAlpha((float) 1);
			connectAreas[i].setOnClickListener(connectAreaClickListener);

		}
	}

	/**
	 * The function names are joined with the comma resource plus a space. For example, if that
	 * resource is ",", the names A and B give "A, B"; an empty list gives an empty subtitle. A
	 * null presence shows the no-presence title and shows only the no-apps row.
	 */
	void updatePresenceView() {

		String modeleName = ConnectionManager.getModeleName();
		if (modeleName == null) {
			Log.d("VER", "[1] Deskphone model name is unknown");
		} else {
			Log.d("VER", "[2] Deskphone model name is " + modeleName);
			// Presence views are only used with the SMT-i5343 deskphone
			if (modeleName.compareTo("SMT-i5343") == 0) {

				if (currentPresence != null) {
					ArrayList<PresenceFunction> functions = currentPresence.getUseFunctionList();
					StringBuffer functionText = new StringBuffer(100);
					String functionSplit = getString(R.string.comma) + " ";

					for (int i = 0; i < functions.size(); i++) {
						functionText.append(functions.get(i).getPresenceFunctionName());
						if (i < functions.size() - 1) {
							functionText.append(functionSplit);
						}
					}

					statusIcon.setImageResource(currentPresence.getLargeIconResID());
					statusTitle.setText(currentPresence.getPresenceName());
					statusSubtitle.setText(functionText.toString());
					appNameView.setText(functionText.toString());
				} else {
					statusIcon.setBackgroundResource(R.drawable.no_presence_bg2);
					statusTitle.setText(R.string.main_desc_no_presence_title);
					statusSubtitle.setText(null);
					appNameView.setText(null);
					currentStatus.setBackgroundColor(Color.TRANSPARENT);
					currentStatusNoApps.setVisibility(View.VISIBLE);
					currentStatusApps.setVisibility(View.GONE);
				}
			}
		}
	}

	final void startHotDesking() {
		Intent i = new Intent(this, ConnectHotDeskingActivity.class);
		i.putExtra("OutFinish", true);
		startActivity(i);

	}

	/**
	 * Call move needs either a MIN number from the device or a non-empty FMC VoIP extension; with
	 * neither, only a toast is shown.
	 */
	void startNfcCallMove() {
		ConnectionManager conn = ConnectionManager.getManager();
		String fmcVoIpExtNumber = conn.getFmcVoipExtNumber();

		if (TextUtils.isEmpty(EnvironmentCheck.getMinNumber(MainActivity.this))
				&& (fmcVoIpExtNumber == null || fmcVoIpExtNumber.length() <= 0)) {
			Toast.makeText(MainActivity.this, R.string.main_desc_no_sim, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, NFCRegisterCallMoveActivity.class);
			intent.putExtra("OutFinish", true);
			startActivity(intent);
		}
	}

	/**
	 * While the presence popup is showing, any touch only dismisses it and is consumed, so nothing
	 * underneath receives it. onDismiss then sends any pick.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (presencePopup != null && presencePopup.isShowing()) {
			presencePopup.dismiss();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Any earlier reconnect dialog is dismissed first so only one is visible. The message is the
	 * scan-again text, followed in red by the failure text in SocketService.regiFailMsg. The
	 * receiver rebuilds this same text when Wi-Fi or tethering changes.
	 */
	final void showReConnectDialog() {
		if (reconnectDialog != null)
			reconnectDialog.dismiss();
		reconnectDialog = new MainActivity$ReConnectDialog(this, this, true);
		reconnectDialog.setMessageVisible(true);
		reconnectDialog.setTitleVisible(true);
		reconnectDialog.setTitleText(R.string.main_desc_warning);
		reconnectDialog.setTitleIconVisible(true);
		reconnectDialog.setTitleIcon(CustomDialog.TitleIcon.Alarm);
		String initText = getResources().getString(R.string.main_desc_wifi_scan_again);
		boolean isTethering = EnvironmentCheck.getCanUseTethering(getApplicationContext());

		// With no Wi-Fi connection and no tethering, the shared failure text becomes the
		// enable-Wi-Fi prompt before it is appended.
		if (!NetUtil.isWifiConnected() && !isTethering)
			SocketService.regiFailMsg = getResources().getString(R.string.main_desc_wifi_enable);

		if (SocketService.regiFailMsg.length() > 0) {
			initText = initText + "\n" + SocketService.regiFailMsg;
		}

		// Colours from the end of the scan-again text to the end of the string. An empty failure
		// text gives an empty span.
		SpannableStringBuilder msg = new SpannableStringBuilder(initText);
		msg.setSpan(new ForegroundColorSpan(Color.RED), getResources().getString(R.string.main_desc_wifi_scan_again).length(),
				initText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		reconnectDialog.setMessageText(msg);
		reconnectDialog.setLeftButtonText(R.string.cancel);
		reconnectDialog.setRightButtonText(R.string.search);
		reconnectDialog.setOnClickDismiss(false);
		reconnectDialog.setKeyDown(false);
		reconnectDialog.setOnButtonClickListener(new ReConnectButtonListener(this));
		reconnectDialog.show();

	}

	/**
	 * Same warning layout as the reconnect dialog, with a fixed message. The back key goes through
	 * MainActivity$ReentranceDialog and its buttons through ReentranceButtonListener.
	 */
	final void showReentranceDialog() {
		reentranceDialog = new MainActivity$ReentranceDialog(this, this);
		reentranceDialog.setMessageVisible(true);
		reentranceDialog.setTitleVisible(true);
		reentranceDialog.setTitleText(R.string.main_desc_warning);
		reentranceDialog.setTitleIconVisible(true);
		reentranceDialog.setTitleIcon(CustomDialog.TitleIcon.Alarm);
		reentranceDialog.setMessageText(R.string.reentrance_dialog_desc);
		reentranceDialog.setLeftButtonText(R.string.close);
		reentranceDialog.setRightButtonText(R.string.ok);
		reentranceDialog.setOnClickDismiss(false);
		reentranceDialog.setKeyDown(false);
		reentranceDialog.setOnButtonClickListener(new ReentranceButtonListener(this));
		reentranceDialog.show();

	}

	/**
	 * Finishes this activity first. Before Froyo it asks ActivityManager to restart the package;
	 * otherwise it starts ProcessKiller on a thread named "Process Killer".
	 */
	final void restartApp() {
		finish();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(this.getPackageName());
		} else {
			final Thread killer = new Thread(new ProcessKiller(this), "Process Killer");
			killer.start();
		}
	}

	/**
	 * The pending flag is set before sending so onHttpResult accepts the reply. The progress text
	 * is only updated here, not shown.
	 */
	final void requestPresenceQuery() {
		presenceQueryPending = true;
		progressDialog.setMessage(getString(R.string.loading));
		DataPresenceQuery dpq = new DataPresenceQuery(DeviceType.SmartPhone);
		HttpManager.sendMessage(dpq);
	}

	/**
	 * A version of -1 on either side skips the check. For example, local 12 and received 13 open
	 * UpgradeActivity with version 13 and the received URL. NO_HISTORY keeps that screen out of
	 * the back stack.
	 */
	final void checkUpgrade() {
		int localVersion = UpgradeManager.getVersionCode(this);
		int receiveVersion = UpgradeManager.getReceiveVersion();

		if (localVersion != -1 && receiveVersion != -1) {
			if (localVersion < receiveVersion) {
				Intent intent = new Intent(this, UpgradeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("version", receiveVersion);
				intent.putExtra("url", UpgradeManager.getReceiveURL());
				startActivity(intent);
			}
		}
	}
	/**
	 * The display-name request is sent as XML in the "message" extra of an intent that starts
	 * SocketService. The receiver calls this again on every DisplayName broadcast.
	 */
	final void sendDisplayNameQuery() {
		CtrlDisplayName ctrl = new CtrlDisplayName();
		final String msg = ctrl.getXMLMessage();
		Intent i = new Intent(this, SocketService.class);
		i.putExtra("message", msg);
		startService(i);
	}

	/**
	 * Pads are skipped because their layout is never inflated, so these views are unset. Every
	 * other device shows the presence views only for the SMT-i5343 and hides them otherwise.
	 */
	final void updatePresenceViews() {
		if (!EnvironmentCheck.isPAD(MainActivity.this)) {
			String modeleName = ConnectionManager.getModeleName();
			if (modeleName != null && modeleName.compareTo("SMT-i5343") == 0) {
				statusIcon.setVisibility(View.VISIBLE);
				statusTitle.setVisibility(View.VISIBLE);
				statusSubtitle.setVisibility(View.VISIBLE);
				currentStatus.setVisibility(View.VISIBLE);
				currentStatusNoApps.setVisibility(View.VISIBLE);
				currentStatusApps.setVisibility(View.VISIBLE);
				appNameView.setVisibility(View.VISIBLE);
				settingButton.setVisibility(View.VISIBLE);
			} else {
				statusIcon.setVisibility(View.GONE);
				statusTitle.setVisibility(View.GONE);
				statusSubtitle.setVisibility(View.GONE);
				currentStatus.setVisibility(View.GONE);
				currentStatusNoApps.setVisibility(View.GONE);
				currentStatusApps.setVisibility(View.GONE);
				appNameView.setVisibility(View.GONE);
				settingButton.setVisibility(View.GONE);

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for REQUEST_EXIT closes this screen with OK as well; other requests and
		// results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EXIT:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onBindComplete() {
		Log.d(TAG, "onBindComplete!!!");

		// Reads the caller-ID settings (each false when unset) and applies them before drawing the
		// presence and connection views.
		if (!EnvironmentCheck.isPAD(MainActivity.this)) {
			boolean mCIDonoff = PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_enable", false);
			boolean mCIDvibe = PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_use_vibration", false);
			boolean mCIDsound = PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_enable_use_bell", false);

			setCIDEnable(mCIDonoff);
			setCIDSound(mCIDsound);
			setCIDVibe(mCIDvibe);
			updatePresenceView();
			initConnectMode(); // init connect type
			Log.d("VER", "onBindComplete!!!");

			// A registered device queries presence, and requests the first contact sync only if
			// none has finished and none is in flight.
			if (isRegistered()) {
				requestPresenceQuery();
				if (!PreferencesManager.getPrefBooleanValue("contact_synced") && !syncRequested) {
					syncRequested = true;
					Intent intent = new Intent(getApplicationContext(), SyncService.class);
					intent.putExtra("type", SyncService.TYPE_FIRST_SYNC);
					startService(intent);
					Log.i("sync_service", "sync request");

				}
			}
			reconnectEnabled = PreferencesManager.getPrefBooleanValue("reconnection");
			// Without a connection and with reconnection turned on, nothing happens while a
			// reconnect dialog is already showing. With no Wi-Fi link and no tethering, the dialog
			// is shown, and reconnection starts only if the Wi-Fi radio is on. Otherwise a
			// connecting progress is shown and reconnection starts. With reconnection off, the
			// connect screen opens with a fade.
			if (!this.isConnected()) {
				if (reconnectEnabled) {
					if (reconnectDialog == null || !reconnectDialog.isShowing()) {
						boolean isTethering = EnvironmentCheck.getCanUseTethering(this);

						// connection
						boolean isConnected = NetUtil.isWifiConnected();
						// wifi enabled
						boolean isEnabled = NetUtil.isWifiEnable();
						if (!isConnected && !isTethering) {
							handler.sendEmptyMessage(MSG_SHOW_RECONNECT_DIALOG);
							if (isEnabled) {
								ConnectionManager.getManager().startReconnection();
							}
						} else {
							progressDialog.setMessage(getString(R.string.connecting));
							handler.sendEmptyMessage(MSG_SHOW_CONNECTING);
							ConnectionManager.getManager().startReconnection();
						}
					}
				} else if (!reconnectEnabled) {
					connectIntent = new Intent(this, ConnectMainActivity.class);
					startActivity(connectIntent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The status icon locks the presence controls and opens the popup. The status rows list
		// the current presence's functions in a dialog.
		switch (v.getId()) {
		case R.id.statusIcon:
			setPresenceControlsEnabled(false);
			presencePopupOpened = true;
			presencePopup.show();
			break;
		case R.id.currentStatusNoApps:
		case R.id.currentStatusApps:
			// Presence Menu
			if (currentPresence != null) {
				presenceFunctionDialog.setTitleText(currentPresence.getPresenceName());
				ArrayList<PresenceFunction> functions = currentPresence.getUseFunctionList();
				ArrayList<String> functionNames = new ArrayList<String>();
				for (PresenceFunction function : functions) {
					functionNames.add(function.getPresenceFunctionName());
				}
				// An empty function list depends on two preferences. If "empty_presence_not_show"
				// is false, the explanation dialog is shown. If it is true and the stored value is
				// true, presence settings open directly; if the stored value is false, nothing
				// happens. The dialog's buttons write these values.
				if (functionNames.size() == 0) {
					boolean isEnable = PreferencesManager.getPrefBooleanValue("empty_presence_not_show");
					boolean emptyPresenceShow = PreferencesManager.getPrefBooleanValue("empty_presence_not_show_value");
					if (!isEnable) {
						emptyPresenceDialog.show();
					} else if (emptyPresenceShow) {
						Intent intent;
						intent = new Intent(getBaseContext(), PresenceSettingActivity.class);
						// indexOf gives -1 when currentPresence is not in the manager's list.
						intent.putExtra("PresenceInfoIndex", PresenceManager.getInstance(this).getPresenceInfoList().indexOf(currentPresence));
						startActivity(intent);
					}
				} else {
					presenceFunctionDialog.setListArray(functionNames);
					presenceFunctionDialog.show();
				}
			}
			break;
		case R.id.settingBtn:
			if (currentPresence != null) {
				Intent intent;
				intent = new Intent(getBaseContext(), PresenceSettingActivity.class);
				intent.putExtra("PresenceInfoIndex", PresenceManager.getInstance(this).getPresenceInfoList().indexOf(currentPresence));
				startActivity(intent);
			}
			break;
		default:
			// The option menu's setting row is tagged with its string resource id.
			if (Integer.valueOf(R.string.menu_setting).equals(v.getTag())) { // the option menu's row
				OptionMenu.hide();
				startActivity(new Intent(this, SettingActivity.class));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the option menu and is consumed; every other key goes to the
		// superclass.
		if (keyCode != KeyEvent.KEYCODE_MENU)
			return super.onKeyUp(keyCode, event);
		if (OptionMenu.isShowing())
			OptionMenu.hide();
		else
			OptionMenu.show(this, new ArrayList<Integer>(Arrays.asList(R.string.menu_setting)), false);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNSLog.initialize(this);
		CustomToast.initialize(this);
		IntentFilter intentFilter = new IntentFilter();
		// changing value init
		presencePopupOpened = false;
		syncRequested = false;
		presenceReceived = false;
		reconnectEnabled = false;
		presenceQueryPending = false;

		// A pad is locked to landscape and handed to PADActivity. Its views, dialogs and HTTP
		// listener are never set up, and it registers only the shared actions below.
		if (EnvironmentCheck.isPAD(MainActivity.this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Intent intent = new Intent(this, PADActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.main);
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);

			emptyPresenceDialog = new CustomDialog(this);
			emptyPresenceDialog.setTitleVisible(false);
			emptyPresenceDialog.setMessageText(R.string.main_desc_unset_presence);
			emptyPresenceDialog.setAdditionalText(R.string.main_toggle_profile_description);
			emptyPresenceDialog.setAdditionalVisible(true);
			emptyPresenceDialog.setLeftButtonText(R.string.popup_set);
			emptyPresenceDialog.setRightButtonText(R.string.popup_detail);
			emptyPresenceDialog.setOnButtonClickListener(this);

			presenceFunctionDialog = new CustomDialog(this);
			presenceFunctionDialog.setListVisible(true);
			presenceFunctionDialog.setLeftButtonText(R.string.close);
			presenceFunctionDialog.setRightButtonText(R.string.btn_detail);
			presenceFunctionDialog.setOnButtonClickListener(this);

			statusIcon = (ImageView) findViewById(R.id.statusIcon);
			statusTitle = (TextView) findViewById(R.id.statusTitle);
			statusSubtitle = (TextView) findViewById(R.id.statusSubtitle);
			currentStatus = (LinearLayout) findViewById(R.id.currentStatus);
			currentStatusNoApps = (LinearLayout) findViewById(R.id.currentStatusNoApps);
			currentStatusApps = (LinearLayout) findViewById(R.id.currentStatusApps);
			displayNameView = (TextView) findViewById(R.id.tv_name);
			appNameView = (TextView) findViewById(R.id.tv_appname);
			settingButton = (Button) findViewById(R.id.settingBtn);
			presencePopup = new PresencePopup(this, statusIcon);
			presencePopup.setOnPresenceClickListener(this);
			presencePopup.setOnDismissListener(this);

			statusIcon.setOnClickListener(this);
			currentStatusNoApps.setOnClickListener(this);
			currentStatusApps.setOnClickListener(this);
			settingButton.setOnClickListener(this);

			// Runs the bind-complete path now when isBind is already set and there is no
			// connection. That path uses the views found above, so this call must stay after them.
			if (isBind && !this.isConnected())
				onBindComplete();

			presenceManager = PresenceManager.getInstance(this);

			String userName = PreferencesManager.getPrefValue("display_name");
			if (!TextUtils.isEmpty(userName))
				displayNameView.setText(userName);

			// Presence and sync actions are registered only on phones, since only phones have the
			// presence views and HTTP listener.
			intentFilter.addAction("SetPresenceStatus");
			intentFilter.addAction("PresenceUpdated");
			intentFilter.addAction("sync_complete");
			HttpManager.addOnHttpResultListener(this);
		}

		// Actions registered on both phones and pads.
		intentFilter.addAction("Register");
		intentFilter.addAction("Register");
		intentFilter.addAction("com.saumsungsns.sdm.connection_success");
		intentFilter.addAction("com.saumsungsns.sdm.connection_fail");
		intentFilter.addAction("DisplayName");
		intentFilter.addAction("com.saumsungsns.sdm.disp_regi_fail");
		socketReceiver = new MainActivity$SocketReceiver(this);
		// the app's own actions only from the app (a permission it alone holds); the system's Wi-Fi
		// and tethering changes come from senders that may not hold it
		registerReceiver(socketReceiver, intentFilter, EnvironmentCheck.getOwnBroadcastPermission(this), null);
		// A second filter on the same receiver; the single unregisterReceiver in onDestroy removes
		// both registrations.
		IntentFilter systemFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
		systemFilter.addAction("android.net.conn.TETHER_STATE_CHANGED");
		registerReceiver(socketReceiver, systemFilter);
	}

	
	@Override
	protected void onDestroy() {
		// Pending messages are dropped before the handler is cleared, so none of them are
		// delivered after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;

		if (presencePopup != null && presencePopup.isShowing())
			presencePopup.dismiss();
		if (socketReceiver != null) {
			unregisterReceiver(socketReceiver);
			HttpManager.removeOnHttpResultListener(this);
		}

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		super.onDestroy();
	}

	@Override
	public void onDismiss() {
		// Nothing is sent while the activity is finishing. After a pick, the chosen presence tag
		// is sent to the deskphone and MSG_PRESENCE_SET_REQUEST is posted. Every dismissal clears
		// the pick flag and unlocks the controls.
		if (!this.isFinishing()) {
			// Send the presence picked in the popup to the deskphone
			if (currentPresence != null) {
				if (presenceSelected) {
					CtrlPresenceStatusSet pss = new CtrlPresenceStatusSet();
					pss.setStatus(currentPresence.getPresenceTag());
					sendMessage(pss.getXMLMessage());
					progressDialog.setMessage(getString(R.string.loading));
					handler.sendEmptyMessage(MSG_PRESENCE_SET_REQUEST);
				}
			}
			presenceSelected = false;
			setPresenceControlsEnabled(true);
		}
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	public void onHttpResult(DataMessageResult result) {
		// other screens' results (the AOM panel's modules) reach this listener too: only the
		// presence reply ends the wait
		if (presenceQueryPending && result instanceof DataPresenceQueryResult) {
			// Clearing the flag on the first match means a second reply to the same query is
			// dropped.
			presenceQueryPending = false;
			Message message = new Message();
			message.what = MSG_HTTP_RESULT;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked, String text) {
		// Only the explanation dialog stores anything. A checked box sets the remembered value to
		// false, so later taps on an empty presence do nothing. An unchecked box clears
		// "empty_presence_not_show", so the dialog appears again.
		if (dialog == emptyPresenceDialog) {
			PreferencesManager.setPrefBooleanValue("empty_presence_not_show", isChecked);
			if (isChecked)
				PreferencesManager.setPrefBooleanValue("empty_presence_not_show_value", false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent carrying KILL_ACT set to true restarts the app; the receiver's relaunch
		// after registration does not.
		boolean killActivity = intent.getBooleanExtra("KILL_ACT", false);
		if (killActivity) {
			restartApp();
		}
	}

	@Override
	public void onPresenceClick(PresenceInfo info) {
		// The pick is recorded before dismissing, because dismiss runs onDismiss, which reads
		// presenceSelected to decide whether to send.
		presenceSelected = true;
		currentPresence = info;
		presencePopup.dismiss();
	}

	@Override
	protected void onResume() {
		// On phones, open dialogs are dismissed, a live connection triggers a presence query and
		// at most one first-sync request, and the views are redrawn. Presence views are hidden for
		// any model other than the SMT-i5343.
		if (!EnvironmentCheck.isPAD(MainActivity.this)) {

			connectionInfo = PreferencesManager.getPrefValue("connection_info");

			reconnectEnabled = PreferencesManager.getPrefBooleanValue("reconnection");

			if (reconnectDialog != null)
				reconnectDialog.dismiss();
			if (reentranceDialog != null)
				reentranceDialog.dismiss();

			if (this.isConnected()) {
				requestPresenceQuery();
				if (!PreferencesManager.getPrefBooleanValue("contact_synced") && !syncRequested) {
					syncRequested = true;
					Intent intent = new Intent(getApplicationContext(), SyncService.class);
					intent.putExtra("type", SyncService.TYPE_FIRST_SYNC);
					startService(intent);
					Log.i("sync_service", "sync request");
				}
			}

			updatePresenceView();

			initConnectMode(); // init connect type
			// username
			displayNameView.setText(PreferencesManager.getPrefValue("display_name"));
			String modeleName = ConnectionManager.getModeleName();
			if (modeleName == null || modeleName.compareTo("SMT-i5343") != 0) {
				statusIcon.setVisibility(View.GONE);
				statusTitle.setVisibility(View.GONE);
				statusSubtitle.setVisibility(View.GONE);
				currentStatus.setVisibility(View.GONE);
				currentStatusNoApps.setVisibility(View.GONE);
				currentStatusApps.setVisibility(View.GONE);
				appNameView.setVisibility(View.GONE);
				settingButton.setVisibility(View.GONE);
			}
			super.onResume();
		}
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked, String text) {
		// A checked box on the explanation dialog sets the remembered value to true, so later taps
		// on an empty presence open settings directly. Both dialogs' right buttons open presence
		// settings for the current presence.
		if (dialog == emptyPresenceDialog) {
			PreferencesManager.setPrefBooleanValue("empty_presence_not_show", isChecked);
			if (isChecked)
				PreferencesManager.setPrefBooleanValue("empty_presence_not_show_value", true);

			if (currentPresence != null) {
				Intent intent;
				intent = new Intent(getBaseContext(), PresenceSettingActivity.class);
				intent.putExtra("PresenceInfoIndex", PresenceManager.getInstance(this).getPresenceInfoList().indexOf(currentPresence));
				startActivity(intent);
			}
		} else if (dialog == presenceFunctionDialog) {
			if (currentPresence != null) {
				Intent intent;
				intent = new Intent(getBaseContext(), PresenceSettingActivity.class);
				intent.putExtra("PresenceInfoIndex", PresenceManager.getInstance(this).getPresenceInfoList().indexOf(currentPresence));
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onStart() {
		// Any reconnect or reentrance dialog left from before is dismissed when the screen starts.
		if (reconnectDialog != null)
			reconnectDialog.dismiss();
		if (reentranceDialog != null)
			reentranceDialog.dismiss();
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

}
