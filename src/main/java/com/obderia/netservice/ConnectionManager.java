/*
 * Drives the app's link to a host through a bound socket service and a bound VoIP service, using a
 * retry loop that fires from an alarm. The constructor binds both services, registers
 * SocketReceiver for the socket service's broadcasts and listens for phone call state.
 * checkReconnection runs each retry: it resets the path state, sends a multicast request, asks
 * connectToHost for a host address, and schedules the next alarm. SocketReceiver reacts to the
 * results: on success it sends authentication, on failure it tries the next path, and on a
 * registration result it shows a notification or stops retrying. Call initialize with a Context
 * before getManager, because the constructor uses that static context.
 */
package com.obderia.netservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.NotiManager;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.connection.ConnectMainActivityLand;
import com.obderia.connection.ConnectNfcActivity;
import com.obderia.connection.ConnectNfcActivityLand;
import com.obderia.connection.ConnectResultActivity;
import com.obderia.connection.ConnectResultActivityLand;
import com.obderia.connection.ConnectUsbActivity;
import com.obderia.connection.ConnectUsbActivityLand;
import com.obderia.connection.ConnectingActivity;
import com.obderia.connection.ConnectingActivityLand;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.connection.LoginInfoActivityLand;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.dto.control.CtrlAuth;
import com.obderia.netservice.dto.control.CtrlAuthDeskPhoneIP;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.control.CtrlDisplayName;
import com.obderia.netservice.dto.control.CtrlDisplayNameResult;
import com.obderia.wecontacts.R;
import com.dordaria.service.ISMVService;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Process-wide singleton reached through getManager; its static alarm helpers and model/system
 * name fields work without an instance.
 */
public class ConnectionManager {
    
    /**
     * Handles the broadcasts that the constructor's filter admits (connection success/fail,
     * Register, DisplayName, toast) and hands follow-up work back to the owning manager.
     */
    public class SocketReceiver extends BroadcastReceiver {
        
        final private ConnectionManager connectionManager;
        
        public SocketReceiver(final ConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
        }

