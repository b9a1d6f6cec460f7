/*
 * Receives the broadcasts MainActivity registers for and turns them into screen updates, handler
 * messages and follow-up requests on the activity it holds. Registration, presence, display-name
 * and sync actions come from the app's own services. Wi-Fi, tethering and registration-failure
 * actions only rebuild the reconnect dialog's text. It reads and writes the activity's static
 * syncRequested and presenceReceived flags and the shared SocketService.regiFailMsg string.
 */
package com.obderia.idle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.NetUtil;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlAuthResult;
import com.obderia.netservice.dto.control.CtrlDisplayNameResult;
import com.obderia.netservice.dto.control.CtrlPresenceStatusSetResult;
import com.obderia.netservice.dto.control.CtrlPresenceUpdated;
import com.obderia.wecontacts.R;

public class MainActivity$SocketReceiver extends BroadcastReceiver {
	final MainActivity activity;

	public MainActivity$SocketReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// While the activity is not on top, only sync_complete and DisplayName are handled here,
		// and both return early. Every other action, and every action while the activity is on
		// top, falls through to the chain below, which handles these two the same way.
		if (!EnvironmentCheck.isTopActivity(activity)) {
			if (intent.getAction().equals("sync_complete")) {
				// Marks contacts as synced and frees the one-request guard. The sync-complete
				// message and the upgrade check fire only if a presence result has also arrived;
				// otherwise handleDataMessageResult sends MSG_SYNC_COMPLETE later, but without the
				// upgrade check.
				PreferencesManager.setPrefBooleanValue("contact_synced", true);
				MainActivity.syncRequested = false;
				if (PreferencesManager.getPrefBooleanValue("contact_synced") && MainActivity.presenceReceived) {
					activity.handler.sendEmptyMessage(MainActivity.MSG_SYNC_COMPLETE);
					activity.checkUpgrade();
				}
				return;
			} else if (intent.getAction().equals("DisplayName")) {
				// Asks the socket service for the display name again, then shows the name carried
				// in this broadcast. On a pad the main layout is never inflated, so
				// displayNameView is left alone there, and an empty name also keeps the current
				// text.
				activity.sendDisplayNameQuery();

				CtrlDisplayNameResult qResult = CtrlDisplayNameResult.parse(intent.getStringExtra("message"));
				String userName = qResult.getDisplayName();
				if (!EnvironmentCheck.isPAD(context) && !TextUtils.isEmpty(userName))
					this.activity.displayNameView.setText(userName);
				return;
			}
		}

		String action = intent.getAction();
		// Connection success and failure are only logged.
		if (intent.getAction().equals("com.saumsungsns.sdm.connection_success")) {
			Log.d("MainActivity", "CONNECTION_SUCCESS received!!!");
		} else if (intent.getAction().equals("com.saumsungsns.sdm.connection_fail")) {
			Log.d("MainActivity", "CONNECTION_FAIL received!!!");
		} else if (action.equals("Register")) {
			Log.d("VER", "Register received!!!");
			// After a successful registration, the presence views are shown or hidden for the
			// deskphone model. MainActivity is then started with CLEAR_TOP and SINGLE_TOP, which
			// delivers the intent to the existing instance's onNewIntent; without a KILL_ACT extra
			// this does not restart the app. A failed registration posts the reconnect-dialog
			// message instead.
			CtrlAuthResult result = CtrlAuthResult.parse(intent.getAction(), intent.getStringExtra("message"));

			if (result.isSuccess()) {
				activity.updatePresenceViews();
				Intent i = new Intent(activity, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				activity.startActivity(i);
				activity.handler.sendEmptyMessage(MainActivity.MSG_REGISTER_SUCCESS);
			} else {
				activity.handler.sendEmptyMessage(MainActivity.MSG_SHOW_RECONNECT_DIALOG);
			}
		}

		else if (action.equals("SetPresenceStatus")) {
			CtrlPresenceStatusSetResult result = CtrlPresenceStatusSetResult.parse(intent.getAction(), intent.getStringExtra("message"));

			// Each new result cancels one still waiting and is posted 500 ms later, so only the
			// last of a quick burst reaches the handler. For example, results at 0 ms and 300 ms
			// deliver just the second one, at 800 ms.
			Message msg = new Message();
			msg.what = MainActivity.MSG_PRESENCE_SET_RESULT;
			msg.obj = result;
			activity.handler.removeMessages(MainActivity.MSG_PRESENCE_SET_RESULT);
			activity.handler.sendMessageDelayed(msg, 500);
		} else if (action.equals("PresenceUpdated")) {
			CtrlPresenceUpdated uResult = CtrlPresenceUpdated.parse(intent.getAction(), intent.getStringExtra("message"));
			// Only an update flagged as real triggers a fresh presence query.
			if (uResult.isUpdated())
				activity.requestPresenceQuery();
		} else if (action.equals("DisplayName")) {
			activity.sendDisplayNameQuery();

			CtrlDisplayNameResult qResult = CtrlDisplayNameResult.parse(intent.getStringExtra("message"));
			String userName = qResult.getDisplayName();
			if (!EnvironmentCheck.isPAD(context) && !TextUtils.isEmpty(userName))
				activity.displayNameView.setText(userName);
		} else if (action.equals("sync_complete")) {
			PreferencesManager.setPrefBooleanValue("contact_synced", true);
			MainActivity.syncRequested = false;
			if (PreferencesManager.getPrefBooleanValue("contact_synced") && MainActivity.presenceReceived) {
				activity.handler.sendEmptyMessage(MainActivity.MSG_SYNC_COMPLETE);
				activity.checkUpgrade();
			}
		} else if (action.equals("com.saumsungsns.sdm.disp_regi_fail") || action.equals("android.net.wifi.STATE_CHANGE")
				|| action.equals("android.net.conn.TETHER_STATE_CHANGED")) {
			// These actions only refresh the reconnect dialog's message, and only once such a
			// dialog has been created. The text is built exactly as in showReConnectDialog.
			if (activity.reconnectDialog != null) {
				String initText = activity.getResources().getString(R.string.main_desc_wifi_scan_again);
				boolean isTethering = EnvironmentCheck.getCanUseTethering(activity.getApplicationContext());

				// With neither Wi-Fi connected nor tethering available, the shared failure text is
				// replaced by the enable-Wi-Fi prompt, so later dialogs show it too. regiFailMsg
				// must be non-null because its length is read next.
				if (!NetUtil.isWifiConnected() && !isTethering)
					SocketService.regiFailMsg = activity.getResources().getString(R.string.main_desc_wifi_enable);

				if (SocketService.regiFailMsg.length() > 0) {
					initText = initText + "\n" + SocketService.regiFailMsg;
				}

				// The red span runs from the end of the base text to the end of the whole string,
				// so it covers the newline and the failure text. For example, a 12-character base
				// plus "\n" and a 9-character message colours positions 12 to 22. With an empty
				// failure text, start equals end and nothing is coloured.
				SpannableStringBuilder msg = new SpannableStringBuilder(initText);
				msg.setSpan(new ForegroundColorSpan(Color.RED), activity.getResources().getString(R.string.main_desc_wifi_scan_again).length(),
						initText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				activity.reconnectDialog.setMessageText(msg);
			}
		}
	}
}
