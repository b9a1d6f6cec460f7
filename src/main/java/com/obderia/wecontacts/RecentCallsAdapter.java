/*
 * Binds call-log rows to the recent calls list and resolves each row's contact in the background.
 * bindView reads contactCache by row id; an unknown id is stored as ContactInfo.EMPTY and a
 * LookupRequest is queued in pendingLookups. The first bind registers a pre-draw listener whose
 * callback posts MSG_START_WORKER, so the low-priority worker thread starts from the handler's
 * looper. The worker drains the queue, looks each number up in the platform or the app's contacts,
 * caches matches and writes changed names back to the call log. Once the queue empties after an
 * update it posts MSG_UPDATE_LIST so the activity re-queries, and stopWorker ends the loop.
 */
package com.obderia.wecontacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderia.common.EnvironmentCheck;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.ui.widget.DontPressWithParentImageView;
import com.obderia.wecontacts.ui.widget.LinkedTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The adapter class for the recent calls list.
 */
final class RecentCallsAdapter extends CursorAdapter 
        implements View.OnClickListener, OnPreDrawListener, Runnable {
	
	/**
	 * Owning activity; supplies resources, selections, edit mode, the voicemail number and the
	 * photo loaders.
	 */
	final RecentCallsListActivity activity;
	
    /**
     * The message ID for processing call log list
     */
    static final int MSG_UPDATE_LIST = 1;
    
    /**
     * The message ID for starting the updater thread of the call log list.
     */
    static final int MSG_START_WORKER = 2;
    
    /** whether the adapter reports itself as non-empty */
    private boolean emptyHidden = true;
    
    /**
     * The default Handler constructor binds to the looper of the thread creating the adapter, so
     * messages sent by the worker run there.
     */
    private Handler handler = new AdapterHandler(this);
    
    /**
     * Keyed by the call row id from column 0; a row holding ContactInfo.EMPTY has a lookup queued.
     */
    // the lookup thread fills it while bindView reads it on the UI thread
    Map contactCache = Collections.synchronizedMap(new HashMap<String, ContactInfo>());
    
    /**
     * The list of lookup requests which need processing
     */
    private final LinkedList pendingLookups = new LinkedList();
    
    /**
     * The updater thread for the call log list
     */
    private Thread workerThread;
    
    /**
     * The signal indicating whether stopping the updater thread is requested
     */
    private volatile boolean stopRequested;
    
    /**
     * Signal indicating whether there's a redraw pending
     */
    private boolean redrawPending;
    
    /**
     * The pre-draw listener of the call log list view
     */
    OnPreDrawListener preDrawListener = null;
    
    /**
     * Decoded once in the constructor and shared by every row's type icon.
     */
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable missedIcon;
    
    public RecentCallsAdapter(RecentCallsListActivity activity, Context context) {
        
    	// Starts with no cursor and auto-requery off; the cursor is supplied later.
    	super(context, null, false);
    	
    	this.activity = activity;
    	
    	this.incomingIcon = activity.getResources().getDrawable(R.drawable.ic_call_log_list_incoming_call);
        this.outgoingIcon = activity.getResources().getDrawable(R.drawable.ic_call_log_list_outgoing_call);
        this.missedIcon = activity.getResources().getDrawable(R.drawable.ic_call_log_list_notanswered_call);
    }
    
    /**
     * Initialize view holder of the view 
     */
    private void initViewHolder(View rootView) {
    	// The holder is stored as the row's tag and read back by bindView; both buttons send
    	// clicks to this adapter's onClick, which tells them apart by view id.
    	RecentCallsListActivity.RecentCallsListItemViews views = new RecentCallsListActivity.RecentCallsListItemViews();
    	
    	views.nameView = (TextView)rootView.findViewById(R.id.name);
    	views.rootView = rootView.findViewById(R.id.root_view);
    	views.photoView = (ImageView)rootView.findViewById(R.id.contact_photo);
    	views.callButton = (DontPressWithParentImageView) rootView.findViewById(R.id.call_button);
    	views.dividerView = rootView.findViewById(R.id.divider);
    	views.contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
    	views.selectCheckBox = (CheckBox) rootView.findViewById(R.id.check);
    	views.numberView = (LinkedTextView) rootView.findViewById(R.id.number);
    	views.timeView = (TextView) rootView.findViewById(R.id.time);
    	views.typeIcon = (ImageView)rootView.findViewById(R.id.call_type_icon);
    	views.messageButton = (DontPressWithParentImageView) rootView.findViewById(R.id.message_button);
    	views.messageButton.setOnClickListener(this);
    	views.detailButton = (DontPressWithParentImageView) rootView.findViewById(R.id.detail_button);
    	views.detailButton.setOnClickListener(this);
    	
    	rootView.setTag(views);
    }
    
    /**
     * Update call record with contact record change
     */
    private void updateCallLogName(LookupRequest lookupRequest, ContactInfo info, String deviceType) {
        // Writes only when the name, number type or label read from the row at bind time differs
        // from the lookup result, and then updates every call row with the same number.
        if (!TextUtils.equals(lookupRequest.displayName, info.name)
                || !TextUtils.equals(lookupRequest.numberLabel, info.numberLabel)
                || lookupRequest.numberType != info.numberType) {
            ContentValues values = new ContentValues(3);
            values.put(Calls.CACHED_NAME, info.name);
            values.put(Calls.CACHED_NUMBER_TYPE, info.numberType);
            values.put(Calls.CACHED_NUMBER_LABEL, info.numberLabel);
            
            try {
            	// Type "3" updates the app's own call log provider, and type "1" the platform call
            	// log, or a separate call-log URI on one manufacturer's devices; other types write
            	// nothing.
            	if (deviceType.equals("3")) {
            		this.activity.getContentResolver().update(WePhoneCallLog.Calls.CONTENT_URI, values,
            				Calls.NUMBER + "=?", new String[] { lookupRequest.number });
            	} else if (deviceType.equals("1")) {
            		if (Build.MANUFACTURER.compareToIgnoreCase("samsung") != 0) {
            			this.activity.getContentResolver().update(Calls.CONTENT_URI, values,
                            Calls.NUMBER + "=?", new String[] { lookupRequest.number });
            		} else {
            			this.activity.getContentResolver().update( Uri.parse("content://logs/call"), values,
    						Calls.NUMBER + "=?", new String[] { lookupRequest.number });
            		}
            		
            	}
				
			} catch (SQLiteDiskIOException e) {
				// Storage failures are logged and ignored, so the worker carries on with the next
				// request.
				Log.w("RecentCallsList", "Exception while updating call info", e);
			} catch (SQLiteFullException e) {
				Log.w("RecentCallsList", "Exception while updating call info", e);
			} catch (SQLiteDatabaseCorruptException e) {
				Log.w("RecentCallsList", "Exception while updating call info", e);
			}
        }
    }
    
    /**
     * Add a new lookup request to pending list.
     */
    private void enqueueLookup(String contactId, String number, String location, String callerName,
            int callerNumberType, String callerNumberLabel) {
        LookupRequest lookupRequest = new LookupRequest();
        lookupRequest.contactId = contactId;
        // An empty number is looked up as "-1", the same marker bindView treats as an unknown
        // caller.
        lookupRequest.number = number.length() == 0 ? "-1" : number;
        lookupRequest.location = location;
        lookupRequest.displayName = callerName;
        lookupRequest.numberType = callerNumberType;
        lookupRequest.numberLabel = callerNumberLabel;
        
        synchronized (pendingLookups) {
			pendingLookups.add(lookupRequest);
			// Wakes the worker if it is waiting on this list.
			pendingLookups.notifyAll();
        }
    }
    
    /**
     * Process a lookup request, and resolve the missing contact info for a call log record.
     */
    private boolean resolveLookup(LookupRequest lookupRequest) {
    	// Returns true when the request should count toward a list refresh, false when no contact
    	// matched.
    	ContactInfo contactInfo = null;
    	boolean valid = true;
    	
    	contactInfo = getContactInfo(lookupRequest.contactId);
        // A null entry means the id has left the cache, for example after clearContactCache; the
        // request is dropped but still counts as an update.
        if (contactInfo == null) {
            Log.d("CIQ", "id(" + lookupRequest.contactId + ") contact info is null");
            return true;
        }
        
        String deviceType;
        
        // column telling where the call's contact is stored
	        deviceType = lookupRequest.location;
	        
	        // Only EMPTY, i.e. pending, entries are looked up; a real cached entry ends the
	        // request at once and counts as an update.
	        if (contactInfo != null && contactInfo != ContactInfo.EMPTY) {
                return true;
            }
	
	        Cursor contactCursor;
	        boolean found = false;
	        // Type "1" queries the platform PhoneLookup and "3" the app's provider; any other type
	        // finds nothing. Only the first match is used, read in CONTACT_PROJECTION order: id,
	        // name, type, label, matched number, photo id.
	        if (deviceType.equals("1")) {
	        	
	        	contactCursor = this.activity.getContentResolver().query(
	        			Uri.withAppendedPath( PhoneLookup.CONTENT_FILTER_URI, Uri.encode( lookupRequest.number )), 
                        RecentCallsListActivity.CONTACT_PROJECTION, null, null, null );
                
	        	if ( contactCursor != null ) {
        			if (contactCursor.moveToFirst()) {
	                	contactInfo = new ContactInfo();
	                	contactInfo.contactId = contactCursor.getLong( 0 );
	                	contactInfo.name = contactCursor.getString( 1 );
	                	contactInfo.numberType = contactCursor.getInt( 2 );
	                	contactInfo.numberLabel = contactCursor.getString( 3 );
	                	contactInfo.number = contactCursor.getString( 4 );
	                	contactInfo.photoId = contactCursor.getLong( 5 );
	                	found = true;
	                }
					
					contactCursor.close();
	        	}
	        } else if (deviceType.equals("3")) {
	        	contactCursor = this.activity.getContentResolver().query(
	        			Uri.withAppendedPath( WePhoneContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode( lookupRequest.number )), 
                        RecentCallsListActivity.CONTACT_PROJECTION, null, null, null );
	        	if ( contactCursor != null ) {
                    if (contactCursor.moveToFirst()) {
	                	contactInfo = new ContactInfo();
	                	contactInfo.contactId = contactCursor.getLong( 0 );
	                	contactInfo.name = contactCursor.getString( 1 );
	                	contactInfo.numberType = contactCursor.getInt( 2 );
	                	contactInfo.numberLabel = contactCursor.getString( 3 );
	                	contactInfo.number = contactCursor.getString( 4 );
	                	contactInfo.photoId = contactCursor.getLong( 5 );
	                	found = true;
	                }
	        		
					contactCursor.close();
	        	}
	        }
	        
	        if (found) {
	        	// Left null so that bindView computes the label from number on the next bind.
	        	contactInfo.displayLabel = null;
	        	// Replaces the EMPTY placeholder under the same id, so the next bind uses the
	        	// found contact.
	        	contactCache.put(lookupRequest.contactId, contactInfo);
	        } else {
	        	// Nothing matched, so the EMPTY entry stays; bindView then falls back to the row's
	        	// cached name and does not queue the row again.
	        	valid = false;
	        }
	
	        if (contactInfo != null) {
	            updateCallLogName(lookupRequest, contactInfo, deviceType);
	        }
        return valid;
    }
    
    /**
     * Returns null for an id never bound or since cleared, and EMPTY for one whose lookup is
     * pending or found nothing.
     */
    public ContactInfo getContactInfo(String id) {
    	return (ContactInfo) contactCache.get(id);
    }
    
    /**
     * Start the updater thread for the call log list
     */
    public void startWorker() {
        // Each call creates and starts a fresh thread; stopRequested is reset first so an earlier
        // stopWorker does not end it at once.
        this.stopRequested = false;
        this.workerThread = new Thread(this);
        this.workerThread.setPriority(Thread.MIN_PRIORITY);
        this.workerThread.start();

    }
    
    void setEmptyHidden(boolean hidden) {
        this.emptyHidden = hidden;
    }
    
    /**
     * Compares two phone numbers held in char buffers
     */
    protected boolean compareNumbers(CharArrayBuffer ab, CharArrayBuffer bb) {
        // Only the first sizeCopied characters of each buffer are valid.
        String s1 = new String(ab.data, 0, ab.sizeCopied);
        String s2 = new String(bb.data, 0, bb.sizeCopied);
        return PhoneNumberUtils.compare(s1, s2);
    }
    
    /**
     * Stop the updater thread
     */
    public void stopWorker() {
        // The flag ends run's loop at its next check, and the interrupt cuts short a wait on the
        // queue.
        this.stopRequested = true;
        
        if (this.workerThread != null) {
            this.workerThread.interrupt();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
    	RecentCallsListActivity.RecentCallsListItemViews recentCallsListItemViews = (RecentCallsListActivity.RecentCallsListItemViews) view.getTag();
        
        // Columns as used here: 0 id, 1 number, 2 trunk id, 3 date, 5 call type, 6 to 8 cached
        // name, number type and label.
        String id = cursor.getString(0);
        String number = cursor.getString(1);
        String trunkId = cursor.getString(2);
        String callerNameLabel = cursor.getString(6);
        int callerNumberType = cursor.getInt(7);
        String callerNumberLabel = cursor.getString(8);

        // The detail button's tag is the bare number, which onClick passes to initiateCall.
        recentCallsListItemViews.detailButton.setTag(number);
        
        // The message tag is the number, "number@trunk", or "number@trunk@id" for desk phone type
        // 2, e.g. "5551234@2@17"; onClick reads the id back from it.
        if (trunkId == null) {
        	recentCallsListItemViews.messageButton.setTag(number);
        } else {
        	if (EnvironmentCheck.isDeskPhoneType() == 2) {
        		recentCallsListItemViews.messageButton.setTag(number + "@" + trunkId + "@"  +id );
        	} else {
        		recentCallsListItemViews.messageButton.setTag(number + "@" + trunkId );
        	}
        }
        
        
        ContactInfo contactInfo = null;
        
        contactInfo = getContactInfo(id);
        
        // On a row's first bind it is marked pending with EMPTY before being queued, so later
        // binds do not queue it again while the lookup runs.
        if ( contactInfo == null ) {
        	contactInfo = ContactInfo.EMPTY;
        	contactCache.put(id, contactInfo );
        	enqueueLookup(id, number, cursor.getString(cursor.getColumnIndex("contact_location")), callerNameLabel, callerNumberType, callerNumberLabel);
        } else if ( contactInfo != ContactInfo.EMPTY) {
            // check if the view information needs to be updated
            if ( !TextUtils.equals(contactInfo.name, callerNameLabel )
                    || contactInfo.numberType != callerNumberType
                    || !TextUtils.equals(contactInfo.numberLabel, callerNumberLabel) ) {
                // The found contact differs from the name, type or label cached in the row, so the
                // row is queued again.
                enqueueLookup(id, number, cursor.getString(cursor.getColumnIndex("contact_location")), callerNameLabel, callerNumberType, callerNumberLabel);
            }
            // displayLabel is derived lazily on the UI thread from the matched number and kept in
            // the cached entry.
            if (contactInfo.displayLabel == null){
            	contactInfo.displayLabel = this.activity.getNumberLabel(contactInfo.number);
            }
        }
        
        String name = contactInfo.name;
        
        // The contact's name wins; otherwise the name cached in the call row is used.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(callerNameLabel)) {
        	name = callerNameLabel;
        }
        
        recentCallsListItemViews.detailButton.setVisibility(View.VISIBLE);
        recentCallsListItemViews.messageButton.setVisibility(View.VISIBLE);
        
        if ( !TextUtils.isEmpty( name )) {
        	recentCallsListItemViews.numberView.setText( name );
        } else {
        	String displayNumber = null;
        	// Marker numbers: "-1" (unknown) and "-2" (private) hide the detail and message
        	// buttons, while "-3" shows the payphone label and keeps them.
        	if (number.equals("-1")) {
        		displayNumber = this.activity.getString(R.string.unknown);
        		recentCallsListItemViews.detailButton.setVisibility(View.INVISIBLE);
        		recentCallsListItemViews.messageButton.setVisibility(View.INVISIBLE);
        	} else if (number.equals("-2")) {
        		displayNumber = this.activity.getString(R.string.private_num);
        		recentCallsListItemViews.detailButton.setVisibility(View.INVISIBLE);
        		recentCallsListItemViews.messageButton.setVisibility(View.INVISIBLE);
        	} else if (number.equals("-3")) {
        		displayNumber = this.activity.getString(R.string.payphone);
        	} else {
			    // Only the network portion is compared with the voicemail number, so a post-dial
			    // suffix does not stop a match.
			    if (PhoneNumberUtils.extractNetworkPortion(number).equals(this.activity.mVoiceMailNumber)) {
			        displayNumber = this.activity.getString(R.string.voicemail);
			    } else {
                    displayNumber = this.activity.getNumberLabel(number);
			    }
        	}
        	
        	recentCallsListItemViews.numberView.setText(displayNumber);
        }
        
        recentCallsListItemViews.numberView.setLinkView(recentCallsListItemViews.callButton);
        recentCallsListItemViews.numberView.setLinkView(recentCallsListItemViews.messageButton);
        recentCallsListItemViews.numberView.setLinkView(recentCallsListItemViews.detailButton);
        
        long date = cursor.getLong(3);
        long callId = cursor.getLong(0);
        String deviceType = cursor.getString(cursor.getColumnIndex("contact_location"));
        
        long prevDate = 0;
        
        // As in the detail list, a date header shows only on the first row of each day; the
        // previous row is peeked and the cursor moved back.
        if (!cursor.isFirst()) {
            cursor.moveToPrevious();
            prevDate = cursor.getLong(3);
            cursor.moveToNext();
        }
        
        String formattedDate = DateUtils.formatDateRange(activity, date, date, DateUtils.FORMAT_SHOW_TIME);
        String formattedGroupDate = DateUtils.formatDateRange(activity, date, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        String formattedPrevDate = DateUtils.formatDateRange(activity, prevDate, prevDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        
        recentCallsListItemViews.timeView.setText(formattedDate);
        
        // For rows dated A, A, B, headers show on the first A and on B, while every row shows its
        // time of day.
        if (formattedGroupDate.equals(formattedPrevDate)) {
        	recentCallsListItemViews.rootView.setVisibility(View.GONE);
        } else {
        	recentCallsListItemViews.nameView.setText(formattedGroupDate);
        	recentCallsListItemViews.rootView.setVisibility(View.VISIBLE);
        }
        
        // Only the last row shows the divider.
        if (cursor.isLast()){
        	recentCallsListItemViews.dividerView.setVisibility(View.VISIBLE);
        } else {
        	recentCallsListItemViews.dividerView.setVisibility(View.GONE);
        }
        
        // The row's storage type picks the photo loader and the call button icon; other types
        // change neither.
        if (deviceType.equals("3")) {
        	this.activity.mWePhonePhotoLoader.loadPhoto(recentCallsListItemViews.photoView, contactInfo.photoId);
        	recentCallsListItemViews.callButton.setImageResource(R.drawable.bohr_ic_call_burmese);
        } else if (deviceType.equals("1")) {
        	this.activity.mPhonePhotoLoader.loadPhoto(recentCallsListItemViews.photoView, contactInfo.photoId);
        	recentCallsListItemViews.callButton.setImageResource(R.drawable.bohr_ic_call_sim);
        }
        
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) recentCallsListItemViews.numberView.getLayoutParams();
        
        // Edit mode shows the checkbox area, hides the message and detail buttons, and lays the
        // number view out left of the checkbox area instead of left of the message button.
        if (this.activity.mEditMode) {
        	recentCallsListItemViews.contentLayout.setVisibility(View.VISIBLE);
        	
        		recentCallsListItemViews.messageButton.setVisibility(View.GONE);
        		recentCallsListItemViews.detailButton.setVisibility(View.GONE);
        	
        	if (deviceType.equals("3")) {
        		// Checked state comes from mWePhoneSelection for "3" and mPhoneSelection for
        		// "1", keyed by the row id as a string.
        		recentCallsListItemViews.selectCheckBox.setChecked(this.activity.mWePhoneSelection.containsKey(""+callId));
        	} else if (deviceType.equals("1")) {
        		recentCallsListItemViews.selectCheckBox.setChecked(this.activity.mPhoneSelection.containsKey(""+callId));
        	}
        	
        	rp.addRule(RelativeLayout.LEFT_OF, recentCallsListItemViews.contentLayout.getId());
        } else {
        	recentCallsListItemViews.contentLayout.setVisibility(View.GONE);
        	
        		recentCallsListItemViews.messageButton.setVisibility(View.VISIBLE);
        		recentCallsListItemViews.detailButton.setVisibility(View.VISIBLE);
        	
        	rp.addRule(RelativeLayout.LEFT_OF, recentCallsListItemViews.messageButton.getId());
        }
        
        // Applied after the edit-mode settings: without a connection the message button is hidden
        // but keeps its space.
        if (!this.activity.isConnected()) {
        	recentCallsListItemViews.messageButton.setVisibility(View.INVISIBLE);
        }
        
        if (recentCallsListItemViews.typeIcon != null) {
        	// Column 5 is the call type; each of the three known types gets its preloaded icon.
        	switch(cursor.getInt(5)) {
		        case Calls.INCOMING_TYPE: {
		            recentCallsListItemViews.typeIcon.setImageDrawable(incomingIcon);
		            break;
		        }
		        case Calls.OUTGOING_TYPE: {
		        	recentCallsListItemViews.typeIcon.setImageDrawable(outgoingIcon);
		            break;
		        }
		        case Calls.MISSED_TYPE: {
		        	recentCallsListItemViews.typeIcon.setImageDrawable(missedIcon);
		            break;
		        }
	        }
        }
        
        // Registers this adapter as a pre-draw listener on the first bind only, so onPreDraw can
        // start the worker once the list is about to draw; this class never resets
        // preDrawListener.
        if (this.preDrawListener == null) {
            this.redrawPending = true;
            this.preDrawListener = this;
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }
       
    }
    
    public void clearContactCache() {
        // Locks the map itself, the same lock the synchronized wrapper uses, so the clear cannot
        // interleave with the worker's puts.
        synchronized (this.contactCache) {
            this.contactCache.clear();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// bindView reads the current row and peeks at the previous one, so the cursor must be on
    	// the requested row first.
    	mCursor.moveToPosition(position);
        View view;
        
        if (convertView != null) {
            view = convertView;
        } else {
            view = newView(mContext, mCursor, parent);
        }
        
        bindView(view, mContext, mCursor);
        
        return view;
    }
    
    @Override
    public boolean isEmpty() {
        // While emptyHidden is true, the initial state, the list never counts as empty whatever
        // the cursor holds; setEmptyHidden(false) restores the cursor's answer.
        if (this.emptyHidden) {
            return false;
        }
        return super.isEmpty();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.recent_calls_listview_layout, parent, false);
        
        initViewHolder(view);
        
        return view;
    }

	public void onClick(View v) {
		
		long contactId = -1;

		// Both buttons keep their dial string in the view tag set by bindView; an empty or missing
		// tag does nothing.
		String phoneNumber = (String) v.getTag();

		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}

		if (v.getId() == R.id.detail_button) {
			// The detail button saves the current tab, then calls initiateCall with true and no
			// contact id.
			StickyTabs.saveTab(this.activity, this.activity.getIntent());
			ContactsUtils.initiateCall(mContext, phoneNumber, true, -1);
		} else {
			// For desk phone type 2 the message tag may end in "@id"; Long.decode parses whatever
			// extractIdOnly returns, and an empty result leaves contactId at -1.
			if (EnvironmentCheck.isDeskPhoneType() == 2) {
				String strid = ContactsUtils.extractIdOnly(phoneNumber);
				if (strid.length() > 0)
					contactId = Long.decode(strid);
			}
			ContactsUtils.initiateCall(mContext, phoneNumber, false, contactId);
		}
		
	}
	
	public boolean onPreDraw() {
		// Starts the worker through the handler only once after the first bind; returning true
		// lets drawing proceed.
		if (this.redrawPending) {
			handler.sendEmptyMessage(MSG_START_WORKER);
			redrawPending = false;
		}
		
		return true;
	}
	
	/**
	 * Worker loop: takes requests one at a time under the queue's lock and resolves them outside
	 * it; while the queue is empty it waits up to one second.
	 */
	public void run() {
		
		boolean updated = false;
		
		while (!this.stopRequested) {
			 LookupRequest req = null;
			 synchronized (pendingLookups) {
				 if (!pendingLookups.isEmpty()) {
	                    req = (LookupRequest) pendingLookups.removeFirst();
		         } else {
		        	 // A refresh is posted only when the queue is found empty after at least one
		        	 // update, so three lookups resolved in a row cause one MSG_UPDATE_LIST.
		        	 if (updated) {
		        		 updated = false;
		        		 handler.sendEmptyMessage(MSG_UPDATE_LIST);
		        	 }
		        	 
		        	 try {
						pendingLookups.wait(1000);
					} catch (InterruptedException ie) {
						// An interrupt from stopWorker only ends the wait; the loop condition then
						// decides whether to exit.
						req = null;
					}
		         }
			 }
			
			// resolveLookup runs without the queue lock, so the UI thread can keep queuing
			// meanwhile.
			if (req != null && resolveLookup(req)) {
				updated = true;
			} 
		}
	}
	
}