        /**
         * Scans every running app process and matches the process name exactly, so a partial name
         * returns false.
         */
        private boolean isProcessRunning(Context context, String processName) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.processName.equals(processName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d(ConnectionManager.TAG, "Received intent: " + intent.getAction());

            // On a successful socket connection, authentication is sent only while the
            // reconnection preference is on; otherwise this branch just records whether the named
            // process is running.
            if (intent.getAction().equals("com.saumsungsns.sdm.connection_success")) {
                Log.d(ConnectionManager.TAG, "CONNECTION_SUCCESS received!!!");
                if (PreferencesManager.getPrefBooleanValue("reconnection")) {
                    final String hostIp = intent.getStringExtra("ip");
                    PreferencesManager.setPrefValue("host_ip", hostIp);
                    this.connectionManager.sendAuthMessage();
                }

                // Runs on every success broadcast, whether or not reconnection is on, so
                // "fmc_is_running" is refreshed on each connection.
                final boolean isFmc = isProcessRunning(context, "com.amc.ui");
                Log.d("Caller", "Is WE VoIP running? " + isFmc);
                PreferencesManager.setPrefBooleanValue("fmc_is_running", isFmc);

            } else if (intent.getAction().equals("com.saumsungsns.sdm.connection_fail")) {
                final boolean isReConnection = PreferencesManager.getPrefBooleanValue("reconnection");
                Log.d(ConnectionManager.TAG, "CONNECTION_FAIL received!!!");

                // Each failure moves connectToHost to its next path. From STATE_WIFI it tries
                // tethering; from STATE_TETHERING it returns no address and starts nothing. So one
                // retry cycle makes at most two connection attempts.
                if (isReConnection) {
                    this.connectionManager.connectToHost();
                }
            } else if (intent.getAction().equals("Register")) {
                
                // The registration reply arrives as the "message" extra and is parsed together
                // with the action name.
                final CtrlAuthResult ctrlCmd = CtrlAuthResult.parse(intent.getAction(), intent
                        .getStringExtra("message"));
                if (ctrlCmd.isSuccess()) {
                    final boolean isUseNoti = PreferencesManager
                            .getPrefBooleanValueDefaultTrue("setting_callmove_use_noti");

                    // The notification setting defaults to true, so the notification shows unless
                    // the user turned it off.
                    if (isUseNoti) {
                        NotiManager.show(ConnectionManager.appContext, true);
                    }

                    // The SSID is stored only when it is non-null and non-empty, so an earlier
                    // saved value is never overwritten with an empty one.
                    if (NetUtil.isWifiRegisterd()) {
                        String currentSSID = NetUtil.getWifiSSID();
                        if (currentSSID != null && currentSSID.length() > 0) {
                            PreferencesManager.setPrefValue("wifi_ssid", currentSSID);
                            Log.d(ConnectionManager.TAG, "Current SSID :" + currentSSID);
                        }
                    }

                } else {
                    // Every failure shows the same toast; only the code decides whether the retry
                    // loop stops.
                    final String code = ctrlCmd.getCode();
                    Log.d(ConnectionManager.TAG, "Register Fail(" + code + "), EasyConn="
                            + this.connectionManager.easyConRequest);
                    Toast.makeText(ConnectionManager.appContext, R.string.pw_fail, Toast.LENGTH_LONG).show();

                    // E0202 and E0203 always stop retrying. E0205 stops retrying only when no
                    // easy-connection request is pending. Any other code leaves the alarm-driven
                    // retries running.
                    if ("E0202".equals(code)) {
                        this.connectionManager.resetReconnection();
                    } else if ("E0205".equals(code) && this.connectionManager.easyConRequest) {
                        // easy connection request: keep the reconnection running
                    } else if ("E0203".equals(code)) {
                        this.connectionManager.resetReconnection();
                    } else if (!(this.connectionManager.easyConRequest) && "E0205".equals(code)) {
                        this.connectionManager.resetReconnection();
                    }
                }

            } else if (intent.getAction().equals("DisplayName")) {
                // The display name is sent back only when this app is not the top app. The reply
                // is parsed in either case.
                if (!EnvironmentCheck.isTopApp(context)) {
                    this.connectionManager.sendDisplayName();
                }

                CtrlDisplayNameResult.parse(intent.getStringExtra("message"));
                return;
            } else if (intent.getAction().equals("com.saumsungsns.sdm.toast")) {
                // When the app is not on top, the synced flag is cleared in preferences; when it
                // is on top, MainActivity resets its own flag directly.
                if (!EnvironmentCheck.isTopApp(context)) {
                    PreferencesManager.setPrefBooleanValue("contact_synced", false);
                } else {
                    MainActivity.initSyncFlag();
                }

            }
        }
    }

    @SuppressWarnings("unused")
    private static final String TAG = "ConnectionManager";

    /**
     * Set only by initialize. The constructor and the static alarm helpers read it, so it must be
     * non-null before either is used.
     */
    static Context appContext;

    /**
     * Created lazily by getManager without locking, so the first call should come from one thread.
     */
    static ConnectionManager instance = null;

    /**
     * Values compared with the VoIP service's getVoipState result; anything above FMC_STATE_IDLE
     * counts as an active VoIP call.
     */
    public static final int FMC_STATE_UNREG = 0;
    public static final int FMC_STATE_IDLE = 1;
    public static final int FMC_STATE_RINGING = 2;
    public static final int FMC_STATE_OFFHOOK = 3;
    /**
     * Success result expected from the VoIP service's endCallVoIP; requestCallConnection also
     * returns it after ending a cellular call.
     */
    public static final int FMC_ERR_OK = 0;

    /**
     * True from setAlarm until releaseAlarm runs; it stays true after the alarm has fired.
     */
    private static boolean alarmSet = false;

    private static String modelName = "";
    private static String systemName = "";
    /**
     * Action of the broadcast that setAlarm schedules and releaseAlarm cancels.
     */
    public static final String INTENT_ACTION = "com.samsungsns.sdm.connection.check";
    public static final String PHONE_STATE_IDLE = "com.saumsungsns.sdm.phone_idle";
    public static final String PHONE_STATE_RINGING = "com.saumsungsns.sdm.phone_ringing";
    public static final String PHONE_STATE_OFFHOOK = "com.saumsungsns.sdm.phone_offhook";
    
