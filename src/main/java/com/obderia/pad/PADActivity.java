/*
 * Runs the tablet AOM screen. Once the service binding completes, it queries every device's
 * modules over HTTP, and the handler turns the reply into devices that setup lays out as pages of
 * ROWS × COLUMNS buttons. SocketReceiver sends control-channel events (LED changes, configuration
 * updates, register and display-name replies) to the same handler by message code. Edit and delete
 * modes save or collect button data through AOMDataManager, and each confirm sends a single
 * multi-button request. state, primaryDevice, secondaryDevice and panelsByName are shared by all
 * of these paths.
 */
package com.obderia.pad;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obderia.aom.define.AOMExtendPopupType;
import com.obderia.aom.define.AOMState;
import com.obderia.aom.listener.OnExtendPopupClickListener;
import com.obderia.aom.listener.OnTitlePopupClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivityLand;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.HttpManager;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAomButtonDeleteMulti;
import com.obderia.netservice.dto.control.CtrlAomButtonEditMulti;
import com.obderia.netservice.dto.control.CtrlAomLedUpdateButton;
import com.obderia.netservice.dto.control.CtrlAomLedUpdateModule;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.control.CtrlDisplayNameResult;
import com.obderia.netservice.dto.data.DataAomModuleQuery;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.xml.AOMResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.pad.custom.AOMActionBar;
import com.obderia.pad.custom.AOMPanel;
import com.obderia.pad.custom.SlidingView;
import com.obderia.pad.dto.AOMDataSet;
import com.obderia.pad.dto.AOMDevice;
import com.obderia.pad.util.AOMDataManager;
import com.obderia.upgrade.UpgradeActivity;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tablet's home screen, which takes over from MainActivity on a tablet: the desk phone's AOM
 * buttons, the primary device (module 0) followed on the same pages by a chosen second device.
 * Module results and the desk phone's AOM messages go through AOMMessageHandler.
 */
