/*
 * Runs the NFC easy-connection screen: an NDEF message delivered by intent is decoded into a
 * LaunchSDM record, whose address and port become the UDP target, and then a call move is
 * requested through the shared handler. Call-move requests go out over the control channel through
 * SocketService and as repeated UDP datagrams from SendUdpThread. Replies come back as broadcasts
 * into SocketReceiver, which posts success to the same handler. tryEasyConnect chooses between a
 * shortcut launch when already registered, a fresh reconnection to the decoded address, or an
 * error status. The last status is kept in three fields so that refreshNfcViews can redraw it
 * after a resume or a settings change.
 */
package com.obderia.idle.nfc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcAdapter.CreateNdefMessageCallback;
import android.nfc.NfcAdapter.OnNdefPushCompleteCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.netservice.BtManager;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.NetUtil;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.control.CtrlNfcMsg;
import com.obderia.netservice.nfc.LaunchSDM;
import com.obderia.netservice.nfc.UdpIpcMsg;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.util.DeviceModle;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class EasyConnActivity extends BindActivity 
	implements CreateNdefMessageCallback, OnNdefPushCompleteCallback, OnClickListener {
	
	/**
	 * Codes posted to handler and read by EasyConnHandler; they only need to differ from one
	 * another.
	 */
	static final int MSG_INIT = 1;
	static final int MSG_CHECK_NFC = 2;
	static final int MSG_CALL_MOVE_SUCCESS = 3;
	static final int MSG_REGISTER_DONE = 4;
	static final int MSG_START_CALL_MOVE = 5;
	static final int MSG_FINISH_SEND = 6;
	
	/**
	 * Request code for the settings screen opened from onClick, matched again in onActivityResult.
	 */
	private static final int REQUEST_NFC_SETTINGS = 1000;
	
    private final static int MODE_SINGLE = 1;

    private final static String LOG_TAG = "EasyConnActivity";
    
    View  nfcPanel;
    View  statusPanel;
    private TextView titleText;
    private TextView statusText;
    private AnimationDrawable spinnerAnimation;
    private Button primaryButton;
    private Button secondaryButton;
    private Button retryButton;
    /**
     * Starts as an unstarted thread so stopSendThread can call isAlive without a null check;
     * sendNfcMessage replaces it each time, because a finished Thread cannot be started again.
     */
    Thread sendThread = new SendUdpThread();
    /**
     * Default port, overwritten by launchInfo.getPort() whenever a valid NDEF launch record
     * arrives.
     */
    int remotePort=8107;
    /**
     * Stays null until onNewIntent parses a launch record; while null, SendUdpThread sends
     * nothing.
     */
    String remoteIp;
    
	/**
	 * Set when the FMC service is available at NDEF time, so that onFmcSvcConnected can post the
	 * call move once the service connects.
	 */
	private boolean   pendingCallMove = false;
    
    Context context = this;
    
    /**
     * Filled by sendNfcMessage and carried in both the control-channel message and the UDP
     * datagrams, so every copy of one request shares the same stamp.
     */
    String timeStamp = "";
    
    private SocketReceiver socketReceiver;
    
    LaunchSDM launchInfo = null; 
    
    Handler handler = new EasyConnHandler(this);
    
    // Sends the call move request five times, over Wi-Fi and over USB.
    public class SendUdpThread extends Thread
    {
    	public void run()
    	{
    		DatagramPacket        udp_ctrl=null;
    		DatagramPacket        udp_usb=null;
    		DatagramSocket        uds=null;
    		try {
    			
    			// Only a remote address longer than seven characters is used; otherwise the thread
    			// ends without opening a socket.
    			if( remoteIp != null && remoteIp.length() > 7 )
    			{
	            	// Index 0 gives the Wi-Fi address; the Wi-Fi packet goes to remoteIp and
	            	// carries this local address as a parameter.
	            	String ip = EnvironmentCheck.getLocalIpAddress(0);	//wifi
	        		if (ip != null) 
	        		{
	        				byte[] sendMsg;
	        				InetAddress addr;
	        				addr = InetAddress.getByName(remoteIp);
	        				sendMsg = UdpIpcMsg.makeUdpMessageWithDP(
	        						"WPSM/SDM",
	        						"sdm2wpsm_call_move_req(str,str,str,str)",
	        						"wifi",
	        						timeStamp,
	        						ip, 
	        						makeCallMoveMsgWithOption(false)).getBytes();
	        				udp_ctrl = new DatagramPacket(sendMsg,sendMsg.length,addr,remotePort);
	        		}
					// Index 1 gives the USB address; the USB packet goes to the tether address
					// rather than to remoteIp.
					ip = EnvironmentCheck.getLocalIpAddress(1);	//usb
	        		if (ip != null) 
	        		{
	        				byte[] sendMsg;
	        				InetAddress addr;
	        				addr = InetAddress.getByName(NetUtil.getTetherIp());
	        				sendMsg = UdpIpcMsg.makeUdpMessageWithDP(
	        						"WPSM/SDM",
	        						"sdm2wpsm_call_move_req(str,str,str,str)",
	        						"usb",
	        						timeStamp,
	        						ip, 
	        						makeCallMoveMsgWithOption(false)).getBytes();
	        				udp_usb = new DatagramPacket(sendMsg,sendMsg.length,addr,remotePort);
	        		}
	        		
	        		// One socket sends whichever packets were built, in five rounds 200 ms apart,
	        		// which repeats each datagram across about 800 ms. An interrupt from
	        		// stopSendThread wakes the sleep and ends the rounds through the
	        		// InterruptedException branch.
	        		uds = new DatagramSocket();
	        		if(udp_ctrl!=null) uds.send(udp_ctrl);
	        		if(udp_usb!=null) uds.send(udp_usb);
	        		Thread.sleep(200);
	
	        		if(udp_ctrl!=null) uds.send(udp_ctrl);
	        		if(udp_usb!=null) uds.send(udp_usb);
	        		Thread.sleep(200);
	
	        		if(udp_ctrl!=null) uds.send(udp_ctrl);
	        		if(udp_usb!=null) uds.send(udp_usb);
	        		Thread.sleep(200);
	
	        		if(udp_ctrl!=null) uds.send(udp_ctrl);
	        		if(udp_usb!=null) uds.send(udp_usb);
	        		Thread.sleep(200);
	
	        		if(udp_ctrl!=null) uds.send(udp_ctrl);
	        		if(udp_usb!=null) uds.send(udp_usb);
	        		uds.close();
			    	Log.d(LOG_TAG, "sendNfcMessage through UDP ");
    			}
			} catch (IOException e) {
				Log.i(LOG_TAG, "IOException");
				e.printStackTrace();
			} catch (InterruptedException e) {
				Log.i(LOG_TAG, "InterruptedException");
				e.printStackTrace();
			}finally{
				if(uds!=null)
					uds.close();
			}
    	}
    }
    
    /**
     * Receives control-channel replies, UDP success notices and registration results, and acts on
     * them only while this activity is on top.
     */
    public class SocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// Broadcasts that arrive while another activity is in front are dropped entirely,
        	// including successful acknowledgements.
        	if( EnvironmentCheck.isTopActivity(EasyConnActivity.this.context) )
        	{
	            String action = intent.getAction();
	
	            if (action.equals("NfcMsg")) {
	
	            	CtrlNfcMsg msg;
	                msg = CtrlNfcMsg.parse(intent.getAction(), intent.getStringExtra("message"));
	                
	                // The control-channel payload wraps a UDP-IPC message; "SDM/WPSM" is the reply
	                // direction of the "WPSM/SDM" request sent by this class.
	                UdpIpcMsg ipcMsg = UdpIpcMsg.parseUdpMessageWithDP(msg.getMsg());
	    			
	    			if( ipcMsg != null && ipcMsg.getCmd().equals("SDM/WPSM") ){
	    				if( ipcMsg.getFunc().equals("wpsm2sdm_call_move_ack(str,str)")){
	    					String []Params = ipcMsg.getParams();
	    					if( Params.length == 2 )
	    					{
	    						Log.d(LOG_TAG, "timestatmp=" + UdpIpcMsg.getTimeStamp() + ", para[0]=" + Params[0] + ",para[1]=" + Params[1]);
	    						// Acknowledgements are de-duplicated by timestamp: with "A"
	    						// stored, the ack ("B","SUCCESS") posts success and stores "B",
	    						// and a repeat ("B","SUCCESS") is then ignored. The stamp is
	    						// stored even when the status is not SUCCESS.
	    						if( !UdpIpcMsg.getTimeStamp().equals(Params[0]) && Params[1].equals("SUCCESS") )
	    						{
		    						handler.sendEmptyMessage(MSG_CALL_MOVE_SUCCESS);
	        						Log.d(LOG_TAG, "send CALL_MOVE_SUCCES");
	    						}
	    						UdpIpcMsg.setTimeStamp(Params[0]);
	    					}
	
	    					Log.d(LOG_TAG, "receiv NfcMessage ack through CTRL CH, Param.length:" + Params.length);
	    				}
	    			}
	            }
	            else if (action.equals("com.saumsungsns.sdm.udp.call_move_success")) 
	            {
					// A success notice from the UDP path posts success directly, without the
					// timestamp check above.
					handler.sendEmptyMessage(MSG_CALL_MOVE_SUCCESS);
					
					Log.d(LOG_TAG, "send CALL_MOVE_SUCCES");
				}
	            else if (action.equals("Register")) 
	            {
					// On success the register-done step is delayed 2.5 s so the blue status stays
					// readable; onStop removes the pending message. A failure is shown only when
					// the launch record asked for registration.
					CtrlAuthResult result = CtrlAuthResult.parse( intent.getAction(), intent.getStringExtra("message"));
					if( result.isSuccess() )
					{
	    				showStatusMessage( R.string.st_nfc_register_done, R.string.st_waitting_vop, Color.BLUE);
						handler.sendEmptyMessageDelayed(MSG_REGISTER_DONE, 2500);
					}else{
						if( launchInfo != null && launchInfo.getReg() )
						{
	    					showStatusMessage( R.string.st_nfc_register_error, result.getCodeMsgResId(), Color.RED);
						}
					}
	            }
        	}
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
    	
    	bNfcSendSet = true;
    	
	super.onCreate(savedInstanceState);
	
    	// Model types 2 and 3 share one layout, and unknown types fall back to the default one;
    	// every layout must hold the view ids looked up below.
    	int deviceModel = DeviceModle.getModelType();
		if (deviceModel == 2 || deviceModel == 3)
		{
			setContentView(R.layout.activity_nfc_easy_conn_pluto);
		}
		else if( deviceModel == 0 )
		{
			setContentView(R.layout.activity_nfc_easy_conn_uranus);
		}
		else if( deviceModel == 1 )
		{
			setContentView(R.layout.activity_nfc_easy_conn_type1);
		}
		else if( deviceModel == 4 )
		{
			setContentView(R.layout.activity_nfc_easy_conn_lte);
		}
		else
		{
			setContentView(R.layout.activity_nfc_easy_conn);
		}
    	
	    IntentFilter filter = new IntentFilter();
        filter.addAction("NfcMsg");
        filter.addAction("com.saumsungsns.sdm.udp.call_move_success");
        filter.addAction("Register");
    	
        socketReceiver = new SocketReceiver();
        // The permission limits delivery to senders that hold it; onDestroy unregisters this
        // receiver.
        registerReceiver(socketReceiver, filter, EnvironmentCheck.getOwnBroadcastPermission(this), null);
        
        // The launch intent goes through onNewIntent before any view is found. This works because
        // onNewIntent only sets fields and posts handler messages, which run after onCreate
        // returns.
        Intent intent = getIntent();
        if( intent != null )
        	onNewIntent(intent);
        
    	nfcPanel = findViewById(R.id.layout_nfc);
    	statusPanel = findViewById(R.id.easyconn_status);

    	titleText = (TextView)findViewById(R.id.easyconn_title);
    	statusText = (TextView)findViewById(R.id.easyconn_status_text);
    	retryButton = (Button)findViewById(R.id.easyconn_btn_retry);
    	primaryButton = (Button)findViewById(R.id.easyconn_btn_ok);
    	secondaryButton = (Button)findViewById(R.id.easyconn_btn_cancel);

    	retryButton.setVisibility(View.GONE);
    	primaryButton.setOnClickListener(this);
    	secondaryButton.setOnClickListener(this);
    	
    	ImageView progressSpinner = (ImageView)findViewById(R.id.easyconn_spinner);
    	// The spinner background must be an AnimationDrawable, or this cast throws; onResume
    	// starts it and onPause stops it.
    	spinnerAnimation = (AnimationDrawable)progressSpinner.getBackground();

    	handler.sendEmptyMessage(MSG_INIT);
    	
    	bCallMoveOption = false;
    	
    	refreshNfcViews();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back broadcasts the shared finish action before closing, and returns true so the
			// default back handling does not run as well.
			Intent intent = new Intent("com.saumsungsns.sdm.finish_action");
			sendBroadcast(intent);
			finish();
			overridePendingTransition(R.anim.slide_right_out, R.anim.slide_left_in_ext);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.easyconn_btn_ok:
    		// When NFC is usable, registration needs either a MIN number or an FMC VoIP extension;
    		// with neither, a toast is shown and nothing opens.
    		if (EnvironmentCheck.getCanUseNFC(this)) 
    		{
    	    	String fmcVoipNumber = ConnectionManager.getManager().getFmcVoipExtNumber();
    			if (TextUtils.isEmpty(EnvironmentCheck.getMinNumber(this))) {
    				if (fmcVoipNumber==null || fmcVoipNumber.length()<=0) {
						Toast.makeText(this, R.string.nfc_error_reg_phone_number,
								Toast.LENGTH_SHORT).show();
    					return ;
    				}
    			}
    			
    			Intent intent = new Intent(this,
    					NFCRegisterCallMoveActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.slide_left_in,
    					R.anim.hold_my_slide);
    		} else {
    			String action;
    			// Model type 4 and API 18 and later open the general settings screen; older
    			// versions open the wireless settings.
    			if (DeviceModle.getModelType() == 4 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)			
    				action = android.provider.Settings.ACTION_SETTINGS;
    			else
    				action = android.provider.Settings.ACTION_WIRELESS_SETTINGS;
    	    	startActivityForResult(new Intent(action),REQUEST_NFC_SETTINGS);
    		}
    		
    		break;
    	case R.id.easyconn_btn_cancel:
    		// Cancel does not finish at once: MSG_FINISH_SEND is posted 100 ms after the finish
    		// broadcast.
    		Intent intent = new Intent("com.saumsungsns.sdm.finish_action");
    		sendBroadcast(intent);
    		handler.sendEmptyMessageDelayed(MSG_FINISH_SEND, 100);
    		break;
		default:
			break;
    	}
    }
    
    /**
     * With NFC usable, the last stored status is redrawn and the primary button is hidden;
     * otherwise the screen asks the user to enable NFC and shows the primary button.
     */
    private void refreshNfcViews() {
        if (EnvironmentCheck.getCanUseNFC(this)) 
        {
        	titleText.setText(R.string.st_nfc_connect_set);
        	showStatusMessage( statusResId, statusMsgResId, statusColor);
        	primaryButton.setText(R.string.st_nfc_register_action);
        	primaryButton.setVisibility(View.GONE);
        	secondaryButton.setText(R.string.st_cancel_action);
        } else 
        {
        	titleText.setText(R.string.st_nfc_connect_set);
        	statusText.setText(R.string.st_nfc_message);
        	primaryButton.setText(R.string.st_nfc_ready_action);
        	primaryButton.setVisibility(View.VISIBLE);
        	secondaryButton.setText(R.string.st_cancel_action);
        }
    }
    
    /**
     * -1 means no title line; the screen starts with the waiting-for-NFC message in blue.
     */
    private int statusResId = -1;
    private int statusMsgResId = R.string.st_waitting_nfc;
    private int statusColor = Color.BLUE;
    /**
     * Builds "title\nmessage" and colours only the title part, newline included. For example,
     * titles "Done" and "Wait" give "Done\nWait" with the span over 0..5. With titleResId -1 the
     * span is empty and nothing is coloured. The arguments are stored so refreshNfcViews can
     * repeat the call.
     */
    private void showStatusMessage(int titleResId,int msgResId, int color)
    {
    	String preMsg = "";
    	if( titleResId >= 0 )
    	{
    		String titleMsg = getString(titleResId);
    		preMsg = titleMsg + "\n";
    	}
    	String msg = getString(msgResId);
    	msg = preMsg + msg;
    	SpannableStringBuilder builder = new SpannableStringBuilder(msg);  
    	ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);  
    	builder.setSpan(colorSpan, 0, preMsg.length(),  
    			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	statusText.setText(builder);
    	
    	this.statusResId = titleResId;
    	this.statusMsgResId = msgResId;
    	this.statusColor = color;
    }
    
    @Override
    protected void onResume() {
    	spinnerAnimation.start();
    	Log.d(LOG_TAG, "onResume");
    	// The NFC check is posted only when NFC is already usable, and the views are refreshed on
    	// every resume.
    	if( EnvironmentCheck.getCanUseNFC(this) )
    		handler.sendEmptyMessage(MSG_CHECK_NFC);
    	refreshNfcViews();
	super.onResume();
    }

    @Override
    protected void onPause() {
        spinnerAnimation.stop();
    	Log.d(LOG_TAG, "onPause");
	super.onPause();
    }

    @Override
    protected void onStop() {
    	// Joins the UDP thread, so this call blocks until that thread has exited.
    	stopSendThread();
    	handler.removeMessages(MSG_REGISTER_DONE);
    	ConnectionManager.getManager().setEasyConRequest(false);
    	// The Bluetooth receiver is released only for desk-phone type 2.
    	if(EnvironmentCheck.isDeskPhoneType()==2)
    		BtManager.getManager().unregReceiver();
    	Log.d(LOG_TAG, "onStop");
	super.onStop();
    }

    @Override
    protected void onDestroy() {
    	if( socketReceiver != null )
    		unregisterReceiver(socketReceiver);
    	Log.d(LOG_TAG, "onDestroy");
	super.onDestroy();
    }
    
    /**
     * Stamps a new timestamp, sends the request over the control channel when connected, and
     * always restarts the UDP sender unless no local network address exists at all.
     */
    void sendNfcMessage()
    {
    	Log.d(LOG_TAG, "sendNfcMessage");
        timeStamp = UdpIpcMsg.makeYYYYMMDDHHMMSS();
		if (ConnectionManager.getManager().isConnected()) 
		{
			CtrlNfcMsg msg = new CtrlNfcMsg();
			
        	String usbIp = EnvironmentCheck.getLocalIpAddress(1);
        	String wlanIp = EnvironmentCheck.getLocalIpAddress(0);
        	
    		String connectedIp = PreferencesManager.getPrefValue( "host_ip" );
			
			// Prefer the USB address when the host is reached over USB, else the Wi-Fi one.
			String ip = null;
    		// When the stored host equals the tether address, USB is preferred; otherwise Wi-Fi
    		// is. For example, with a tethered host, no USB address and a Wi-Fi address, the Wi-Fi
    		// address is used. With neither address the method returns before the UDP thread
    		// starts.
    		if( usbIp == null && wlanIp == null )
    		{
    			Log.e(LOG_TAG, "sendNfcMessage : NETWORK is not avaliable");
    			return;
    		}else if(connectedIp!=null && connectedIp.equals(NetUtil.getTetherIp()) )
    		{
   				ip = usbIp != null ? usbIp : wlanIp;
    		}else
    		{
   				ip = wlanIp != null ? wlanIp : usbIp;
    		}
            
			// The transport label is always "wifi" on this path, even when ip came from USB.
			msg.setMsg(UdpIpcMsg.makeUdpMessageWithDP("WPSM/SDM",
					"sdm2wpsm_call_move_req(str,str,str,str)", "wifi", timeStamp,
					ip, makeCallMoveMsgWithOption(false)));
			
			Intent sockeIntent = new Intent(context, SocketService.class);
			sockeIntent.putExtra("message", msg.getXMLMessage());
			startService(sockeIntent);
			Log.d(LOG_TAG, "sendNfcMessage Ctrl CH");
		}
		
		// The previous sender is stopped before being replaced, so two senders never run at once.
		stopSendThread();
		
    	try {
    		sendThread = new SendUdpThread();
    		sendThread.start();
    	} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Interrupts and then joins the sender, so the calling thread waits until the sender has
     * ended; a thread that is not running is left alone.
     */
    void stopSendThread()
    {
    	if(sendThread.isAlive())
    	{
    		sendThread.interrupt();
    		try {
				sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from settings, the NFC check is delayed by one second when NFC is now
        // usable; either way the views are refreshed.
        if (requestCode == REQUEST_NFC_SETTINGS) {
        	if (!EnvironmentCheck.getCanUseNFC(this)) {
        		Toast.makeText(this, R.string.st_nfc_failure, Toast.LENGTH_SHORT).show();
        	} else {
            	handler.sendEmptyMessageDelayed(MSG_CHECK_NFC, 1000);
        	}
        	refreshNfcViews();
        }
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		// Only NDEF_DISCOVERED intents are handled, and other actions are ignored.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			Log.d(LOG_TAG, "ACTION_NDEF_DISCOVERED is received!!!");
			Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);			
			if( rawMessages != null )
			{
				Log.d(LOG_TAG,  "Received Msg Count : " + rawMessages.length);
				for (int i = 0; i < rawMessages.length; i++) {
										
					NdefRecord[] records = ((NdefMessage) rawMessages[i]).getRecords();				
					
					for (NdefRecord rec : records) {
						 int payloadLength=rec.getPayload().length;
				            byte[] payload = rec.getPayload();
				            Log.d(LOG_TAG, "Pay load length: " + payload.length);
			                String strReceievedMsg = new String(payload);
			                
				            String type = new String(rec.getType());
				            Log.d(LOG_TAG, "type: " + type);
			                // Only records of this MIME type are decoded: Base64 first, then
			                // XORCrypto.XOR, then LaunchSDM.parse. A later matching record
			                // overwrites launchInfo, and other records are only logged.
			                if(type.equals("application/com.samsungsns.sdm.callmove")){
					            byte[] decodedPayload=XORCrypto.XOR(Base64_wrapper.decode(payload));
					            strReceievedMsg = new String(decodedPayload);
					            
					            launchInfo = LaunchSDM.parse(strReceievedMsg);
					            if( launchInfo != null )
					            {
					            	remoteIp = launchInfo.getIp();
					            	remotePort = launchInfo.getPort();
					            	// Without the FMC service the call move starts at once. With
					            	// it, the move starts now only if the service is connected,
					            	// and it is marked pending so onFmcSvcConnected posts it as
					            	// well.
					            	if( !bFmcSvcAvailable )
					            		handler.sendEmptyMessage(MSG_START_CALL_MOVE);
					            	else
					            	{
					            		if( bFmcSvcConnected )
					            			handler.sendEmptyMessage(MSG_START_CALL_MOVE);
					            		pendingCallMove = true;
					            	}
					            }
			                }
							Log.d(LOG_TAG, "Pay load String: " + strReceievedMsg);
					
					}
				}
			}
		}
	}
    
	@Override
	protected void onBindComplete() {
		
	}
	
	@Override
	protected void onFmcSvcConnected() {
		if( pendingCallMove )
			handler.sendEmptyMessage(MSG_START_CALL_MOVE);
	}
	
   
    /**
     * Returns true only when the request was handled here, either by a shortcut launch or by a
     * started reconnection. It returns false on every error path and when the device is registered
     * but neither desk type 2 nor a matching headset applies.
     */
    final boolean tryEasyConnect()
    {
    	boolean bCallMove = true;
    	String mobileNumber = EnvironmentCheck.getMinNumber(this);
    	
    	if( launchInfo == null ){
			showStatusMessage( R.string.st_nfc_register_fail, R.string.st_nfc_register_information_msg, Color.RED);
			Toast.makeText(this, R.string.st_nfc_register_information_msg, Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
			if( ConnectionManager.getManager().isRegistered() )
			{
    			// The shortcut applies on desk-phone type 2 or when a headset is connected to the
    			// phone's Bluetooth MAC. The "nfc_short_cut" preference, "contacts" by default,
    			// picks both the screen to launch and its matching finish broadcast.
    			if( EnvironmentCheck.isDeskPhoneType() == 2 ||
    				BtManager.getManager().isHeadsetConnected(launchInfo.getBtMac()))
    			{
    	        	Log.d(LOG_TAG, "NFC Short Cut!!!");
    	        	Intent finishIntent;
    	        	Intent launchIntent;
					String nfcShortCut = PreferencesManager.getPrefValueWithDefault( "nfc_short_cut", "contacts" );
			  		if (nfcShortCut.equals("calllog")) {
			  			launchIntent = new Intent( "com.obderia.action.RECENT_CALLS");
            	    	finishIntent = new Intent("com.saumsungsns.sdm.callog.finish_action");
			  		} else if (nfcShortCut.equals("aom")) {
			  			launchIntent = new Intent( "com.obderia.action.IDLE_AOM");
            	    	finishIntent = new Intent("com.saumsungsns.sdm.aom.finish_action");
			  		} else {
			  			launchIntent = new Intent( "com.obderia.action.CONTACTS_LIST_DEFAULT");
            	    	finishIntent = new Intent("com.saumsungsns.sdm.contacts.finish_action");
			  		}
			  		
					sendBroadcast(finishIntent);
    	        	startActivity(launchIntent);
					finish();
					bCallMove = false;
    			}
			}
			else
			{
				// An unregistered device proceeds only when getSsv is set.
				if( launchInfo.getSsv() )
				{
		        	if( launchInfo.getReg() && !TextUtils.isEmpty(mobileNumber))
		        	{
		        		// The phone's number must contain the record's MIN: "01012345678" passes
		        		// with MIN "12345678", while an empty MIN always fails.
		        		if( TextUtils.isEmpty(launchInfo.getMin()) || !mobileNumber.contains(launchInfo.getMin() ) )
		        		{
		        			showStatusMessage( R.string.st_nfc_register_fail, R.string.st_nfc_register_mdn_mismatch, Color.RED);
		        			Toast.makeText(this, R.string.st_nfc_register_mdn_mismatch, Toast.LENGTH_SHORT).show();
		        			return false;
		        		}
		        	}else if( launchInfo.getReg() )
		        	{
	        			showStatusMessage( R.string.st_nfc_register_fail, R.string.st_nfc_register_phonenumber, Color.RED);
	        			Toast.makeText(this, R.string.st_nfc_register_phonenumber, Toast.LENGTH_SHORT).show();
	        			return false;
		        	}
		        	
					// Turn on Bluetooth.
					if( !NetUtil.isBtEnable() ){
						NetUtil.setBtEnable(true);
						BtManager.getManager().setTurnOnBySDM( true );
					}
					
					// Request a Bluetooth easy connection to the phone.
					if( EnvironmentCheck.isDeskPhoneType() != 2 )
						BtManager.getManager().requestEasyConn( launchInfo.getBtMac(), true);
		        	
		        	// Turn on Wi-Fi.
		        	if( !NetUtil.isWifiEnable() )
	        			NetUtil.setWifiEnable(true);
		        	
		        	// This check comes after Bluetooth and Wi-Fi have already been switched on, so
		        	// a short address still leaves the radios enabled.
		        	if( launchInfo.getIp() == null || launchInfo.getIp().length() < 7 )
		        		return false;
		        	
		        	// "reconnection" is cleared around the disconnect and set again only after
		        	// connection_info holds the new address, before startReconnection is called.
		        	PreferencesManager.setPrefBooleanValue("reconnection", false);
		        	ConnectionManager.getManager().socketDisconnected();
		        	
		        	PreferencesManager.setPrefBooleanValue("connection_type", true );
		        	PreferencesManager.setPrefBooleanValue("reconnection", true);
		        	PreferencesManager.setPrefValue("connection_info", launchInfo.getIp());
		        	
		        	ConnectionManager.getManager().setEasyConRequest(true);
		        	ConnectionManager.getManager().startReconnection();
		        	
		        	bCallMove = false;
				}
				else
				{
					showStatusMessage( R.string.st_nfc_register_fail, R.string.st_nfc_register_information_msg, Color.RED);
					Toast.makeText(this, R.string.st_nfc_register_information_msg, Toast.LENGTH_SHORT).show();
				}
			}
    	}
    	
		return !bCallMove;
    }
}