    /**
     * Retry pacing: checkReconnection gives up after 24 tries unless a valid access point is
     * connected. Delays are in seconds.
     */
    private static final int MAX_RETRY_COUNT = 24;
    private static final int SHORT_ALARM_DELAY = 10;
    private static final int MEDIUM_RETRY_LIMIT = 20;
    private static final int LONG_ALARM_DELAY = 30;

    /**
     * Order in which connectToHost tries paths within one retry cycle: none, then Wi-Fi, then
     * tethering.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_WIFI = 1;
    private static final int STATE_TETHERING = 2;
    
    final private SocketReceiver socketReceiver;
    /**
     * Null until the service connection supplies it; every method that uses it checks for null
     * first and returns a default.
     */
    socketState socketService;
    ISMVService smvService;
    /**
     * Reset to STATE_NONE at the start of each checkReconnection, then advanced by each
     * connectToHost call.
     */
    private int connectionState = STATE_NONE;
    /**
     * Counts checkReconnection attempts since the last resetReconnection and picks the alarm
     * delay.
     */
    private int retryCount = 0;
    
    boolean callEnded = false;
    
    int phoneState = 0;
    /**
     * Set through setEasyConRequest; it decides whether an E0205 registration failure stops the
     * retry loop.
     */
    boolean easyConRequest = false;

    private ServiceConnection socketConnection = new ConnectionServiceConnection(this);

    ServiceConnection smvConnection = new SmvServiceConnection(this);
    
    PhoneStateListener phoneStateListener = new CallStateListener(this);
    
    /**
     * Picks a host address from connectionState, advances the state, and starts the socket
     * service's connection request only when an address was chosen.
     */
    final void connectToHost() {

        // The saved connection address is used only on the first step, when Wi-Fi is connected; it
        // may itself be null, in which case nothing is started.
        String hostIp = PreferencesManager.getPrefValue("connection_info");
        final boolean canUseTethering = EnvironmentCheck.getCanUseTethering(appContext);
        final boolean isWifiConnected = NetUtil.isWifiConnected();
        
        // Example: with Wi-Fi up, the first call goes NONE to WIFI and uses the saved address. A
        // later call goes WIFI to TETHERING and uses the tether IP if tethering is usable. A third
        // call returns null.
        switch (this.connectionState) {
            case STATE_NONE: {
                if (isWifiConnected) {
                    this.connectionState = STATE_WIFI;
                } else if (canUseTethering) {
                    this.connectionState = STATE_TETHERING;
                    // fixed ip
                    hostIp = NetUtil.getTetherIp();
                } else {
                    // default
                    this.connectionState = STATE_TETHERING;
                    // Neither path is available. The state still moves to tethering, so the next
                    // call also yields nothing.
                    hostIp = null;                    
                }

                break;
            }

            case STATE_WIFI: {
                if (canUseTethering) {
                    this.connectionState = STATE_TETHERING;
                    hostIp = NetUtil.getTetherIp();
                } else {
                    this.connectionState = STATE_TETHERING;
                    hostIp = null;
                }
                break;
            }
            case STATE_TETHERING: {
                hostIp = null;
                break;
            }
        }

        // "host_ip" is updated only when a request is actually sent.
        if (hostIp != null) {
            PreferencesManager.setPrefValue("host_ip", hostIp);

            final Intent intent = new Intent(appContext, SocketService.class);
            intent.setAction("com.saumsungsns.sdm.connection_request");
            intent.putExtra("ip", hostIp);
            appContext.startService(intent);
        }
    }

