/*
 * Shows the AOM button panels of each device as pages in a SlidingView and keeps them in step with
 * the server. onCreate queries modules 0 to 5 over HttpManager; onHttpResult forwards the reply to
 * the handler, which stores it in AOMDataManager and runs refreshDevices, syncPanels and
 * changePanels in turn. SocketReceiver turns control broadcasts into button-state updates or
 * handler messages. The extend popup switches between Normal, Edit and Delete; confirming sends a
 * multi-button packet, and its AomButtonSetMulti reply returns to Normal and queries again. state,
 * selectedDevice, panelsByDevice and currentPanel are shared by all of these paths, and the
 * handler runs every UI update on the main thread.
 */
package com.obderia.aom;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.obderia.aom.custom.AOMActionBar;
import com.obderia.aom.custom.AOMIndicator;
import com.obderia.aom.custom.AOMPanel;
import com.obderia.aom.custom.SlidingView;
import com.obderia.aom.custom.SlidingView.OnPageChangeListener;
import com.obderia.aom.custom.SwipeView;
import com.obderia.aom.define.AOMExtendPopupType;
import com.obderia.aom.define.AOMState;
import com.obderia.aom.dto.AOMDataSet;
import com.obderia.aom.dto.AOMDevice;
import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.listener.OnExtendPopupClickListener;
import com.obderia.aom.listener.OnSwipeListener;
import com.obderia.aom.listener.OnSwipeListener.SwipeDirection;
import com.obderia.aom.listener.OnTitlePopupClickListener;
import com.obderia.aom.util.AOMDataManager;
import com.obderia.aom.util.CustomDialog;
import com.obderia.aom.util.CustomDialog.TitleIcon;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.HttpManager;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAomButtonClickResult;
import com.obderia.netservice.dto.control.CtrlAomButtonDeleteMulti;
import com.obderia.netservice.dto.control.CtrlAomButtonEditMulti;
import com.obderia.netservice.dto.control.CtrlAomButtonSetMultiResult;
import com.obderia.netservice.dto.control.CtrlAomConfUpdate;
import com.obderia.netservice.dto.control.CtrlAomLedNotiStop;
import com.obderia.netservice.dto.control.CtrlAomLedUpdateButton;
import com.obderia.netservice.dto.control.CtrlAomLedUpdateModule;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.data.DataAomModuleQuery;
import com.obderia.netservice.dto.data.DataAomModuleQuery.AomDevices;
import com.obderia.netservice.dto.data.DataAomModuleQueryResult;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.xml.AOMResult;
import com.obderia.netservice.dto.xml.Button;
import com.obderia.netservice.dto.xml.Module;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * AOM Activity 클래스.
 *
 * < 상세 설명 >
 * - AOM의 메인 화면을 나타내는 Activity이다.
 */
