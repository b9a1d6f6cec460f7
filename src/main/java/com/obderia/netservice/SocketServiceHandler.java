/*
 * Turns numbered messages from the socket service into user feedback: toasts for registration
 * problems and desk-phone disconnects, and a caller-ID toast and notification for an incoming
 * call. The caller-ID case reads the number from SocketService's static fields and resolves a
 * name, first from the device contacts and then from the WePhoneContract lookup. It shows the
 * caller's name when one is found, and the bare number otherwise.
 */
package com.obderia.netservice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.NotiManager;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.R;

class SocketServiceHandler extends Handler {
	final SocketService service;
	SocketServiceHandler(SocketService socketService){
		service = socketService;
	}
	@Override
	public void handleMessage(Message msg) {
		String label;
		// Code 0 means the profile is not registered, 1 an incoming call, 2 a registration failure
		// whose text is in SocketService.regiFailMsg, and 3 and 4 disconnect notices; any other
		// code is ignored.
		switch (msg.what) {
		case 0:
			Toast.makeText(service.getApplicationContext(), 
					service.getString(R.string.profile_not_registered), 
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			label = service.getString(R.string.cid_incomming_call);
			String displayName = SocketService.callNumber;
			
			ContentResolver cr = service.getContentResolver();
			// Only the first contact matched by the filter URI is checked; its id then selects
			// that contact's phone numbers.
			Cursor cursor = cr.query(
						Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(SocketService.callNumber)),
						new String[] { "_id", "display_name" }, null, null, null);
			if(cursor != null){
				if(cursor.moveToNext()){
					Cursor phones = cr.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, 
							Phone.CONTACT_ID + "=" + cursor.getString(0), null, null);
					if(phones != null && phones.moveToFirst()){
						do{
							String num = phones.getString(0);
							// Numbers are compared with dashes removed, so a stored
							// "010-1234-5678" matches an incoming "01012345678"; the first match
							// sets the name and ends the scan.
							String callNum = SocketService.callNumber.replaceAll("-", "");
							if(num != null && num.replaceAll("-", "").equals(callNum)){
								displayName = cursor.getString(1);
								label = service.getString(R.string.cid_incomming_call_wname, displayName);
								break;
							}
						}while(phones.moveToNext());
					}
					if(phones != null)
						phones.close();
				}
				cursor.close();
			}
				// Not found among the phone contacts: look up the WePhone contacts
				if (TextUtils.equals(displayName, SocketService.callNumber)) {
					cursor = cr.query(Uri.withAppendedPath(WePhoneContract.PhoneLookup.CONTENT_FILTER_URI, 
							Uri.encode(SocketService.callNumber)),
							new String[] { "_id", "display_name", 
									"photo_id"}, null, null, null);
					if (cursor != null && cursor.moveToNext()) {
						displayName = cursor.getString(1);
						label = service.getString(R.string.cid_incomming_call_wname, displayName);
					}
					if (cursor != null)
						cursor.close();
				}
			
				Toast toast = new Toast(service.getApplicationContext());
				LayoutInflater inflate = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflate.inflate(R.layout.cid_toast, null);
				TextView text = (TextView) v.findViewById(R.id.toastText);
				text.setText(label);
				toast.setView(v);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
				// The toast always shows; the notification is shown with the SocketService sound
				// and vibration flags only when isCIDOn() is true, and is dismissed otherwise.
				if(service.isCIDOn())
					NotiManager.showCID(service.getApplicationContext(), displayName, SocketService.cidSound, SocketService.cidVibe);
				else
					NotiManager.dismissCID(service.getApplicationContext());
			break;
		case 2:
			Toast.makeText(service.getApplicationContext(), SocketService.regiFailMsg, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// Cases 3 and 4 differ only in the message shown; both unpair through BtManager and
			// toast unless isDeskPhoneType() returns 2, in which case they do nothing.
			if (EnvironmentCheck.isDeskPhoneType() != 2) {
				BtManager.getManager().unPairBtDevice();
				Toast.makeText(service.getApplicationContext(), 
						service.getString(R.string.noti_disconnect_mobile_deskphone), Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			if (EnvironmentCheck.isDeskPhoneType() != 2) {
				BtManager.getManager().unPairBtDevice();
				Toast.makeText(service.getApplicationContext(), 
						service.getString(R.string.noti_disconnect_mobile_deskphone_by_user), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
