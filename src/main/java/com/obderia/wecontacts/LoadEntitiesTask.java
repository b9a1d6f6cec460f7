/*
 * Loads a contact's entities off the UI thread and hands them to the activity. doInBackground
 * builds the list from the cursor through the raw-contact entity iterator, except for device type
 * "2", where the activity builds a single entry and a RemoteException leaves the list empty.
 * onPostExecute publishes on the UI thread. The result is dropped if the activity's entities list
 * is no longer the one this task was started for, so an older task cannot overwrite a newer
 * request.
 */
package com.obderia.wecontacts;

import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.obderia.wecontacts.providers.WePhoneContract.RawContacts;

import java.util.ArrayList;

class LoadEntitiesTask extends AsyncTask {
		
	final ViewContactActivity activity;
	
	private final Cursor cursor;
	private final ArrayList requestedList;
	
	LoadEntitiesTask(ViewContactActivity activity, Cursor c, ArrayList list) {
		super();
		this.activity = activity;
		this.cursor = c;
		this.requestedList = list;
	}
	
	protected ArrayList loadEntities(Void... arg0) {
		
        ArrayList list = new ArrayList(this.cursor.getCount());
        
        if (!activity.deviceType.equals("2")) {
	        final EntityIterator iterator = RawContacts.newEntityIterator(this.cursor);
	        
	        try {
	            while (iterator.hasNext()) {
	                list.add(iterator.next());
	            }
	        } finally {
	            // Closes the iterator even if reading fails.
	            iterator.close();
	        }
        } else {
        	try {
				list.add(this.activity.buildSimRawContact(this.cursor));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
        
        return list;
        
    }
	
    protected void publishEntities(ArrayList<Entity> entities) {
    	
    	if (entities != null) {
    		synchronized (this.activity) {
    			if( this.activity.entities != requestedList )
    				return;
    			
    			this.activity.entities = entities;
    			this.activity.needsRefresh = true;
    		}
    	
    		this.activity.refreshIfNeeded();
    	}
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected Object doInBackground(Object... args) {
        return loadEntities();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        publishEntities((ArrayList<Entity>) result);
    }
}
