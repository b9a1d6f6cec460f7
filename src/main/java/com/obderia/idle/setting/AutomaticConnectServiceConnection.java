/*
 * Stores the ISMVService interface on AutomaticConnectActivity when the service connects and
 * clears it on disconnect. On connect it asks for the VoIP extension number. When one comes back,
 * it is shown in the autoset_ext view and the extension row's click listener is removed, so an
 * assigned number can no longer be edited from that row.
 */
package com.obderia.idle.setting;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.TextView;

import com.dordaria.service.ISMVService;
import com.obderia.wecontacts.R;

/**
 * 자동접속 서비스 Service Connection 
 * @see ServiceConnection
 */
class AutomaticConnectServiceConnection implements ServiceConnection{
    
    final AutomaticConnectActivity activity;
    
    AutomaticConnectServiceConnection(AutomaticConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        activity.smvService = ISMVService.Stub.asInterface(service);
        
        String extNum = null;
        try {
	        extNum = activity.smvService.getVoipExtNumber();
	        
        } catch (RemoteException e) {
	        e.printStackTrace();
        }
        
        // A RemoteException leaves extNum null, and an empty string is treated the same way; in
        // both cases the row keeps its default text and its listener.
        if(extNum != null && extNum.length() > 0) {
            TextView textView = (TextView)activity.findViewById(R.id.autoset_ext);
            textView.setText(extNum);
            activity.extNumberItem.setOnClickListener(null);
        }
        
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.smvService = null;
    }
}
