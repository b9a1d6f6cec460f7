/*
 * Posts and cancels three status-bar notifications, each under its own fixed id: a deskphone
 * connection status, an incoming caller-ID alert and a contact-import failure. Each show method
 * records in static markers that its notification is up (notiID, notiCID, notiImportFailed), and
 * each dismiss method cancels and zeroes its marker. The caller name and connection flag are kept
 * too, so refreshNotification can repost whatever is marked with the same content. All of this
 * state is static and shared by the whole process.
 */
package com.obderia.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.obderia.call.CallPopupActivity;
import com.obderia.idle.MainActivity;
import com.obderia.idle.nfc.DummyNFCActivity;
import com.obderia.wecontacts.DeskPhoneManager;
import com.obderia.wecontacts.R;

public class NotiManager
{
	/**
	 * Holds NOTI_CONNECTED_ID while the connection notification is posted and 0 after dismiss;
	 * refreshNotification tests it against that id.
	 */
	public static int notiID = 0;
	public static int notiCID = 0;
	/**
	 * 1 while the import-failure notification is posted, 0 after it is dismissed.
	 */
	public static int notiImportFailed = 0;
	/**
	 * Last caller name passed to showCID, reused when refreshNotification reposts the caller-ID
	 * alert.
	 */
	public static String notiName = "";
	public static boolean notiIsConnected = false;
	
	/**
	 * The three ids must differ, because notify with an id already in use replaces that
	 * notification.
	 */
	private static final int NOTI_CONNECTED_ID = 543114;
	private static final int NOTI_CID_ID = 534115;
	private static final int NOTI_IMPORT_FAILED_ID =1;
	
	public static void dismiss(Context context)
	{
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noti.cancel(NOTI_CONNECTED_ID);
		notiID = 0;
	}
	
	/**
	 * Synchronized on the class, like showCID, so posting and clearing the caller-ID alert never
	 * interleave their marker updates.
	 */
	public static synchronized void dismissCID(Context context)
	{
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noti.cancel(NOTI_CID_ID);
		notiCID = 0;
	}
	
	public static synchronized void dismissContactImportFailureNoti(Context context)
	{
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noti.cancel(NOTI_IMPORT_FAILED_ID);
		notiImportFailed = 0;
	}
	
	public static void contactImportFailureNoti(Context context)
	{
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Tapping opens whatever activity handles this action; request code and flags are both 0.
		PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent("com.android.contacts.action.LIST_DEFAULT"), 0);
		