public class AOMActivity extends BindActivity implements OnPageChangeListener, OnButtonClickListener,
		OnExtendPopupClickListener, OnSwipeListener, OnTitlePopupClickListener, OnHttpResultListener {
	
	/**
	 * Separates the two halves of a SEND_MESSAGE_BY_CHARSET payload: the text before it is the
	 * charset name and the text after it is the message.
	 */
	public static final String CHARSET_SPLITER							= "__CHAR__";

	/**
	 * Progress dialog codes. PROGRESS_DLG_SHOW schedules a PROGRESS_DLG_DISMISS after the 5000 ms
	 * interval, so a reply that never arrives still ends the wait.
	 */
	public static final int PROGRESS_DLG_SHOW 							= 100;
	public static final int PROGRESS_DLG_DISMISS 							= 101;
	public static final int PROGRESS_DLG_DELAY_DISMISS 					= 102;
	public static final int PROGRESS_DLG_DELAY_DISMISS_INVTERVAL 			= 5 * 1000;

	/**
	 * Module-receive dialog codes. A show schedules a dismiss after 30000 ms, and MODULE_QUERY
	 * cancels that pending dismiss, so the failure toast appears only when no result came back.
	 */
	public static final int MODULE_RECEIVE_DLG_SHOW 						= 103;
	public static final int MODULE_RECEIVE_DLG_DISMISS 					= 104;
	public static final int MODULE_RECEIVE_DLG_DELAY_DISMISS 				= 105;
	public static final int MODULE_RECEIVE_DLG_DELAY_DISMISS_INVTERVAL 	= 30 * 1000;

	/**
	 * Codes for work handed from HTTP callbacks and broadcasts to the handler.
	 */
	public static final int MODULE_QUERY 									= 10;
	public static final int PANEL_NOTIFY_REQUEST 							= 50;
	public static final int RECEIVED_CONTROL_PACKET 						= 51;
	public static final int AOM_BUTTON_MULTI_RESULT 						= 52;
	
	/**
	 * Broadcast action that SocketReceiver handles by finishing this activity.
	 */
	public static final String FINISH_OWN_ACTIVITY = "com.saumsungsns.sdm.aom.finish_action";
	
	/**
	 * progressDialog covers a control packet awaiting its reply, and queryDialog covers a pending
	 * module query.
	 */
	ProgressDialog progressDialog;
	CustomDialog queryDialog;
	private CustomDialog confirmDialog;
	/**
	 * For SEND_MESSAGE, msg.obj is the message string. For SEND_MESSAGE_BY_CHARSET it is charset
	 * name + CHARSET_SPLITER + message.
	 */
	public static final int SEND_MESSAGE 				= 200;
	public static final int SEND_MESSAGE_BY_CHARSET		= 201;
	
	/**
	 * Singleton from AOMDataManager.getInstance(), also read directly by SocketReceiver.
	 */
	AOMDataManager dataManager;
	
	/**
	 * Device whose panels are shown. Its name is the key into panelsByDevice.
	 */
	AOMDevice selectedDevice;
	AOMActionBar actionBar;
	private SlidingView slidingView;
	private AOMIndicator indicator;
	
	/**
	 * Panel on the visible page. PANEL_NOTIFY_REQUEST and RECEIVED_CONTROL_PACKET act only on this
	 * panel.
	 */
	AOMPanel currentPanel;
	private AOMPanel previousPanel;
	
	/**
	 * Both are replaced from dataManager on every refreshDevices. syncPanels matches the values of
	 * deviceNames against the names in devices.
	 */
	private ArrayList devices;
	private HashMap deviceNames;
	
	/**
	 * Normal, Edit or Delete. Each change is pushed to every panel of the selected device, and LED
	 * updates redraw only in Normal.
	 */
	AOMState state;
	
	/**
	 * Maps a device name to an ArrayList of AOMPanel, one panel per page.
	 */
	HashMap panelsByDevice;
	
	/** 제어 메시지 브로드캐스트 수신용 리시버 */
	private SocketReceiver socketReceiver;
	
	/**
	 * wakeLock is held while resumed when "aom_display_lock" is set. screenWakeLock also turns the
	 * screen on when a broadcast arrives. Neither is reference counted, so one release undoes any
	 * number of acquires.
	 */
	private PowerManager powerManager;
	private WakeLock wakeLock;
	private WakeLock screenWakeLock;
	
	public static boolean isEnteringDetailView = false;
	
	/**
	 * While a popup is open, a touch only closes it and is consumed by returning true, so it never
	 * reaches the views below. The title popup is checked first.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (actionBar != null && actionBar.isTitlePopupShowing()) {
			actionBar.dismissTitlePopup();
		}
		else if (actionBar != null && actionBar.isExtendPopupShowing()) {
			actionBar.dismissExtendPopup();
		}
		else {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aom);
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// With reference counting off, repeated acquire calls from onResume need only the single
		// release in onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "aom_activity_wake_lock");
		wakeLock.setReferenceCounted(false);
		
		int levelAndFlags = PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE;
		
		screenWakeLock = powerManager.newWakeLock(levelAndFlags, "aom_activity_wake");
		screenWakeLock.setReferenceCounted(false);
		
		// The dialogs and panelsByDevice must exist before queryModules runs, because
		// showQueryDialog and the later MODULE_QUERY handling use them.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.message_wait_a_moment));
		progressDialog.setCancelable(false);
		
		queryDialog = new CustomDialog(this);
		
		initConfirmDialog();
		
		panelsByDevice = new HashMap();
		
		actionBar = (AOMActionBar) findViewById(R.id.action_bar_aom_main);
		// Both popups stay disabled until the first refreshDevices has a device list to show.
		actionBar.setTitlePopupEnable(false);
		actionBar.setExtendPopupEnable(false);
		actionBar.setOnTitlePopupClickListener(this);
		actionBar.setOnExtendPopupClickListener(this);
		actionBar.setOnSwipeListener(this);
		
		slidingView = (SlidingView) findViewById(R.id.sv_aom_main);
		slidingView.setOnPageChangeListener(this);
		
		indicator = (AOMIndicator) findViewById(R.id.v_aom_indictor);
		
		state = AOMState.Normal;
		
		// initialize runs before getInstance on every create, so this activity starts with a fresh
		// manager.
		AOMDataManager.initialize();
		dataManager = AOMDataManager.getInstance();
		
		// Every index from 0 through 5. queryModules looks each one up as an AomDevices ordinal.
		ArrayList indexes = new ArrayList();
		for (int i = 0; i < 6; i++) {
			indexes.add(i);
		}
		
		// The listener is registered before the query is sent so that its result is not missed.
		HttpManager.addOnHttpResultListener(this);
		queryModules(indexes);
		
		// AomButtonClick and AomButtonSet have no branch of their own in SocketReceiver; they
		// reach its last else and become RECEIVED_CONTROL_PACKET.
		IntentFilter filter = new IntentFilter();	

		filter.addAction("AomConfUpdate");
		filter.addAction("AomLedUpdateModule");
		filter.addAction("AomLedUpdateButton");
		filter.addAction("AomLedInit");
		filter.addAction("AomButtonClick");
		filter.addAction("AomButtonSet");
		filter.addAction("AomButtonSetMulti");
		filter.addAction("Register");
		filter.addAction(AOMActivity.FINISH_OWN_ACTIVITY);		

		socketReceiver = new SocketReceiver(this);
		registerReceiver(socketReceiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops LED notifications before the receiver and HTTP listener are detached.
		sendMessage(new CtrlAomLedNotiStop().getXMLMessage());
		
		if (socketReceiver != null) {
			unregisterReceiver(socketReceiver);
		}

		HttpManager.removeOnHttpResultListener(this);
		
		// Pending messages are dropped and handler is nulled; onHttpResult checks for null, so a
		// result that arrives late is ignored.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		
		super.onDestroy();
	}
	
	/**
	 * @see onTitlePopupClick
	 * 타이틀바 버튼 Popup 클릭 이벤트.
	 * 등록된 디바이스들의 팝업중 하나를 선택했을 경우 발생하는 이벤트.
	 *
	 * @param index
	 * @param title
	 *
	 */
	@Override
	public void onTitlePopupClick(int index, String title) {
		// Matches by name, not by index. If no name matches, selectedDevice is left as it was, and
		// its panels are still rebuilt from page 0.
		if (devices != null) {
			for (AOMDevice device : (ArrayList<AOMDevice>) devices) {
				if (TextUtils.equals(title, device.getName())) {
					selectDevice(device);
					break;
				}
			}
			actionBar.setTitleText(selectedDevice);
			changePanels(0);
		}
	}
	
	/**
	 * @see onExtendPopupClick
	 * 타이틀바 버튼 Popup 클릭 이벤트
	 * 타이틀바의 줄임표버튼 Popup이 나타났을 경우 메뉴중 하나를 선택했을 경우 발생하는 이벤트.
	 *
	 * @param type
	 *
	 */
	@Override
	public void onExtendPopupClick(AOMExtendPopupType type) {
		// Edit snapshots every data set with save() so that a cancel can restore() it. Both Edit
		// and Delete lock the title popup and extend button until the mode ends. Setting leaves
		// state unchanged, but still re-applies it to every panel.
		if (panelsByDevice != null && panelsByDevice.size() > 0) {
			ArrayList panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());
			
			switch (type) {
			case Edit:
				actionBar.setTitlePopupEnable(false);
				actionBar.setExtendButton(false);
				state = AOMState.Edit;
				for (AOMDataSet dataSet : (ArrayList<AOMDataSet>) selectedDevice.getAOMDataSetList()) {
					dataSet.save();
				}
				break;
			case Delete:
				actionBar.setTitlePopupEnable(false);
				actionBar.setExtendButton(false);
				state = AOMState.Delete;
				break;
			case Setting:
				Intent intent = new Intent(this, SetupViewActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			
			for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
				panel.setAOMState(state);
				panel.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * @see onExtendPopupButtonClick
	 * 타이틀바 버튼 Popup 클릭 이벤트
	 * 타이틀바의 줄임표버튼 Popup 메뉴중 Editing 메뉴가 활성화 되었을 경우 Okay버튼을 선택했을 경우 발생하는 이벤트.
	 *
	 * @param isCancel
	 *
	 */
	@Override
	public void onExtendPopupButtonClick(boolean isCancel) {
		if (panelsByDevice != null && panelsByDevice.size() > 0) {
			ArrayList panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());
			
			// Cancel discards both pending lists, rolls back Edit snapshots, returns the panels to
			// Normal and re-queries all modules to reload the server state.
			if (isCancel) {
				actionBar.setTitlePopupEnable(true);
				actionBar.setExtendButton(true);
				
				AOMDataManager.clearDeleteDataSet();
				AOMDataManager.clearEditDataSet();
				if (state == AOMState.Edit) {
					for (AOMDataSet dataSet : (ArrayList<AOMDataSet>) selectedDevice.getAOMDataSetList()) {
						dataSet.restore();
					}
				}
				state = AOMState.Normal;
				for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
					panel.setAOMState(state);
					panel.notifyDataSetChanged();
				}
				
				ArrayList indexes = new ArrayList();
				for (int i = 0; i < 6; i++) {
					indexes.add(i);
				}
				queryModules(indexes);
			}
			else {
				switch (state) {
				case Delete:
					// The delete list is cleared and excuteQuery runs on every panel before the
					// list is read. An empty list shows a hint toast instead of the confirmation
					// dialog.
					AOMDataManager.clearDeleteDataSet();
					for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
						panel.excuteQuery();
					}
					
					ArrayList deleteDataSetList = AOMDataManager.getDeleteDataSetList();
					
					if (deleteDataSetList.size() > 0) {
						confirmDialog.setTitleIcon(TitleIcon.Delete);
						confirmDialog.setTitleText(R.string.title_delete_confirm);
						confirmDialog.setMessageText(R.string.message_delete_confirm);
						confirmDialog.show();
					}
					else {
						Toast.makeText(this, R.string.message_please_select_delete_position,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case Edit:
					// An empty edit list gets a hint toast instead of the confirmation dialog.
					ArrayList editDataSetList = AOMDataManager.getEditDataSetList();
					
					if (editDataSetList.size() > 0) {
						confirmDialog.setTitleIcon(TitleIcon.Save);
						confirmDialog.setTitleText(R.string.title_save_confirm);
						confirmDialog.setMessageText(R.string.message_save_confirm);
						confirmDialog.show();
					}
					else {
						Toast.makeText(this, R.string.message_please_select_editing_button,
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must answer. No is on the left and Yes on the
	 * right, and both clicks come back here, where they are matched by identity against
	 * confirmDialog.
	 */
	private void initConfirmDialog() {
		confirmDialog = new CustomDialog(this);
		confirmDialog.setCancelable(false);
		confirmDialog.setTitleIconVisible(true);
		confirmDialog.setLeftButtonText(R.string.common_no);
		confirmDialog.setRightButtonText(R.string.common_yes);
		confirmDialog.setOnButtonClickListener(this);
	}
	
	/**
	 * 제어 메시지 브로드캐스트 수신용 Receiver
	 *
	 */
	public static class SocketReceiver extends BroadcastReceiver {

		/** AOMActivity */
		final AOMActivity activity;

		/**
		 * 생성자.
		 * @param activity
		 */
		public SocketReceiver(AOMActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "AomConfUpdate")) {
				activity.acquireWakeLockIfTop();
				
				// Re-queries only the modules listed in the packet, not all six.
				CtrlAomConfUpdate controlPacket = CtrlAomConfUpdate.parse(intent.getStringExtra("message"));
				
				ArrayList indexes = new ArrayList();
				for (int i = 0; i < controlPacket.getModuleList().size(); i++) {
					indexes.add(((Module) controlPacket.getModuleList().get(i)).getIndex());
				}
				activity.queryModules(indexes);
			}
			else if (TextUtils.equals(intent.getAction(), "AomLedUpdateModule")) {
				activity.acquireWakeLockIfTop();
				
				CtrlAomLedUpdateModule control = CtrlAomLedUpdateModule.parse(intent.getStringExtra("message"));
				ArrayList moduleList = control.getModuleList();
				
				// Data is updated in every state, but the redraw is requested only in Normal so
				// that an edit or delete in progress is not repainted. One PANEL_NOTIFY_REQUEST is
				// posted for each listed module that matches the selected device.
				activity.dataManager.updateButtonState(moduleList);
				
				if (activity.state == AOMState.Normal) {
					for (Module module : (ArrayList<Module>) moduleList) {
						if (activity.selectedDevice != null && activity.selectedDevice.getIndex() == module.getIndex()) {
							activity.handler.sendEmptyMessage(PANEL_NOTIFY_REQUEST);
						}
					}
				}
			}
			else if (TextUtils.equals(intent.getAction(), "AomLedUpdateButton")) {
				activity.acquireWakeLockIfTop();
				
				CtrlAomLedUpdateButton controlPacket = CtrlAomLedUpdateButton.parse(intent.getStringExtra("message"));
				Button button = controlPacket.getButton();
				
				activity.dataManager.updateButtonState(button);
				
				// currentPanel is checked before selectedDevice is read.
				if (activity.state == AOMState.Normal && activity.currentPanel != null
						&& activity.selectedDevice.getIndex() == button.getDevIndex()) {
					activity.handler.sendEmptyMessage(PANEL_NOTIFY_REQUEST);
				}
			}
			else if (TextUtils.equals(intent.getAction(), "AomLedInit")) {
				activity.acquireWakeLockIfTop();
				
				activity.dataManager.updateButtonAllOff();
				
				if (activity.state == AOMState.Normal && activity.currentPanel != null) {
					activity.handler.sendEmptyMessage(PANEL_NOTIFY_REQUEST);
				}
			}
			else if (TextUtils.equals(intent.getAction(), "AomButtonSetMulti")) {
				activity.acquireWakeLockIfTop();
				
				// The raw reply is parsed later by the handler, on the main thread.
				String message = intent.getStringExtra("message");
				
				Message msg = new Message();
				msg.what = AOMActivity.AOM_BUTTON_MULTI_RESULT;
				msg.obj = message;
				activity.handler.sendMessage(msg);
			}
			else if (TextUtils.equals(intent.getAction(), "Register")) {
				// A successful registration triggers a full re-query of modules 0 to 5. This
				// branch takes no wake lock.
				CtrlAuthResult control = CtrlAuthResult.parse("Register", intent.getStringExtra("message"));
				
				if (control.isSuccess()) {
					ArrayList indexes = new ArrayList();
					for (int i = 0; i < 6; i++) {
						indexes.add(i);
					}
					activity.queryModules(indexes);
				}
			}
			else if (intent.getAction().equals(AOMActivity.FINISH_OWN_ACTIVITY)) {
				activity.finish();
			}
			else {
				// Each remaining action is wrapped in a ControlPacket with the action as its
				// command. It is dropped when no panel is current.
				activity.acquireWakeLockIfTop();
				
				if (activity.currentPanel != null) {
					String message = intent.getStringExtra("message");
					
					ControlPacket receivedPacket = new ControlPacket();
					receivedPacket.setCommand(intent.getAction());
					receivedPacket.setMessage(message);
					
					Message msg = new Message();
					msg.what = AOMActivity.RECEIVED_CONTROL_PACKET;
					msg.obj = receivedPacket;
					activity.handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * @see onBackClick
	 * BindActivity에서 전달된 '백'버튼 발생 시 이벤트에 대한 응답 이벤트
	 * '백'버튼이 발생되었을 경우 액티비티를 종료한다.
	 *
	 */
	public void onBackClick() {
		finish();
	}
	/**
	 * @see onRightButtonClick
	 * 공동 팝업창의 우측 버튼 이벤트에 대해 응답하는 메소드.
	 * 삭제 또는 편집 상태이면 변경 내용을 서버로 전송한다.
	 */
	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean checked, String input) {
		// Delete rebuilds the list the same way onExtendPopupButtonClick does, shows progress,
		// then sends. state stays Delete until the AomButtonSetMulti reply or the progress timeout
		// resets it.
		if (dialog == confirmDialog) {
			if (state == AOMState.Delete) {
				if (panelsByDevice != null && panelsByDevice.size() > 0) {
					AOMDataManager.clearDeleteDataSet();
					
					ArrayList panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());
					for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
						panel.excuteQuery();
					}
					
					ArrayList dataSets = AOMDataManager.getDeleteDataSetList();
					
					CtrlAomButtonDeleteMulti controlPacket = new CtrlAomButtonDeleteMulti();
					controlPacket.update(dataSets);
					
					handler.sendEmptyMessage(PROGRESS_DLG_SHOW);
					
					sendMessage(controlPacket.getXMLMessage());
				}
			}
			else if (state == AOMState.Edit) {
				ArrayList dataSets = AOMDataManager.getEditDataSetList();
				
				CtrlAomButtonEditMulti controlPacket = new CtrlAomButtonEditMulti();
				controlPacket.update(dataSets);
				
				handler.sendEmptyMessage(PROGRESS_DLG_SHOW);
				
				// Edit text is both built and sent with the manager's charset.
				sendMessage(controlPacket.getXMLMessage(dataManager.getCharset()), dataManager.getCharset());
			}
		}
	}
	/**
	 * @see onLeftButtonClick
	 * 공동 팝업창의 좌측 버튼 이벤트에 대해 응답하는 메소드.
	 * 변경 내용을 취소하고 일반 상태로 되돌린다.
	 */
	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean checked, String input) {
		// Same rollback as the popup's cancel, but it does not re-query modules.
		if (dialog == confirmDialog) {
			actionBar.setTitlePopupEnable(true);
			actionBar.setExtendButton(true);
			
			AOMDataManager.clearDeleteDataSet();
			AOMDataManager.clearEditDataSet();
			if (state == AOMState.Edit) {
				for (AOMDataSet dataSet : (ArrayList<AOMDataSet>) selectedDevice.getAOMDataSetList()) {
					dataSet.restore();
				}
			}
			
			if (panelsByDevice != null && panelsByDevice.size() > 0) {
				ArrayList panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());
				
				state = AOMState.Normal;
				for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
					panel.setAOMState(state);
					panel.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * @see onClick
	 * 액션 버튼 클릭 이벤트. 미사용
	 */
	@Override
	public void onClick(SwipeView arg0) {
		// do nothing
	}
	
	/**
	 * @see onSwipe
	 * 스와이프 제스처 이벤트. 
	 * 디바이스의 좌, 우측 넘기기 .
	 *
	 * @param direction
	 */
	@Override
	public void onSwipe(SwipeDirection direction) {
		// Left moves to the next device and Right to the previous one, clamped to the list.
		// Example: 3 devices with the last (index 2) selected; Left gives 3, which is clamped to
		// 2, so the same device is re-selected and its panels reset to page 0. If selectedDevice
		// is not in the list, indexOf gives -1, and either direction ends at 0.
		Log.d("AOM", "onSwipe");
		if (devices != null && selectedDevice != null) {
			int index = devices.indexOf(selectedDevice);
			
			if (direction == SwipeDirection.Left) {
				index += 1;
			}
			else if (direction == SwipeDirection.Right) {
				index -= 1;
			}
			
			if (index < 0) {
				index = 0;
			}
			else if (index >= devices.size()) {
				index = devices.size() - 1;
			}
			
			selectDevice((AOMDevice) devices.get(index));
			actionBar.setTitleText(selectedDevice);
			changePanels(0);
		}
	}
	
	/**
	 * Saves the page index so that the next refreshDevices reopens this page. releaseFocus is
	 * called on the page left and on the page entered.
	 */
	public void onPageChanged(int index) {
		Log.d("AOM", "onPageChanged");
		if (panelsByDevice != null && panelsByDevice.size() > 0) {
			ArrayList panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());

			previousPanel = currentPanel;
			
			currentPanel = (AOMPanel) panels.get(index);
			
			if (previousPanel != null) {
				previousPanel.releaseFocus();
			}
			if (currentPanel != null) {
				currentPanel.releaseFocus();
			}

			indicator.setIndicatorCount(selectedDevice.getPageCount());
			PreferencesManager.setPrefValue("last_aom_panel_index", String.valueOf(index));

			indicator.setIndicatorPosition(index);
		}
	}
	
	public void onPageNotChange(int index) {
		if (currentPanel != null) {
			currentPanel.releaseFocus();
		}
	}
	
	/**
	 * Saves the device name and resets the saved page to "0", so a later refreshDevices opens page
	 * 0 of this device. A null device leaves the preferences unchanged.
	 */
	private void selectDevice(AOMDevice device) {
		selectedDevice = device;
		
		if (selectedDevice != null) {
			PreferencesManager.setPrefValue("last_aom_name", selectedDevice.getName());
			PreferencesManager.setPrefValue("last_aom_panel_index", "0");
		}
	}
	
	private void refreshDevices(AOMResult result) {
		
		devices = dataManager.getAOMDeviceList();
		deviceNames = dataManager.getDeviceNames();
		
		// The saved page index is read before selectDevice below resets it to "0". A missing or
		// non-numeric value leaves lastIndex at 0.
		String name = PreferencesManager.getPrefValue("last_aom_name");
		String index = PreferencesManager.getPrefValue("last_aom_panel_index");
		int lastIndex = 0;
		
		try {
			lastIndex = Integer.parseInt(index);
		}
		catch (NumberFormatException e) {
			// do nothing
		}
		
		if (devices != null) {
			AOMDevice device = null;
			
			// device is reset to null on each mismatch, so after the loop it is non-null only when
			// the saved name was found. Otherwise the first device is selected.
			for (int i = 0; i < devices.size(); i++) {
				device = (AOMDevice) devices.get(i);
				
				if (TextUtils.equals(name, device.getName())) {
					break;
				}
				else {
					device = null;
				}
			}
			
			if (device == null) {
				if (devices != null && devices.size() > 0) {
					selectDevice((AOMDevice) devices.get(0));
				}
			}
			else {
				selectDevice(device);
			}
			
			// syncPanels runs before the loop below, because the loop expects every device name to
			// have an entry in panelsByDevice.
			syncPanels();
			
			// Panels that syncPanels kept because their page count was unchanged get the new
			// device data here.
			for (AOMDevice aomDevice : (ArrayList<AOMDevice>) devices) {
				ArrayList panels = (ArrayList) panelsByDevice.get(aomDevice.getName());
				
				for (int i = 0; i < panels.size(); i++) {
					AOMPanel panel = (AOMPanel) panels.get(i);
					
					panel.setDevice(aomDevice);
					panel.setPanelIndex(i);
					panel.setTable(aomDevice.getCol(), aomDevice.getRow());
					panel.setAOMState(state);
					panel.setDataSet(aomDevice.getAOMDataSetList());
					panel.notifyDataSetChanged();
				}
			}
			
			if (selectedDevice != null) {
				actionBar.setTitleText(selectedDevice);
			}
			
			
			actionBar.setTitlePopupEnable(true);
			actionBar.setExtendPopupEnable(true);
			actionBar.setDevices(devices);
			actionBar.notifyDevicesChanged();
			
			// An index outside the page range falls back to page 0 inside changePanels.
			changePanels(lastIndex);
		}
	}
	
	/**
	 * Shows the receive dialog with its 30 s timeout and adds one AomDevices constant per index.
	 * Each index must be a valid ordinal, or values()[index] throws.
	 */
	private void queryModules(ArrayList indexes) {
		showQueryDialog();
		
		DataAomModuleQuery control = new DataAomModuleQuery(DeviceType.SmartPhone);
		
		for (int index : (ArrayList<Integer>) indexes) {
			control.addDevice(AomDevices.values()[index]);
		}
		
		HttpManager.sendMessage(control);
	}
	
	/**
	 * Clears the SlidingView and re-adds the selected device's panels, giving each one the
	 * handler. A valid index turns to that page; otherwise page 0 becomes current without a page
	 * change. Example: 3 pages and index 5 gives currentPanel = page 0.
	 */
	private void changePanels(int index) {
		Log.d("AOM", "changePanels");
		slidingView.removeAllViews();
		
		ArrayList panels = null;
		if (selectedDevice != null) {
			panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());
		}
		if (panels != null) {
			for (int i = 0; i < panels.size(); i++) {
				AOMPanel panel = (AOMPanel) panels.get(i);
				panel.setParentHandler(handler);
				slidingView.addView(panel);
				panel.notifyDataSetChanged();
			}
			if (index >= 0 && index < panels.size()) {
				currentPanel = (AOMPanel) panels.get(index);
				slidingView.changePage(index);
			}
			else {
				currentPanel = (AOMPanel) panels.get(0);
			}
			previousPanel = null;
			indicator.setIndicatorCount(selectedDevice.getPageCount());
		}
	}
	
	/**
	 * A device whose entry is missing, or whose panel count differs from its page count, gets
	 * freshly inflated panels. Example: 2 stored panels and a page count of 4 gives 4 new panels.
	 * A name with no matching device has its panels released and its entry removed.
	 */
	private void syncPanels() {
		for (String deviceName : (Collection<String>) deviceNames.values()) {
			AOMDevice device = null;
			
			for (AOMDevice aomDevice : (ArrayList<AOMDevice>) devices) {
				if (TextUtils.equals(deviceName, aomDevice.getName())) {
					device = aomDevice;
					break;
				}
			}
			
			if (device != null && (!panelsByDevice.containsKey(deviceName)
					|| ((ArrayList) panelsByDevice.get(deviceName)).size() != device.getPageCount())) {
				ArrayList panels = new ArrayList();
				
				for (int i = 0; i < device.getPageCount(); i++) {
					AOMPanel panel = (AOMPanel) getLayoutInflater().inflate(R.layout.item_aom_panel, null);
					
					panel.setDevice(device);
					panel.setPanelIndex(i);
					panel.setTable(device.getCol(), device.getRow());
					panel.setAOMState(state);
					panel.setDataSet(device.getAOMDataSetList());
					panel.notifyDataSetChanged();
					
					panels.add(panel);
				}
				panelsByDevice.put(deviceName, panels);
			}
			else if (device == null && panelsByDevice.containsKey(deviceName)) {
				ArrayList panels = (ArrayList) panelsByDevice.get(deviceName);
				for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
					panel.release();
				}
				panelsByDevice.remove(deviceName);
			}
		}
	}
	
	/**
	 * Redraws every page of the selected device. It is called from onResume because broadcasts may
	 * have changed button data while paused.
	 */
	final void refreshPanels() {
		if (selectedDevice != null) {
			String deviceName = selectedDevice.getName();
			
			ArrayList panels = (ArrayList) panelsByDevice.get(deviceName);
			for (AOMPanel panel : (ArrayList<AOMPanel>) panels) {
				panel.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sets the dialog up as a spinner with no title or buttons and no cancel. Showing it goes
	 * through the handler, which schedules the 30 s dismiss.
	 */
	private void showQueryDialog() {
		queryDialog.setMessageText(R.string.title_receiving_modules);
		queryDialog.setProgressCircleVisible(true);
		queryDialog.setTitleVisible(false);
		queryDialog.setButtonVisible(false);
		queryDialog.setCancelable(false);

		handler.sendEmptyMessage(MODULE_RECEIVE_DLG_SHOW);
	}
	
	@Override
	protected void onFmcSvcConnected() {
		// do nothing
	}
	
	@Override
	protected void onBindComplete() {
		// do nothing
	}
	
	/**
	 * @see onHttpResult
	 * 서버에 요청 후 해당 요청의 결과가 온 경우 발생하는 콜백 메소드
	 * 결과가 없으면 수신 다이얼로그를 닫는다.
	 * MODULE_QUERY 질의에 대한 응답을 핸들러로 전달한다.
	 *
	 * @param dataMessage
	 */
	@Override
	public void onHttpResult(DataMessageResult dataMessage) {
		// A null result closes the receive dialog, which shows the failure toast when in Normal.
		// Only AomModuleQuery results are forwarded to the handler.
		if (dataMessage == null) {
			if (handler != null) {
				handler.sendEmptyMessage(MODULE_RECEIVE_DLG_DISMISS);
			}
			return;
		}
		
		Message msg = new Message();
		
		switch (dataMessage.getType()) {
		case AomModuleQuery:
			msg.what = MODULE_QUERY;
			msg.obj = dataMessage;
			if (handler != null) {
				handler.sendMessage(msg);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * @see handler
	 * 루퍼 메시지 핸들러.
	 *
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// 모듈 상태 변화에 따른 패널에 상태 변경 요청에 따른 패널 상태 업데이트
			case PANEL_NOTIFY_REQUEST: {
				if (currentPanel != null) {
					currentPanel.notifyDataSetChanged();
				}
				break;
			}
			
			case SEND_MESSAGE: {
				AOMActivity.this.sendMessage((String) msg.obj);
				break;
			}
			
			case SEND_MESSAGE_BY_CHARSET: {
				String[] parts = ((String) msg.obj).split(CHARSET_SPLITER);
				AOMActivity.this.sendMessage(parts[1], parts[0]);
				break;
			}
			
			// 프로그레스 다이얼로그 보이기
			case PROGRESS_DLG_SHOW: {
				progressDialog.show();
				handler.sendEmptyMessageDelayed(PROGRESS_DLG_DISMISS, PROGRESS_DLG_DELAY_DISMISS_INVTERVAL);
				break;
			}
			
			// 프로그레스 다이얼로그 감추기
			case PROGRESS_DLG_DISMISS: {
				progressDialog.dismiss();
				// If Edit or Delete is still active when the timeout fires, no reply arrived.
				// Pending changes are discarded, panels return to Normal and the receive dialog
				// shows again with its own timeout.
				if (state != AOMState.Normal) {
					AOMDataManager.clearDeleteDataSet();
					AOMDataManager.clearEditDataSet();
					if (state == AOMState.Edit) {
						for (AOMDataSet dataSet : (ArrayList<AOMDataSet>) selectedDevice.getAOMDataSetList()) {
							dataSet.restore();
						}
					}
					state = AOMState.Normal;
					for (AOMPanel panel : (ArrayList<AOMPanel>) (panelsByDevice.get(selectedDevice.getName()))) {
						panel.setAOMState(state);
						panel.notifyDataSetChanged();
					}
					showQueryDialog();
					handler.sendEmptyMessageDelayed(MODULE_RECEIVE_DLG_DELAY_DISMISS, MODULE_RECEIVE_DLG_DELAY_DISMISS_INVTERVAL);
				}
				break;
			}
			
			// 프로그레스 다이얼로그 보이기 대기
			case PROGRESS_DLG_DELAY_DISMISS: {
				// Shows the dialog again and restarts its 5 s timeout.
				removeMessages(PROGRESS_DLG_DELAY_DISMISS);
				progressDialog.show();
				handler.sendEmptyMessageDelayed(PROGRESS_DLG_DISMISS, PROGRESS_DLG_DELAY_DISMISS_INVTERVAL);
				break;
			}
			
			// 수신 다이얼로그 보이기
			case MODULE_RECEIVE_DLG_SHOW: {
				queryDialog.show();
				handler.sendEmptyMessageDelayed(MODULE_RECEIVE_DLG_DISMISS, MODULE_RECEIVE_DLG_DELAY_DISMISS_INVTERVAL);
				break;
			}
			
			// 수신 다이얼로그 감추기
			case MODULE_RECEIVE_DLG_DISMISS: {
				queryDialog.dismiss();
				// In Edit or Delete, the dialog closes without the failure toast.
				if (state == AOMState.Normal) {
					Toast.makeText(AOMActivity.this, R.string.aom_module_receiving_fail_message, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// 프로그레스 다이얼로그 보이기 대기	
			case MODULE_RECEIVE_DLG_DELAY_DISMISS: {
				removeMessages(MODULE_RECEIVE_DLG_DELAY_DISMISS);
				queryDialog.show();
				handler.sendEmptyMessageDelayed(MODULE_RECEIVE_DLG_DISMISS, MODULE_RECEIVE_DLG_DELAY_DISMISS_INVTERVAL);
				break;
			}
			
			// 앱 초기 혹은 설정 변경 후 모듈 정보 획득
			case MODULE_QUERY:
				// Cancels both pending receive timeouts before checking the result. A failed query
				// keeps the current devices and panels.
				queryDialog.dismiss();
				removeMessages(MODULE_RECEIVE_DLG_DISMISS);
				removeMessages(MODULE_RECEIVE_DLG_DELAY_DISMISS);
				DataMessageResult dataMessage = (DataMessageResult) msg.obj;
				if (!dataMessage.isSuccess()) {
					Toast.makeText(AOMActivity.this, R.string.aom_module_receiving_fail_message, Toast.LENGTH_SHORT).show();
					break;
				}
				AOMResult result = ((DataAomModuleQueryResult) dataMessage).getAOMResult();
				dataManager.setAOMResult(result);
				refreshDevices(result);
				break;
			
			// 버튼 상태 변경 모드 적용에 따른 응답 수신
			case AOM_BUTTON_MULTI_RESULT: {
				// On success the mode ends and all modules are re-queried. On failure state stays
				// Edit or Delete, and the PROGRESS_DLG_DISMISS still pending from
				// PROGRESS_DLG_SHOW later rolls it back.
				progressDialog.dismiss();
				AOMDataManager.clearDeleteDataSet();
				AOMDataManager.clearEditDataSet();
				String message = (String) msg.obj;
				
				CtrlAomButtonSetMultiResult control = CtrlAomButtonSetMultiResult.parse(message);
				
				if (control.isSuccess()) {
					Toast.makeText(AOMActivity.this, R.string.message_operation_success, Toast.LENGTH_SHORT).show();
					state = AOMState.Normal;
					actionBar.setTitlePopupEnable(true);
					actionBar.setExtendButton(true);
					for (AOMPanel panel : (ArrayList<AOMPanel>) panelsByDevice.get(selectedDevice.getName())) {
						panel.setAOMState(state);
						panel.notifyDataSetChanged();
					}
					
					ArrayList indexes = new ArrayList();
					for (int i = 0; i < 6; i++) {
						indexes.add(i);
					}
					queryModules(indexes);
				}
				else {
					Toast.makeText(AOMActivity.this, R.string.message_operation_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// 제어 메시지 수신시 처리
			case RECEIVED_CONTROL_PACKET: {
				ControlPacket receivedPacket = (ControlPacket) msg.obj;
				
				String command = receivedPacket.getCommand();
				
				// When the current panel accepts an AomButtonClick reply for the selected device,
				// all pages drop their dirty state. A current panel with more than one data set
				// closes progress; otherwise progress is shown with its 5 s timeout. A rejected
				// packet closes progress at once.
				if (TextUtils.equals(command, "AomButtonClick")) {
					
					if (currentPanel.onReceivedControlPacket(receivedPacket)) {
						CtrlAomButtonClickResult control = CtrlAomButtonClickResult.parse(receivedPacket);
						if (control.isSuccess()
								&& selectedDevice.getIndex() == control.getDevIndex()) {
							if (panelsByDevice != null && panelsByDevice.size() > 0) {
								ArrayList panels = (ArrayList) panelsByDevice.get(selectedDevice.getName());
								
								for (AOMPanel p : (ArrayList<AOMPanel>) panels) {
									p.purgeDirtyState();
								}
								
								if (currentPanel.getDataSetList().size() > 1) {
									progressDialog.dismiss();
								}
								else {
									handler.sendEmptyMessage(PROGRESS_DLG_SHOW);
								}
							}
							
						}
					}
					else {
						handler.sendEmptyMessage(PROGRESS_DLG_DISMISS);
					}
				}
				else {
					// Any other accepted command closes progress after 500 ms; a rejected one
					// closes it at once.
					if (currentPanel.onReceivedControlPacket(receivedPacket)) {
						handler.sendEmptyMessageDelayed(PROGRESS_DLG_DISMISS, 500);
					}
					else {
						handler.sendEmptyMessage(PROGRESS_DLG_DISMISS);
					}
				}
				
				break;
			}
			}
		}
	};
	
	/**
	 * Wakes the screen only when this is the top activity and "aom_lock_alarm" is set. The lock is
	 * released in onPause under the same preference.
	 */
	final void acquireWakeLockIfTop() {
		if (EnvironmentCheck.isTopActivity(this)) {
			if (PreferencesManager.getPrefBooleanValue("aom_lock_alarm")) {
				screenWakeLock.acquire();
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Both locks are released here, so neither is held while the activity is not in front.
		if (PreferencesManager.getPrefBooleanValue("aom_lock_alarm")) {
			screenWakeLock.release();
		}
		wakeLock.release();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Broadcasts may have changed button data while paused, so the panels are redrawn first.
		// The display lock is then taken only if its preference is on.
		refreshPanels();
		if (PreferencesManager.getPrefBooleanValue("aom_display_lock")) {
			wakeLock.acquire();
		}
		super.onResume();
	}
}
