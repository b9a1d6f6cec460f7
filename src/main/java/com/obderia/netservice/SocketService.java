/*
 * Runs the control link as a sticky service. onStartCommand turns intents into SocketManager
 * calls. onPacketReceived runs on the reader thread for every frame: it updates the static
 * registration and caller-ID state, starts sync or upgrade work, then rebroadcasts the frame, and
 * onDisconnected resets that state. A keep-alive timer started on a successful auth result sends
 * KeepAlive requests; keepAliveAck, cleared by each request and set by any frame, tells whether
 * the desk phone answered within a period. A UDP receiver thread lives as long as the service and
 * stops when onDestroy sets udpStopped and closes udpSocket.
 */
package com.obderia.netservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.NotiManager;
import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.control.CtrlContactPicInfo;
import com.obderia.netservice.dto.control.CtrlDeregiFromDp;
import com.obderia.netservice.dto.control.CtrlSmartCidRingOff;
import com.obderia.netservice.dto.control.CtrlSmartCidRingOn;
import com.obderia.netservice.dto.control.CtrlSyncRequest;
import com.obderia.netservice.dto.control.CtrlSystemInfo;
import com.obderia.netservice.dto.control.CtrlUpgrade;
import com.obderia.netservice.dto.control.CtrlWebInfo;
import com.obderia.upgrade.UpgradeManager;

import java.net.DatagramSocket;
import java.util.Timer;

/**
 * The control channel to the desk phone. Started with an action (connection_request + "ip",
 * multicast_request + "id", network events) or with a frame in extra "message" to send; bound
 * through socketState. Every frame received is broadcast with its Cmd as action and its XML in
 * extra "message".
 */
public class SocketService extends Service {
	private static final String TAG = "socket_service";
	/**
	 * Prefix of this service's own action names, both those it accepts and those it broadcasts;
	 * SocketManager builds its broadcasts from it too.
	 */
	static final String ACTION_PREFIX = "com.saumsungsns.sdm.";
	private static final long KEEP_ALIVE_PERIOD = 60000;

	/**
	 * Static state read by other classes through SocketService; onPacketReceived writes it on the
	 * reader thread.
	 */
	public static String regiFailMsg = "";
	public static String callNumber = "";
	public static String callLine = "";
	public static boolean registered = false;
	public static boolean cidRingEnabled = false;
	public static boolean cidSound = false;
	public static boolean cidVibe = false;

	SocketService$SocketManager socketManager;
	Context appContext;
	Handler handler;
	// set by every frame received; a keep-alive period without one ends the link
	volatile boolean keepAliveAck = true;
	/**
	 * Read through isCIDOn and written in synchronized blocks, so access always goes through this
	 * object's lock.
	 */
	boolean cidOn = false;
	private Timer keepAliveTimer;
	// the UDP receiver's socket; closing it with udpStopped set ends the receiver
	volatile DatagramSocket udpSocket;
	volatile boolean udpStopped = false;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		handler = new SocketServiceHandler(this);
		socketManager = new SocketService$SocketManager(this);
		// the UDP thread uses the manager, which needs this (main) thread's looper to be made
		ConnectionManager.getManager();
		Thread udp = new Thread(new UdpReceiver(this), "UdpReceiver");
		udp.setDaemon(true);
		udp.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new SocketStateImpl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting the sticky service; nothing is redone.
		if (intent == null)
			return START_STICKY;

		String action = intent.getAction();
		Log.d(TAG, "onStartCommand: " + action);
		if (action == null) {
			// A start with no action is a send request carrying a frame the caller has already
			// built.
			String message = intent.getStringExtra("message");
			if (message != null)
				socketManager.sendMessage(message);
		} else if (action.equals(ACTION_PREFIX + "connection_request")) {
			socketManager.connect(intent.getStringExtra("ip"));
		} else if (action.equals(ACTION_PREFIX + "multicast_request")) {
			String localIp = EnvironmentCheck.getLocalIpAddress(0);
			// Network interface index 0 is tried first, then 1; if both give null, the null is
			// passed on as it is.
			if (localIp == null)
				localIp = EnvironmentCheck.getLocalIpAddress(1);
			// Each query runs on a new thread of its own, not on the writer thread.
			new Thread(new MulticastQuerySender(socketManager, intent.getStringExtra("id"), localIp)).start();
		} else if (action.equals(ACTION_PREFIX + "wifienable_fail")) {
			sendBroadcast(new Intent(ACTION_PREFIX + "wifi_enable_fail"));
		} else if (action.equals(ACTION_PREFIX + "disconnect")) {
			// USB tethering went off: a link over it is gone
			if (NetUtil.getTetherIp().equals(socketManager.getHostIp()))
				socketManager.disconnect(false);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopKeepAlive();
		// The link is closed as by user, so no RESET toast broadcast is sent.
		socketManager.disconnect(true);
		// The flag is set before the socket is closed, so the receiver can tell this close from a
		// failure.
		udpStopped = true;
		if (udpSocket != null)
			udpSocket.close();
		super.onDestroy();
	}

	synchronized boolean isCIDOn() {
		return cidOn;
	}

