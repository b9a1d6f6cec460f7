/*
 * Settings screen that links to the sub-setting screens and owns two check boxes, for contact sync
 * and presence. Turning sync on starts an upload in SyncService and waits behind a progress dialog
 * for the upload_contact_sync broadcast. Turning it off sends a disable message and clears the
 * preference at once. A presence tap sends a control message; the real state comes back from a
 * presence query over HttpManager, which onHttpResult forwards through uiHandler and accept
 * applies. awaitingHttpResult ties requests to replies, and the receiver and listener registered
 * in onCreate are removed in onDestroy.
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
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.idle.dto.PresenceManager;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.HttpManager;
import com.obderia.netservice.SyncService;
import com.obderia.netservice.define.DeviceType;
import com.obderia.netservice.dto.control.CotrolContactViewSet;
import com.obderia.netservice.dto.control.CtrlPresenceActionSet;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.netservice.dto.data.DataPresenceQuery;
import com.obderia.netservice.dto.data.DataPresenceQueryResult;
import com.obderia.netservice.interfaces.OnHttpResultListener;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.R;

/**
 * 환경설정 화면
 * @see BindActivity
 * @see OnClickListener
 * @see OnCheckedChangeListener
 * @see OnHttpResultListener
 */
public class SettingActivity extends BindActivity
    implements OnClickListener, OnCheckedChangeListener, OnHttpResultListener {
	
	/** 전화기 설정 항목 View */
    private View                    deskPhoneSettingItem;
    /** DeskPhone 섹션 View */
    private View                    sectionView;
    /** 발신번호표시 항목 View */
    private View                    cidNotiItem;
    /** Automatic Connect 항목 View */
    private View                    automaticConnectItem;
    /** Application Info. 항목 View */
    private View                    applicationInfoItem;
    /** NFC 설정 항목 View */
    private View                    nfcFavoritesItem;
    /** DATA DELETE 항목 View */
    private View                    deskPhoneItem;
    /** Presence 설정 항목 View */
    private View                    presenceItem;
    /** 연락처 동기화 CheckBox */
    CheckBox                        contactsSyncCheckBox;
    /** Presence 설정 CheckBox */
    CheckBox                        presenceCheckBox;
    
    /** 소켓 수신기 */
    private SettingActivity$SocketReceiver socketReceiver;
    /** Presence Manager */
    private PresenceManager         presenceManager;
    /**
     * Target of every MSG_* code below, both from this class and from
     * SettingActivity$SocketReceiver, which posts 101 and 1001 as literals.
     */
    Handler                         uiHandler = new SettingHandler(this);
    
    /**
     * True until the first onResume ends.
     */
    private boolean                 firstResume = true;
    /**
     * One shared, non-cancelable, indeterminate dialog; whether it is showing also guards against
     * starting a second upload.
     */
    ProgressDialog                  progressDialog;
    /**
     * Set while a presence query or contact upload is in flight. onHttpResult forwards a reply
     * only while it is set, and the receiver clears it when the upload result arrives.
     */
    boolean                         awaitingHttpResult;
    
    /** 프리젠스 설정 변경 요청 메세지 */
    private static final int MSG_PRESENCE_TOGGLED = 100;
    /** 화면 갱신 메세지 */
    private static final int MSG_UPDATE_CHECKBOXES = 101;
    /** 연락처 주소록 동기화 설정 Handler 메세지 */ 
    private static final int MSG_CONTACTS_SYNC_DONE = 102; 
    /** HTTP 응답 메세지 */
    private static final int MSG_HTTP_RESULT = 1000;
    /** 프리젠스 설정 결과 메세지 */
    private static final int MSG_PRESENCE_SET_RESULT = 1001; 
    private static final int TIMEOUT_MILLIS = 5000;
    
    /** 
     * onCreate sequence
     * @see BindActivity#onCreate(Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which Android rejects window feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.settingactivity);
        
        awaitingHttpResult = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.wait_for_sync_task));
        progressDialog.setCancelable(false);
        
        findViewById(R.id.back_btn).setOnClickListener(this);
        
        sectionView = findViewById(R.id.setting_section_view);
        deskPhoneSettingItem = findViewById(R.id.deskphone_setting_item);
        deskPhoneItem = findViewById(R.id.deskphone_setting_delete_data);
        automaticConnectItem = findViewById(R.id.autoset_setting_item);
        cidNotiItem = findViewById(R.id.cidNoti_setting_item);
        nfcFavoritesItem = findViewById(R.id.nfc_favorites_setting_item);
        applicationInfoItem = findViewById(R.id.application_info_item);
        presenceItem = findViewById(R.id.presence_setting_item);
        
        deskPhoneSettingItem.setOnClickListener(this);
        cidNotiItem.setOnClickListener(this);
        automaticConnectItem.setOnClickListener(this);
        applicationInfoItem.setOnClickListener(this);
        nfcFavoritesItem.setOnClickListener(this);
        deskPhoneItem.setOnClickListener(this);
        presenceItem.setOnClickListener(this);
        findViewById(R.id.item_contact_sync).setOnClickListener(this);
        
        contactsSyncCheckBox = (CheckBox)findViewById(R.id.contacts_sync_checkbox);
        presenceCheckBox = (CheckBox)findViewById(R.id.presence_checkbox);
        // The sync box reacts to every state change, including setChecked from code. The presence
        // box reacts only to taps, so setChecked on it in onCreate or accept sends nothing to the
        // server.
        contactsSyncCheckBox.setOnCheckedChangeListener(this);
        presenceCheckBox.setOnClickListener(this);
        
        presenceManager = PresenceManager.getInstance(this);
        
        // Any non-zero desk phone type hides the DeskPhone section.
        if(EnvironmentCheck.isDeskPhoneType() != 0)
        	sectionView.setVisibility(View.GONE);
        
        String modeleName = ConnectionManager.getModeleName();
		// Unless the connection reports one specific model name, the NFC, presence and delete-data
		// rows and their separators are hidden; a null name counts as a mismatch.
		if(modeleName == null || modeleName.compareTo("SMT-i5343") != 0) {
			nfcFavoritesItem.setVisibility(View.GONE);
			presenceItem.setVisibility(View.GONE);
			findViewById(R.id.favorites_line).setVisibility(View.GONE);
			findViewById(R.id.setting_section_view_nfc).setVisibility(View.GONE);
			findViewById(R.id.setting_section_view_presence).setVisibility(View.GONE);
			findViewById(R.id.setting_section_view_deleteData).setVisibility(View.GONE);
			findViewById(R.id.deleteData_line).setVisibility(View.GONE);
		}
        
        
        // The listener is already attached here. If the stored value is true, the box goes from
        // off to on and onCheckedChanged runs, but firstResume is still true, so no upload starts.
        contactsSyncCheckBox.setChecked(PreferencesManager.getPrefBooleanValue("setting_contacts_sync"));
        // Starts from PresenceManager's cached state; the query sent in onResume corrects it from
        // the server.
        presenceCheckBox.setChecked(presenceManager.isEnable());

        IntentFilter sFilter = new IntentFilter();
        sFilter.addAction("SetPresenceAction");
        sFilter.addAction("PresenceUpdated");
        sFilter.addAction("upload_contact_sync");
        
        this.socketReceiver = new SettingActivity$SocketReceiver(this);
        // Registered with the app's own broadcast permission, so only senders holding it can
        // deliver these three actions.
        registerReceiver(this.socketReceiver, sFilter, EnvironmentCheck.getOwnBroadcastPermission(this), null);
        
        // From here until onDestroy, every HttpManager result passes through onHttpResult.
        HttpManager.addOnHttpResultListener(this);
    }
    
    /**
     * AidlService is connected.
     * @see BindActivity#onFmcSvcConnected()
     */
    protected void onFmcSvcConnected() {}
    
    /**
     * @see BindActivity#onBindComplete()
     */
    protected void onBindComplete() {}
    
    /** 
     * @see OnClickListener#onClick(View view)
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        
        // Each row opens its own screen, except the delete-data row, which starts SyncService with
        // TYPE_DATA_CLEAR and stays on this screen.
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.deskphone_setting_item:
                intent = new Intent(this, DeskPhoneSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.autoset_setting_item:
                intent = new Intent(this, AutomaticConnectActivity.class);
                startActivity(intent);
                break;
            case R.id.cidNoti_setting_item:
            	intent = new Intent(this, CidNotiActivity.class);
                startActivity(intent);
            	break;
            case R.id.nfc_favorites_setting_item:
            	intent = new Intent(this, NfcFavoritesSettingActivity.class);
                startActivity(intent);
            	break;
            case R.id.application_info_item:
                intent = new Intent(this, ApplicationInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.item_contact_sync:
                startActivity(new Intent(this, ContactSyncActivity.class));
                break;
            case R.id.deskphone_setting_delete_data:
                startService(new Intent(this, SyncService.class).putExtra("type", SyncService.TYPE_DATA_CLEAR));
                break;
            case R.id.presence_setting_item:
            	intent = new Intent(this, PresenceActivity.class);
                startActivity(intent);
            	break;
            case R.id.presence_checkbox:
                // 서버 응답 전까지 체크 상태를 되돌려 둔다
                this.presenceCheckBox.toggle();
                
                CtrlPresenceActionSet setPresenceAction = new CtrlPresenceActionSet();
                // The tap has already flipped the box and the toggle above flipped it back, so
                // !isChecked is the state the user asked for. For example, off, then tap to on,
                // then toggled back off, sends enable=true.
                setPresenceAction.setEnable(!this.presenceCheckBox.isChecked());
                sendMessage(setPresenceAction.getXMLMessage());
                
                uiHandler.sendEmptyMessage(MSG_PRESENCE_TOGGLED);
                break;
        }
    }

    /** 
     * @see OnCheckedChangeListener#onCheckedChanged(CompoundButton buttonView, boolean isChecked)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        switch(buttonView.getId()) {
            case R.id.contacts_sync_checkbox:
                
                // An upload starts only after the first resume, when the box turns on and no
                // upload is already holding the dialog. awaitingHttpResult stays set until the
                // receiver handles upload_contact_sync.
                if(!firstResume && isChecked && !this.progressDialog.isShowing()) {
                    Intent intent = new Intent(this, SyncService.class);
                    intent.putExtra("type", SyncService.TYPE_UPLOAD_SYNC);
                    startService(intent);
                    awaitingHttpResult = true;
                    this.progressDialog.show();
                }
                else if(!isChecked) {
                    CotrolContactViewSet dataSet = new CotrolContactViewSet();
                    dataSet.setEnable(false);
                    sendMessage(dataSet.getXMLMessage());
                    PreferencesManager.setPrefBooleanValue("setting_contacts_sync", false);
                }
                break;
        }
    }

    /** 
     * @see Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
        if(isBind)    onBindComplete();
        // With a connection, every resume re-queries presence, so the box reflects the server
        // after returning from any sub-screen.
        if(isConnected()) {
            sendPresenceQuery();
        }
        // Cleared only after the first resume, so from now on the sync box starts uploads.
        firstResume = false;
    }
    
    /** 
     * @see BindActivity#onDestroy()
     */
    protected void onDestroy() { 
        // Pending messages are dropped first, so none is handled after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        HttpManager.removeOnHttpResultListener(this);
        unregisterReceiver(this.socketReceiver);
        super.onDestroy();
    }
    
    /**
     * Applies a parsed HTTP result. Only the PresenceQuery type changes state: it stores the
     * server's presence in PresenceManager and copies its enabled flag to the box, which fires no
     * listener. Every type then posts MSG_UPDATE_CHECKBOXES.
     */
    void accept(DataMessageResult message) {
        switch(message.getType()) {
            case PresenceQuery:
                DataPresenceQueryResult queryResult = (DataPresenceQueryResult)message;
                presenceManager.updatePresenceQueryResult(queryResult.getPresence());
                this.presenceCheckBox.setChecked(presenceManager.isEnable());
                break;
        }
        uiHandler.sendEmptyMessage(MSG_UPDATE_CHECKBOXES);
    }
    
    /**
     * Marks a reply as awaited before sending, so a reply that arrives before sendMessage returns
     * still passes the check in onHttpResult. Called from onResume and from the receiver on
     * PresenceUpdated.
     */
    final void sendPresenceQuery() {
        awaitingHttpResult = true;
        HttpManager.sendMessage(new DataPresenceQuery(DeviceType.SmartPhone));
    }
    
    /**
     * HttpManager from OnHttpResultListener interface method
     * @see OnHttpResultListener#onHttpResult(DataMessageResult message)
     */
    public void onHttpResult(DataMessageResult message) {
        // other screens' results (the AOM panel's modules) reach this listener too: only the
        // presence reply ends the wait
        if(awaitingHttpResult && message instanceof DataPresenceQueryResult) {
            // Cleared so further presence replies are ignored until the next query. The result
            // travels in obj as MSG_HTTP_RESULT through uiHandler.
            awaitingHttpResult = false;
            Message uiMsg = new Message();
            uiMsg.what = MSG_HTTP_RESULT;
            uiMsg.obj = message;
            uiHandler.sendMessage(uiMsg);
        }
    }

}