		Notification n = new Notification.Builder(context)
		.setSmallIcon(android.R.drawable.stat_notify_error)
		.setTicker(context.getString(R.string.importing_contact_failed))
		.setContentTitle(context.getString(R.string.contacts))
		.setContentText(context.getString(R.string.retry_with_sync_on_my_deskphone_menu))
		.setContentIntent(intent)
		.getNotification();
		// Ongoing plus no-clear keeps it in place through the user's clear-all, so only
		// dismissContactImportFailureNoti removes it.
		n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		
		noti.notify(NOTI_IMPORT_FAILED_ID, n);
		notiImportFailed = 1;
	}
	
	public static void show(Context context, boolean connected)
	{
		show(context, connected, false);
	}

	public static void show(Context context, boolean connected, boolean sound)
	{
		// On a tablet this returns before doing anything, so even a disconnect leaves the
		// notification and notiID untouched.
		if(EnvironmentCheck.isPAD(context))
		{
			return;
		}
		
		// A false connected cancels the notification instead of posting one.
		if(!connected)
		{
			dismiss(context);
		}
		else
		{
			NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent notifyIntent;
			// With the call-move setting on, a tap opens DummyNFCActivity; otherwise it builds a
			// launcher intent for MainActivity that brings forward an existing task instead of
			// stacking a new one.
			if(DeskPhoneManager.getCallMoveSetting())
			{
				notifyIntent = new Intent(context, DummyNFCActivity.class);
			}
			else
			{
				notifyIntent = new Intent(context, MainActivity.class);
				notifyIntent.setAction(Intent.ACTION_MAIN);
				notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}
			PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
			
			// This custom layout becomes the notification's content view further down and replaces
			// the builder's standard title.
			RemoteViews notiView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
			Notification n;
			if(connected)
			{
				n = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.deskphone_connected))
				.setSmallIcon(R.drawable.noti_icon_connect)
				.setContentIntent(intent)
				.getNotification();
				
				notiView.setImageViewResource(R.id.image, R.drawable.noti_icon_connecting);
				notiView.setTextViewText(R.id.title, context.getString(R.string.deskphone_connected));
			}
			else
			{
				n = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.deskphone_connected))
				.setSmallIcon(R.drawable.noti_icon_disconnect)
				.setContentIntent(intent)
				.getNotification();

				notiView.setImageViewResource(R.id.image, R.drawable.noti_icon_disconnected);
				notiView.setTextViewText(R.id.title, context.getString(R.string.deskphone_disconnected));
			}
			
			// The two-argument overload passes false, so a repost from refreshNotification makes
			// no sound.
			if(sound)
			{
				n.defaults |= Notification.DEFAULT_SOUND;
			}

			// The second line of the custom layout follows the same call-move setting that chose
			// the tap target.
			if(DeskPhoneManager.getCallMoveSetting())
			{
				notiView.setTextViewText(R.id.text, context.getString(R.string.nfc_shortcut));
			}
			else
			{
				notiView.setTextViewText(R.id.text, context.getString(R.string.deskphone_pc_app));
			}
			n.contentView = notiView;
			n.contentIntent = intent;
			// Ongoing keeps the connection notification in place until dismiss cancels it.
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			
			// Reposting under the same id updates the existing notification in place rather than
			// adding another.
			noti.notify(NOTI_CONNECTED_ID, n);
			notiID = NOTI_CONNECTED_ID;
			notiIsConnected = connected;
		}
	}
	
	/**
	 * Posts the incoming-call alert showing the caller's name over a fixed "incoming call" line.
	 */
	public static synchronized void showCID(Context context, String name, boolean sound, boolean vibration)
	{	
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notifyIntent = new Intent(context, CallPopupActivity.class);
		// NO_HISTORY drops the popup activity from the back stack as soon as the user leaves it.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
		String contentText = context.getString(R.string.incoming_call);
		
		Notification n = new Notification.Builder(context)
		.setSmallIcon(R.drawable.noti_icon_cid)
		.setTicker(contentText)
		.setContentIntent(intent)
		.getNotification();
		
		RemoteViews notiView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		notiView.setImageViewResource(R.id.image, R.drawable.noti_icon_cid_anim);
		notiView.setTextViewText(R.id.title, name);
		notiView.setTextViewText(R.id.text, contentText);
		n.contentView = notiView;
		
		// No-clear without ongoing keeps the alert through clear-all, while dismissCID can still
		// cancel it.
		n.flags |= Notification.FLAG_NO_CLEAR;
		
		if(sound) n.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The pattern means no delay, then a single 1000 ms vibration.
		if(vibration)n.vibrate = new long[]{0,1000};
		
		noti.notify(NOTI_CID_ID, n);
		
		notiCID = NOTI_CID_ID;
		notiName = name;
	}
	
	
	/**
	 * Unlike the other methods this needs an instance; it reposts each marked notification, in the
	 * order caller ID, connection, import failure, with sound and vibration off.
	 */
	public void refreshNotification(Context context)
	{
		Log.i("NotiManager", "refresh Notification");
		NotificationManager noti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (notiCID == NOTI_CID_ID)
		{
			showCID(context, notiName, false, false);
		}
		
		if (notiID == NOTI_CONNECTED_ID)
		{
			show(context, notiIsConnected);
		}
		
		if (notiImportFailed == 1)
		{
			contactImportFailureNoti(context);
		}
	}
}