	// reader thread: act on what the service itself keeps, then hand the frame to the app
	void onPacketReceived(ControlPacket packet) {
		String cmd = packet.getCommand();
		String xml = packet.getMessage();
		// Any frame counts as an answer to the keep-alive, not only a KeepAlive reply.
		keepAliveAck = true;

		if (cmd.equals(CtrlAuthResult.COMMAND)) {
			CtrlAuthResult result = CtrlAuthResult.parse(cmd, xml);
			if (result.isSuccess()) {
				registered = true;
				regiFailMsg = "";
				setModel(result.getModelName(), result.getSystem());
				// Keep-alive starts only after a successful auth; a repeated success restarts the
				// timer.
				startKeepAlive();
			} else {
				registered = false;
				// The failure text is kept for other screens and is empty when the desk phone sent
				// no code.
				regiFailMsg = result.getCode() != null ? getString(result.getCodeMsgResId()) : "";
				sendBroadcast(new Intent(ACTION_PREFIX + "disp_regi_fail"));
			}
		} else if (cmd.equals(CtrlSystemInfo.COMMAND)) {
			CtrlSystemInfo info = CtrlSystemInfo.parse(xml);
			setModel(info.getModelName(), info.getSystem());
		} else if (cmd.equals(CtrlSmartCidRingOn.COMMAND)) {
			callNumber = CtrlSmartCidRingOn.getNumber(xml);
			callLine = CtrlSmartCidRingOn.getLine(xml);
			synchronized (this) {
				cidOn = true;
			}
			// cidOn is set either way, but handler message 1 is sent only while caller-ID ringing
			// is enabled.
			if (cidRingEnabled)
				handler.sendEmptyMessage(1);
		} else if (cmd.equals(CtrlSmartCidRingOff.COMMAND)) {
			synchronized (this) {
				cidOn = false;
			}
			NotiManager.dismissCID(appContext);
		} else if (cmd.equals(CtrlSyncRequest.COMMAND)) {
			String type = CtrlSyncRequest.getType(xml);
			Intent sync = new Intent(this, SyncService.class);
			if (CtrlSyncRequest.TYPE_CONTACTS.equals(type)) {
				sync.putExtra("type", SyncService.TYPE_CONTACTS);
				startService(sync);
			} else if (CtrlSyncRequest.TYPE_CALL_HISTORY.equals(type)) {
				sync.putExtra("type", SyncService.TYPE_CALL_HISTORY);
				startService(sync);
			}
		} else if (cmd.equals(CtrlContactPicInfo.COMMAND)) {
			CtrlContactPicInfo info = CtrlContactPicInfo.parse(xml);
			if (info != null) {
				Intent sync = new Intent(this, SyncService.class);
				// Source SmartPhone selects the picture by id; any other source selects it by
				// username.
				if (info.getSource().equals("SmartPhone")) {
					sync.putExtra("type", SyncService.TYPE_SMART_PICTURE);
					sync.putExtra("picture_id", info.getId());
				} else {
					sync.putExtra("type", SyncService.TYPE_WEWORK_PICTURE);
					sync.putExtra("username", info.getUsername());
				}
				startService(sync);
			}
		} else if (cmd.equals(CtrlWebInfo.COMMAND)) {
			// The result is not used here; only the parse itself is done.
			CtrlWebInfo.parse(xml);
		} else if (cmd.equals(CtrlUpgrade.COMMAND)) {
			CtrlUpgrade upgrade = CtrlUpgrade.parse(xml);
			UpgradeManager.updateReceiveInfo(upgrade.getVersionCode(), upgrade.getUrl());
		} else if (cmd.equals(CtrlDeregiFromDp.COMMAND)) {
			// the desk phone let this mobile go: acknowledge, then close
			socketManager.sendMessage(new CtrlDeregiFromDp().getXMLMessage());
			// byUser is true, so onDisconnected skips the RESET toast broadcast.
			socketManager.disconnectAfterWrites(true);
			handler.sendEmptyMessage(4);
		}

		// Every command, handled above or not, is broadcast with its own Cmd as the action.
		Intent intent = new Intent(cmd);
		intent.putExtra("message", xml);
		sendBroadcast(intent);
	}

	private void setModel(String modelName, String system) {
		// Null values leave the previously stored ones unchanged.
		if (modelName != null)
			ConnectionManager.setModeleName(modelName);
		if (system != null)
			ConnectionManager.setSystem(system);
	}

	// the link is gone; one the user did not ask for sends the screens back to the idle screen
	void onDisconnected(boolean byUser) {
		// Can run on the caller's thread, the writer, the reader or the keep-alive timer,
		// depending on which of them dropped the link.
		registered = false;
		stopKeepAlive();
		NotiManager.show(appContext, false);
		if (!byUser) {
			Intent intent = new Intent(ACTION_PREFIX + "toast");
			intent.putExtra("RESET", true);
			sendBroadcast(intent);
		}
	}

	synchronized void startKeepAlive() {
		// Any earlier timer is cancelled first, so at most one runs.
		stopKeepAlive();
		keepAliveAck = true;
		// Daemon timer whose first run comes one full period after start: 60 s, then every 60 s.
		keepAliveTimer = new Timer("KeepAlive", true);
		keepAliveTimer.schedule(new KeepAliveTask(this), KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD);
	}

	synchronized void stopKeepAlive() {
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
	}

	void sendKeepAlive() {
		// Cleared before sending; any frame that arrives before the next check sets it back to
		// true.
		keepAliveAck = false;
		socketManager.sendMessage(new ControlMessage(CtrlMessageType.KeepAlive, "KeepAlive") {
			@Override
			protected String makeXMLMessage() {
				// The request body is fixed.
				return "<Request>KeepAlive</Request>";
			}
		}.getXMLMessage());
	}

	void checkKeepAliveTimeout() {
		Log.w(TAG, "no answer to the keep-alive: the link is lost");
		// The timer is stopped first, then the link is closed as not by user, which sends the
		// RESET toast broadcast.
		stopKeepAlive();
		socketManager.disconnect(false);
	}
}