    /**
     * Binds both services with auto-create, registers the broadcast receiver, then subscribes to
     * call-state changes; it runs once through getManager.
     */
    public ConnectionManager() {
        appContext.bindService(new Intent(appContext, SocketService.class), this.socketConnection,
                Context.BIND_AUTO_CREATE);
        // The VoIP service is bound through an intent that carries only the interface's class name
        // as its action.
        appContext.bindService(new Intent(ISMVService.class.getName()), this.smvConnection, Context.BIND_AUTO_CREATE);

        // Register the receiver for socket service broadcasts
        final IntentFilter filter = new IntentFilter();
        filter.addAction("Register");
        filter.addAction("com.saumsungsns.sdm.connection_success");
        filter.addAction("com.saumsungsns.sdm.connection_fail");
        filter.addAction("DisplayName");
        filter.addAction("com.saumsungsns.sdm.toast");

        this.socketReceiver = new SocketReceiver(this);
        // only senders holding the app's own signature permission (the app itself) reach it
        appContext.registerReceiver(this.socketReceiver, filter,
                EnvironmentCheck.getOwnBroadcastPermission(appContext), null);
        
        TelephonyManager telephonyManager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes go to CallStateListener, which is built with this manager.
        telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * Pushes the saved caller-ID settings (each defaulting to false) to the socket service. When
     * the service is not bound yet, each setter does nothing, which is why checkReconnection calls
     * this again on every retry.
     */
    protected void onBindComplete() {
        final boolean cidEnable = PreferencesManager
                .getPrefBooleanValueWithDefault("setting_cid_enable", false);
        final boolean cidSound = PreferencesManager.getPrefBooleanValueWithDefault(
                "setting_cid_enable_use_bell", false);
        final boolean cidVibe = PreferencesManager.getPrefBooleanValueWithDefault(
                "setting_cid_use_vibration", false);

        setCIDEnable(cidEnable);
        setCIDSound(cidSound);
        setCIDVibe(cidVibe);
    }

    /**
     * Asks the socket service for a multicast request that carries the login id; nothing is sent
     * when no id is saved.
     */
    private void sendMulticastRequest() {
        final String id = PreferencesManager.getPrefValue("login_id");
        if (id != null && id.length() > 0) {

            final Intent intent = new Intent(appContext, SocketService.class);
            intent.setAction("com.saumsungsns.sdm.multicast_request");
            intent.putExtra("id", id);
            appContext.startService(intent);
        }
    }

    /**
     * Builds an XML authentication message and hands it to the socket service as a "message"
     * extra, with no intent action set.
     */
    final void sendAuthMessage() {
        String msg = null;

        final boolean islogin_desk_ip = PreferencesManager.getPrefBooleanValue("connection_type");

        // The desk-phone form is used only when the "connection_type" preference is on and a MIN
        // number is available; otherwise the id/password form is sent.
        final String macAddress = EnvironmentCheck.getMacAddress(appContext);
        final String minNumber = EnvironmentCheck.getMinNumber(appContext);

        // Desk phone IP login needs a MIN number; otherwise authenticate with id and password
        if (minNumber != null && islogin_desk_ip) {
            final CtrlAuthDeskPhoneIP auth = new CtrlAuthDeskPhoneIP();
            auth.setMacAddress(macAddress);
            auth.setMinNumber(minNumber);
            auth.setVersionCode(EnvironmentCheck.getVersionCode(appContext));
            auth.setVersionName(EnvironmentCheck.getVersionName(appContext));
            auth.setContactViewEnable(PreferencesManager
                    .getPrefBooleanValue("setting_contacts_sync"));
            msg = auth.getXMLMessage();

            final Intent intent = new Intent(appContext, SocketService.class);
            intent.putExtra("message", msg);
            appContext.startService(intent);
        } else {
            final String id = PreferencesManager.getPrefValue("login_id");
            final String pw = PreferencesManager.getPrefValue("login_pw");
            
            final CtrlAuth auth = new CtrlAuth();
            auth.setMacAddress(macAddress);
            auth.setId(id);
            auth.setPassword(pw);
            // In this branch the MIN number is fetched again and may be null, for example when the
            // desk-phone preference is on but no MIN exists.
            auth.setMinNumber(EnvironmentCheck.getMinNumber(appContext));
            auth.setVersionCode(EnvironmentCheck.getVersionCode(appContext));
            auth.setVersionName(EnvironmentCheck.getVersionName(appContext));
            auth.setContactViewEnable(PreferencesManager
                    .getPrefBooleanValue("setting_contacts_sync"));
            msg = auth.getXMLMessage();

            final Intent intent = new Intent(appContext, SocketService.class);
            intent.putExtra("message", msg);
            appContext.startService(intent);
        }

        Log.d(ConnectionManager.TAG, "sendAuthMessage()");

    }

    /**
     * Sends a display-name command the same way as sendAuthMessage: a "message" extra with no
     * action.
     */
    final void sendDisplayName() {
        final CtrlDisplayName cmd = new CtrlDisplayName();
        final String msg = cmd.getXMLMessage();

        final Intent intent = new Intent(appContext, SocketService.class);
        intent.putExtra("message", msg);
        appContext.startService(intent);
    }

    /**
     * Returns an empty string when the service is unbound or the remote call fails, so callers
     * never get null from this method.
     */
    public String getCIDLine() {
        if (this.socketService == null) {
            return "";
        }

        try {
            return this.socketService.getCIDLine();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * ConnectionManager의 인스턴스를 리턴한다.
     * 
     * @return ConnectionManager의 인스턴스
     */
    public static ConnectionManager getManager() {
        // Relies on appContext already being set by initialize, because the constructor binds
        // services through it.
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        return ConnectionManager.instance;
    }

    public static String getModeleName() {
        return ConnectionManager.modelName;
    }

    public static String getSystem() {
        return ConnectionManager.systemName;
    }

    /**
     * Only stores the context; it does not create the manager.
     */
    public static void initialize(final Context mContext) {
        Log.d(ConnectionManager.TAG, "ConnectionManager is iniitialized, mContext=" + ConnectionManager.appContext
                + ", mManager=" + ConnectionManager.instance);
        ConnectionManager.appContext = mContext;
    }

    public static boolean isAlarmSet() {
        return ConnectionManager.alarmSet;
    }

    /**
     * Compares the exact runtime class, so subclasses of these login and connection screens,
     * portrait or landscape, do not match.
     */
    public static boolean isLoginActivity(final Context context) {
        if (context.getClass().equals(ConnectMainActivity.class)
                || context.getClass().equals(ConnectMainActivityLand.class)
                || context.getClass().equals(ConnectNfcActivity.class)
                || context.getClass().equals(ConnectNfcActivityLand.class)
                || context.getClass().equals(ConnectResultActivity.class)
                || context.getClass().equals(ConnectResultActivityLand.class)
                || context.getClass().equals(LoginInfoActivity.class)
                || context.getClass().equals(LoginInfoActivityLand.class)
                || context.getClass().equals(ConnectingActivity.class)
                || context.getClass().equals(ConnectingActivityLand.class)
                || context.getClass().equals(ConnectUsbActivity.class)
                || context.getClass().equals(ConnectUsbActivityLand.class)) {
            return true;
        }

        return false;
    }

    public static void releaseAlarm() {
        Log.i(ConnectionManager.TAG, "releaseAlarm()");

        final AlarmManager alarmMgr = (AlarmManager) ConnectionManager.appContext.getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(ConnectionManager.INTENT_ACTION);
        // setAlarm and releaseAlarm build the same PendingIntent (same action, request code 0), so
        // cancel removes the alarm that setAlarm scheduled.
        final PendingIntent pintent = PendingIntent.getBroadcast(ConnectionManager.appContext, 0, alarmIntent, 0);

        alarmMgr.cancel(pintent);
        ConnectionManager.alarmSet = false;
    }

    public static void setAlarm(final long elapsedTime) {
        Log.i(ConnectionManager.TAG, "setAlarm()");

        final AlarmManager alarmMgr = (AlarmManager) ConnectionManager.appContext.getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(ConnectionManager.INTENT_ACTION);
        final PendingIntent pintent = PendingIntent.getBroadcast(ConnectionManager.appContext, 0, alarmIntent, 0);

        // elapsedTime is in seconds. Example: setAlarm(10) schedules a wall-clock wakeup 10,000 ms
        // from now and replaces any pending alarm with the same PendingIntent.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + elapsedTime * 1000, pintent);
        ConnectionManager.alarmSet = true;
    }

    public static void setModeleName(final String modelName) {
        ConnectionManager.modelName = modelName;
    }

    public static void setSystem(final String systemName) {
        ConnectionManager.systemName = systemName;
    }

    /**
     * One retry step. It either stops the loop or makes a fresh connection attempt and schedules
     * the next alarm.
     */
    public void checkReconnection() {
        final boolean isReconnection = PreferencesManager.getPrefBooleanValue("reconnection");
        final boolean usbEnable = EnvironmentCheck.getCanUseTethering(appContext);
        final boolean wifiEnable = NetUtil.isWifiEnable();

        Log.d(ConnectionManager.TAG, "CheckReconnection : reconnection=" + isReconnection + ", wifiEnable=" + wifiEnable
                + ", usbEnable=" + usbEnable);

        Log.d(ConnectionManager.TAG, "RETRY COUNT: " + this.retryCount);
        // Retrying stops when the reconnection preference is off, the socket is already connected,
        // or neither Wi-Fi nor tethering is enabled.
        if (!isReconnection || isConnected()
                || !(wifiEnable || usbEnable)) {
            resetReconnection();
        } else {

            // The order matters. The path state is reset so connectToHost starts from the first
            // path, caller-ID settings are re-sent, a multicast request goes out, and only then is
            // a host connection requested.
            NetUtil.enableAllApNetwork();

            this.connectionState = STATE_NONE;
            onBindComplete();

            sendMulticastRequest();

            connectToHost();

            ++this.retryCount;

            // Example: tries 1 to 6 wait 10 s and tries 7 to 23 wait 30 s. At try 24 the loop
            // stops, unless a valid access point is connected, which keeps it going at 30 s.
            if (NetUtil.isConnectedWithValidAp() || this.retryCount < MAX_RETRY_COUNT) {

                if (this.retryCount <= 6) {
                    setAlarm(SHORT_ALARM_DELAY);
                } else {
                    setAlarm(LONG_ALARM_DELAY);
                }

            } else {
                resetReconnection();
            }
        }
    }

    public String getCIDNumber() {
        if (this.socketService == null) {
            return "";
        }

        try {
            return this.socketService.getCIDNumber();
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getEasyConRequest() {
        return this.easyConRequest;
    } 

    /**
     * Returns 0, the same as FMC_STATE_UNREG, when the VoIP service is unbound or the call fails.
     */
    public int getFmcCallState() {
        if (this.smvService != null) {
            try {
                return this.smvService.getVoipState();
            } catch (final RemoteException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Prefers the extension number from the VoIP service when it is non-empty, and falls back to
     * the hot-desking preference. Example: with service extension "1234" the result is "1234";
     * with no extension and no preference the result is "".
     */
    public String getFmcNumber() {

        String fmcNumber = PreferencesManager.getHotDeskingPrefValue("setting_fmc_number");

        final String fmcVoipExtNumber = getFmcVoipExtNumber();

        if (fmcVoipExtNumber != null && fmcVoipExtNumber.length() > 0) {
            fmcNumber = fmcVoipExtNumber;
        } else if (TextUtils.isEmpty(fmcNumber)) {
            fmcNumber = "";
        }

        return fmcNumber;
    }

    /**
     * Null means either the service is unbound or the remote call failed; getFmcNumber treats both
     * as having no extension.
     */
    public String getFmcVoipExtNumber() {
        if (this.smvService != null) {
            try {
                return this.smvService.getVoipExtNumber();
            } catch (final RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public int getPhoneState() {
        return this.phoneState;
    }

    public boolean isCIDOn() {
        if (this.socketService != null) {
            try {
                return this.socketService.isCIDOn();
            } catch (final RemoteException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Also writes the result to the "connected" preference. Every failure path stores false before
     * returning.
     */
    public boolean isConnected() {
        if (this.socketService == null) {
            PreferencesManager.setPrefBooleanValue("connected", false);
            return false;
        } else {
            try {
                PreferencesManager.setPrefBooleanValue("connected", this.socketService.isConnect());
                return this.socketService.isConnect();
            } catch (final RemoteException e) {
                PreferencesManager.setPrefBooleanValue("connected", false);
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * True while the socket service binding has not supplied an interface.
     */
    protected boolean isNull() {
        if (this.socketService == null) {
            return true;
        }
        return false;
    }

    public boolean isRegistered() {
        if (this.socketService != null) {
            try {
                return this.socketService.isRegisterd();
            } catch (final RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Ends the current call and returns FMC_ERR_OK on success or -1 on failure; -1 is also
     * returned when the VoIP service is unbound. It ends the VoIP call when one is ringing or
     * off-hook, and the cellular call otherwise.
     */
    public int requestCallConnection() {
        if (this.smvService == null) {
            return -1;
        }

        final int cState = getFmcCallState();

        if (cState > FMC_STATE_IDLE) {
            try {
                // The VoIP service's own result code is returned as is; callEnded is set only when
                // that code is FMC_ERR_OK.
                final int result = this.smvService.endCallVoIP();
                if (result == FMC_ERR_OK) {
                    this.callEnded = true;
                }
                Log.d(ConnectionManager.TAG, "FMC endcall result :" + result);
                return result;
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        } else {
            final TelephonyManager telephonyService = (TelephonyManager) ConnectionManager.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method mITelephony;
            try {
                // Ends the cellular call through TelephonyManager's non-public getITelephony and
                // its endCall method via reflection. Any failure falls through to the -1 return.
                mITelephony = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
                mITelephony.setAccessible(true);
                final Object iTelephony = mITelephony.invoke(telephonyService);
                iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
                this.callEnded = true;
                return FMC_ERR_OK;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return -1;

    }

    /**
     * Zeroes the retry count and cancels the pending retry alarm, which stops the loop until
     * startReconnection or another checkReconnection call.
     */
    public void resetReconnection() {
        Log.d(ConnectionManager.TAG, "resetReconnection");
        this.retryCount = 0;
        ConnectionManager.releaseAlarm();
    }
 
    /**
     * Returns false when the service is unbound or the remote call throws, as well as when the
     * service itself reports failure.
     */
    protected boolean sendMessage(final String msg) {
        if (this.socketService != null) {
            try {
                return this.socketService.sendMessage(msg);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Same as the single-argument form, but passes the character set through to the service.
     */
    protected boolean sendMessage(final String msg, final String charset) {
        if (this.socketService != null) {
            try {
                return this.socketService.sendMessagebySet(msg, charset);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    protected void setCIDEnable(final boolean onoff) {
        if (this.socketService != null) {
            try {
                this.socketService.setCIDEnable(onoff);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setCIDSound(final boolean onoff) {
        if (this.socketService != null) {
            try {
                this.socketService.setCIDSound(onoff);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setCIDVibe(final boolean onoff) {
        if (this.socketService != null) {
            try {
                this.socketService.setCIDVibe(onoff);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be set before a registration reply arrives to take effect, because SocketReceiver reads
     * the flag when it handles the E0205 code.
     */
    public void setEasyConRequest(final boolean easyConReq) {
        this.easyConRequest = easyConReq;
    }

    public void socketDisconnected() {
        if (this.socketService != null) {
            try {
                this.socketService.socketDisconnect();
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so overlapping calls cannot interleave the reset and the rescheduling. It
     * clears the stored registration-failure message, then restarts the retry loop.
     */
    public synchronized void startReconnection() {

        Log.d(ConnectionManager.TAG, "startReconnection");

        // Read before resetReconnection, which clears the flag. This lets the method tell whether
        // a retry alarm was already pending.
        final boolean isAlarmSet = isAlarmSet();

        SocketService.regiFailMsg = "";

        resetReconnection();

        // With no alarm pending, a retry runs immediately. Otherwise only the alarm is
        // rescheduled; because the count was just reset to 0, that branch always uses the
        // 10-second delay.
        if (!isAlarmSet) {
            checkReconnection();
        } else {
            if (this.retryCount <= 6) {
                setAlarm(SHORT_ALARM_DELAY);
            } else {
                setAlarm(LONG_ALARM_DELAY);
            }
        }
    }

}