public class PADActivity extends BindActivity implements OnHttpResultListener, OnTitlePopupClickListener,
		OnExtendPopupClickListener, SlidingView.OnPageChangeListener {

	/**
	 * A page holds ROWS × COLUMNS = 20 buttons, and refreshDefaultPanels divides the combined
	 * button count by this.
	 */
	private static final int ROWS = 4;
	private static final int COLUMNS = 5;

	AOMDataManager dataManager;
	HashMap<Integer, String> deviceNamesByIndex = new HashMap<Integer, String>();
	ArrayList<AOMDevice> devices = new ArrayList<AOMDevice>();
	AOMDevice primaryDevice;
	AOMDevice secondaryDevice;
	/**
	 * Every HTTP result, broadcast and progress signal reaches the views through this handler as a
	 * message code; onDestroy clears its pending messages.
	 */
	Handler uiHandler = new AOMMessageHandler(this);
	boolean upgradeRequired;
	ProgressDialog progressDialog;
	/**
	 * Normal, Edit or Delete. New panels copy it when they are built, and setPanelState pushes
	 * changes to the existing ones.
	 */
	AOMState state = AOMState.Normal;
	/**
	 * Set on confirm to true when only the second device had changes, so it records which device's
	 * list the sent request carried.
	 */
	boolean registered;
	/**
	 * Keyed by the primary device's name only. refreshDefaultPanels clears the map before it puts
	 * one entry, so the map never holds more than one.
	 */
	HashMap<String, ArrayList<AOMPanel>> panelsByName = new HashMap<String, ArrayList<AOMPanel>>();
	AOMActionBar actionBar;
	boolean reconnectionEnabled;
	String displayName;
	CustomDialog registerFailDialog;
	CustomDialog alertDialog;

	private SlidingView slidingView;
	private SocketReceiver socketReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built for landscape only.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_pad);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.message_wait_a_moment));
		// The user cannot dismiss it while a request is running.
		progressDialog.setCancelable(false);

		dataManager = AOMDataManager.getInstance();
		actionBar = (AOMActionBar) findViewById(R.id.pad_action_bar);
		actionBar.setOnTitlePopupClickListener(this);
		actionBar.setOnExtendPopupClickListener(this);
		slidingView = (SlidingView) findViewById(R.id.pad_sliding_view);
		slidingView.setOnPageChangeListener(this);
		// Read once here; onBindComplete reads the preference again instead of using this field.
		reconnectionEnabled = PreferencesManager.getPrefBooleanValue("reconnection");

		// Removed again in onDestroy, so results arrive for the whole life of the activity, not
		// just while it is visible.
		HttpManager.addOnHttpResultListener(this);
		// Actions the receiver listens for. AomButtonClick and AomButtonSet have no branch of
		// their own in SocketReceiver, so they arrive there as a generic ControlPacket.
		IntentFilter filter = new IntentFilter();
		filter.addAction("AomConfUpdate");
		filter.addAction("AomLedUpdateModule");
		filter.addAction("AomLedUpdateButton");
		filter.addAction("AomLedInit");
		filter.addAction("AomButtonClick");
		filter.addAction("AomButtonSet");
		filter.addAction("AomButtonSetMulti");
		filter.addAction("Register");
		filter.addAction("DisplayName");
		socketReceiver = new SocketReceiver();
		registerReceiver(socketReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(socketReceiver);
		HttpManager.removeOnHttpResultListener(this);
		// Drops queued handler messages so none reach the views of a finished activity.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onBindComplete() {
		// Without a connection it either starts reconnecting in the background or, when
		// reconnection is off, opens the connection screen; with a connection it loads the
		// modules.
		if (!isConnected()) {
			if (PreferencesManager.getPrefBooleanValue("reconnection")) {
				ConnectionManager.getManager().startReconnection();
			} else {
				startActivity(new Intent(this, ConnectMainActivityLand.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} else {
			queryModules();
		}
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent with KILL_ACT set to true closes this screen.
		if (intent.getBooleanExtra("KILL_ACT", false))
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When request code 2 returns and the connection is still up, the modules are reloaded.
		if (requestCode == 2 && isConnected()) {
			queryModules();
		}
	}

	final void queryModules() {
		DataAomModuleQuery query = new DataAomModuleQuery(DeviceType.Tablet);
		query.setAllDevice();
		// Code 100 is queued before the request goes out, so the handler sees it before the
		// reply's code 10 or 101.
		uiHandler.sendEmptyMessage(100);
		HttpManager.sendMessage(query);
	}

	public void onHttpResult(DataMessageResult dataMessage) {
		// Only module query results are handled. Success passes the result to the handler as code
		// 10 and failure sends 101; other result types are ignored.
		if (dataMessage.getType() == com.obderia.netservice.define.DataMessageType.AomModuleQuery) {
			if (dataMessage.isSuccess()) {
				uiHandler.obtainMessage(10, dataMessage).sendToTarget();
			} else {
				uiHandler.sendEmptyMessage(101);
			}
		}
	}

	/** Builds the pages of the primary device and, after it, the second device. */
	final void setup(AOMResult result) {
		// The device with module index 0 is primary. If none has index 0, the first listed device
		// is used, and with no devices primaryDevice stays null and refreshDefaultPanels lays out
		// nothing.
		primaryDevice = null;
		for (AOMDevice device : devices) {
			if (device.getIndex() == 0) {
				primaryDevice = device;
			}
		}
		if (primaryDevice == null && devices.size() > 0) {
			primaryDevice = devices.get(0);
		}
		actionBar.setDevices(devices);
		actionBar.notifyDevicesChanged();
		actionBar.setTitlePopupEnable(true);
		refreshDefaultPanels();
	}

	final String getPrimaryName() {
		return primaryDevice == null ? null : primaryDevice.getName();
	}

	final String getDeviceKey() {
		// Example: primary Desk and second Side give the title Desk & Side.
		return secondaryDevice == null ? getPrimaryName() : getPrimaryName() + " & " + secondaryDevice.getName();
	}

	final void refreshPanels() {
		// Only redraws the existing panels; use refreshDefaultPanels when the number of pages may
		// change.
		ArrayList<AOMPanel> panels = panelsByName.get(getPrimaryName());
		if (panels != null) {
			for (AOMPanel panel : panels) {
				panel.notifyDataSetChanged();
			}
		}
	}

	/** Lays the pages out again for the primary device and the current second device. */
	final void refreshDefaultPanels() {
		slidingView.removeAllViews();
		panelsByName.clear();
		if (primaryDevice == null) {
			return;
		}
		// The page count covers both devices, because the second device's buttons follow the
		// primary's on the same pages.
		int count = primaryDevice.getAOMDataSetList().size()
				+ (secondaryDevice == null ? 0 : secondaryDevice.getAOMDataSetList().size());
		// Rounds up. Example: 23 primary and 18 second buttons make 41, and (41 + 19) / 20 = 3
		// pages; no buttons at all still give one page.
		int pages = Math.max(1, (count + ROWS * COLUMNS - 1) / (ROWS * COLUMNS));
		ArrayList<AOMPanel> panels = new ArrayList<AOMPanel>();
		for (int i = 0; i < pages; i++) {
			AOMPanel panel = (AOMPanel) getLayoutInflater().inflate(R.layout.item_pad_aom_panel, null);
			panel.setParentHandler(uiHandler);
			panel.setDevice(primaryDevice);
			panel.setSecondDevice(secondaryDevice);
			panel.setPanelIndex(i);
			panel.setTable(ROWS, COLUMNS);
			panel.setAOMState(state);
			// Every page receives the same full primary list along with the second device; its
			// panel index is what sets one page apart from another.
			panel.setDataSet(primaryDevice.getAOMDataSetList());
			panel.notifyDataSetChanged();
			slidingView.addView(panel);
			panels.add(panel);
		}
		panelsByName.put(getPrimaryName(), panels);
		actionBar.setTitleText(getDeviceKey());
	}

	final void checkUpgrade() {
		int localVersion = UpgradeManager.getVersionCode(this);
		int receiveVersion = UpgradeManager.getReceiveVersion();
		// A -1 on either side skips the check, and only a strictly newer received version opens
		// the upgrade screen. NO_HISTORY keeps that screen off the back stack.
		if (localVersion != -1 && receiveVersion != -1 && localVersion < receiveVersion) {
			upgradeRequired = true;
			Intent intent = new Intent(this, UpgradeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("version", receiveVersion);
			intent.putExtra("url", UpgradeManager.getReceiveURL());
			startActivity(intent);
		}
	}

	final void sendXmlMessage(String xml) {
		sendMessage(xml);
	}

	/**
	 * The charset is passed on so the transport encodes the body in the same charset the edit
	 * request was built with.
	 */
	final void sendXmlMessage(String xml, String charset) {
		sendMessage(xml, charset);
	}

	final void showRegisterFailDialog() {
		registerFailDialog = new CustomDialog(this);
		registerFailDialog.setTitleIconVisible(true);
		registerFailDialog.setTitleIcon(CustomDialog.TitleIcon.Alarm);
		registerFailDialog.setTitleText(R.string.pad_register_fail_title);
		registerFailDialog.setMessageText(R.string.pad_register_fail_message);
		registerFailDialog.setLeftButtonText(R.string.pad_restart);
		registerFailDialog.setRightButtonText(R.string.pad_connect_again);
		registerFailDialog.setCancelable(false);
		// The dialog cannot be cancelled, so one of its two buttons must end it.
		registerFailDialog.setOnButtonClickListener(new ConfirmDialogListener(this));
		registerFailDialog.show();
	}

	final void showAlertDialog() {
		alertDialog = new CustomDialog(this);
		alertDialog.setTitleIconVisible(true);
		alertDialog.setTitleIcon(CustomDialog.TitleIcon.Alarm);
		alertDialog.setTitleText(R.string.pad_connect_again);
		alertDialog.setMessageText(R.string.pad_reset_connection_message);
		alertDialog.setLeftButtonText(R.string.pad_restart);
		alertDialog.setRightButtonText(R.string.confirm);
		alertDialog.setCancelable(false);
		alertDialog.setOnButtonClickListener(new ConnectDialogListener(this));
		alertDialog.show();
	}

	final void restartApp() {
		finish();
		// The activity finishes first, and ProcessWatchdog then runs on its own named thread.
		new Thread(new ProcessWatchdog(this), "Process Watchdog").start();
	}

	public void onTitlePopupClick(int index, String name) {
		// Picking the primary device again, or picking anything before the modules have loaded,
		// changes nothing. An index that matches no device keeps the current second device.
		if (primaryDevice == null || index == primaryDevice.getIndex()) {
			return;
		}
		for (AOMDevice device : devices) {
			if (device.getIndex() == index) {
				secondaryDevice = device;
			}
		}
		refreshDefaultPanels();
	}

	public void onExtendPopupClick(AOMExtendPopupType type) {
		if (type != AOMExtendPopupType.Edit && type != AOMExtendPopupType.Delete) {
			return;
		}
		// Only Edit and Delete enter a mode. The pending lists are cleared so choices from an
		// earlier session are not sent.
		state = type == AOMExtendPopupType.Edit ? AOMState.Edit : AOMState.Delete;
		AOMDataManager.clearDeleteDataSet();
		AOMDataManager.clearEditDataSet();
		AOMDataManager.clearSecondEditDataSet();
		if (state == AOMState.Edit) {
			// Edit saves every button of both devices so that cancel can restore them.
			saveAll(primaryDevice);
			saveAll(secondaryDevice);
		}
		// Switching devices and the extend button stay off until the mode ends with cancel.
		actionBar.setTitlePopupEnable(false);
		actionBar.setExtendButton(false);
		setPanelState();
	}

	private static void saveAll(AOMDevice device) {
		if (device != null) {
			for (Object dataSet : device.getAOMDataSetList()) {
				((AOMDataSet) dataSet).save();
			}
		}
	}

	private void setPanelState() {
		ArrayList<AOMPanel> panels = panelsByName.get(getPrimaryName());
		if (panels != null) {
			for (AOMPanel panel : panels) {
				panel.setAOMState(state);
				panel.notifyDataSetChanged();
			}
		}
	}

	/** Cancel restores the buttons; confirm sends the primary device's list, then the second's. */
	public void onExtendPopupButtonClick(boolean isCancel) {
		if (isCancel) {
			// Only Edit changes buttons in place, so only Edit needs a restore; in both modes the
			// pending lists are cleared and the state goes back to Normal.
			if (state == AOMState.Edit) {
				for (AOMDevice device : new AOMDevice[] { primaryDevice, secondaryDevice }) {
					if (device != null) {
						for (Object dataSet : device.getAOMDataSetList()) {
							((AOMDataSet) dataSet).restore();
						}
					}
				}
			}
			AOMDataManager.clearDeleteDataSet();
			AOMDataManager.clearEditDataSet();
			AOMDataManager.clearSecondEditDataSet();
			state = AOMState.Normal;
			actionBar.setTitlePopupEnable(true);
			actionBar.setExtendButton(true);
			setPanelState();
			return;
		}
		ArrayList<AOMDataSet> first;
		ArrayList<AOMDataSet> second;
		if (state == AOMState.Delete) {
			// The delete list is cleared before the panels' excuteQuery runs, and both delete
			// lists are read only after that pass.
			AOMDataManager.clearDeleteDataSet();
			for (AOMPanel panel : panelsByName.get(getPrimaryName())) {
				panel.excuteQuery();
			}
			first = AOMDataManager.getDeleteDataSetList();
			second = AOMDataManager.getSecondDeleteDataSetList();
		} else if (state == AOMState.Edit) {
			first = AOMDataManager.getEditDataSetList();
			second = AOMDataManager.getSecondEditDataSetList();
		} else {
			return;
		}
		// With no changes on either device nothing is sent, and the mode stays active.
		if (first.isEmpty() && second.isEmpty()) {
			return;
		}
		// One request is sent per confirm: the primary list when it has entries, otherwise the
		// second. Example: primary empty and second with 3 entries gives registered true and sends
		// those 3.
		registered = first.isEmpty();
		ArrayList<AOMDataSet> list = registered ? second : first;
		uiHandler.sendEmptyMessage(100);
		if (state == AOMState.Delete) {
			CtrlAomButtonDeleteMulti control = new CtrlAomButtonDeleteMulti();
			control.updateFromPad(list);
			sendXmlMessage(control.getXMLMessage());
		} else {
			CtrlAomButtonEditMulti control = new CtrlAomButtonEditMulti();
			control.updateFromPad(list);
			// Edit bodies are built and sent with the data manager's charset, while delete bodies
			// use the default encoding.
			sendXmlMessage(control.getXMLMessage(dataManager.getCharset()), dataManager.getCharset());
		}
	}

	public void onPageChanged(int page) {
	}

	public void onPageNotChange(int page) {
	}

	/** The desk phone's AOM messages, handed to AOMMessageHandler. */
	class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String message = intent.getStringExtra("message");
			// LED events first update the shared button state in the data manager, then post code
			// 50 with arg1 52 to redraw.
			if (TextUtils.equals(action, "AomLedUpdateModule")) {
				dataManager.updateButtonState(CtrlAomLedUpdateModule.parse(message).getModuleList());
				uiHandler.obtainMessage(50, 52, 0).sendToTarget();
			} else if (TextUtils.equals(action, "AomLedUpdateButton")) {
				dataManager.updateButtonState(CtrlAomLedUpdateButton.parse(message).getButton());
				uiHandler.obtainMessage(50, 52, 0).sendToTarget();
			} else if (TextUtils.equals(action, "AomLedInit")) {
				dataManager.updateButtonAllOff();
				uiHandler.obtainMessage(50, 52, 0).sendToTarget();
			} else if (TextUtils.equals(action, "AomConfUpdate")) {
				// A configuration change reloads every device's modules, which rebuilds the pages.
				queryModules();
			} else if (TextUtils.equals(action, "AomButtonSetMulti")) {
				// A multi-set reply goes to the handler as code 54 carrying the raw XML.
				uiHandler.obtainMessage(54, message).sendToTarget();
			} else if (TextUtils.equals(action, "Register")) {
				// A successful register posts 105 and reloads the modules.
				if (CtrlAuthResult.parse(action, message).isSuccess()) {
					uiHandler.sendEmptyMessage(105);
					queryModules();
				} else if (EnvironmentCheck.isTopActivity(PADActivity.this)) {
					// a refusal under the login screens is theirs (a MIN FAIL is their first step)
					uiHandler.sendEmptyMessage(103);
				}
			} else if (TextUtils.equals(action, "DisplayName")) {
				// Parsing the reply also saves a non-empty name in preferences; the handler is
				// told through code 107 and reads the name from the field.
				displayName = CtrlDisplayNameResult.parse(message).getDisplayName();
				uiHandler.sendEmptyMessage(107);
			} else {
				// Any other action, such as AomButtonClick or AomButtonSet, is wrapped with the
				// action as its command and posted as code 51.
				ControlPacket packet = new ControlPacket();
				packet.setCommand(action);
				packet.setMessage(message);
				uiHandler.obtainMessage(51, packet).sendToTarget();
			}
		}
	}
}
