/*
 * Lists the calls of one call-detail screen from a cursor, each row showing time, call type and
 * duration. The first call of each day also gets a date header showing how many calls fall on that
 * day. newView builds the row and a ListItemViewCache tag, and bindView fills it from the current
 * cursor row, peeking at neighbouring rows and then restoring the position. getView places the
 * cursor before binding, and no row is selectable.
 */
package com.obderia.wecontacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CallDetailAdapter extends CursorAdapter {
	
	final CallDetailActivity activity;
	
	public CallDetailAdapter(CallDetailActivity activity, Context context) {
		super(context, null, false);
		this.activity = activity;
	}
	
	@Override
    public void bindView(View view, Context context, Cursor c) {
		
		CallDetailActivity.ListItemViewCache listItemViewCache = (CallDetailActivity.ListItemViewCache)view.getTag();
        String date;
        long d = c.getLong(RecentCallsListActivity.DATE_COLUMN_INDEX);
        long prevDate = 0;
        int calls;
        
        // Date of the previous call, if any
        if (!c.isFirst()) {
            c.moveToPrevious();
            prevDate = c.getLong(RecentCallsListActivity.DATE_COLUMN_INDEX);
            // Moving back to the same row matters, because the rest of bindView reads the current
            // row.
            c.moveToNext();
        }
        
        String day = DateUtils.formatDateRange(this.activity, d, d, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        String prevDay = DateUtils.formatDateRange(this.activity, prevDate, prevDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        String time = DateUtils.formatDateRange(this.activity, d, d, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
        
        // A header shows only where the day changes from the previous row; for rows dated A, A, B,
        // row 0 shows a header with count 2, row 1 hides it, and row 2 shows one with count 1.
        if (!day.equals(prevDay)) {
            listItemViewCache.rootView.setVisibility(View.VISIBLE);
           
            listItemViewCache.dateView.setText(day);
            
            int pos = c.getPosition();
                    
            calls = 1;
            
            // Counts following rows with the same formatted day and stops at the first different
            // day, so only a contiguous run of same-day rows is counted.
            while (c.moveToNext()) {
                d = c.getLong(RecentCallsListActivity.DATE_COLUMN_INDEX);
                date = DateUtils.formatDateRange(this.activity, d, d, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
              if (day.equals(date)) {
                  calls++;
              } else {
                  break;
              }
            }
            
            // Restores the row being bound, since the loop leaves the cursor past it or after the
            // end.
            c.moveToPosition(pos);
            
            listItemViewCache.callCountView.setText("" + calls);
        } else {
            listItemViewCache.rootView.setVisibility(View.GONE);
        }
        
        listItemViewCache.timeView.setText(time);
        
        // Any other call type shows no type, not that of a recycled view.
        switch (c.getInt(RecentCallsListActivity.CALL_TYPE_COLUMN_INDEX)) {
            case Calls.INCOMING_TYPE:
                listItemViewCache.typeIcon.setImageResource(R.drawable.ic_call_log_list_incoming_call);
                listItemViewCache.typeText.setText(R.string.received_call);
                break;
                
            case Calls.OUTGOING_TYPE:
                listItemViewCache.typeIcon.setImageResource(R.drawable.ic_call_log_list_outgoing_call);
                listItemViewCache.typeText.setText(R.string.dialed_call);
                break;
                
            case Calls.MISSED_TYPE:
                listItemViewCache.typeIcon.setImageResource(R.drawable.ic_call_log_list_notanswered_call);
                listItemViewCache.typeText.setText(R.string.missed_call);
                break;

            default:
                listItemViewCache.typeIcon.setImageDrawable(null);
                listItemViewCache.typeText.setText("");
        }
        
        String duration = this.activity.formatDuration(c.getLong(RecentCallsListActivity.DURATION_COLUMN_INDEX));
        listItemViewCache.durationView.setText(duration);
		
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // bindView reads the current row and moves relative to it, so the cursor is placed on the
        // requested row first.
        mCursor.moveToPosition(position);
        View v;
        
        if (convertView != null) {
            v = convertView;
        } else {
            v = newView(mContext, mCursor, parent);
        }
        
        bindView(v, mContext, mCursor);
        
        return v;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // No row is clickable or selectable.
        return false;
    }
    
	@Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.call_detail_layout, parent, false);
        CallDetailActivity.ListItemViewCache listItemViewCache = new CallDetailActivity.ListItemViewCache();
        
        listItemViewCache.rootView = (RelativeLayout)v.findViewById(R.id.root_view);
        listItemViewCache.dateView = (TextView)v.findViewById(R.id.name);
        listItemViewCache.callCountView = (TextView)v.findViewById(R.id.call_count);
        listItemViewCache.typeIcon = (ImageView)v.findViewById(R.id.call_type_icon);
        listItemViewCache.typeText = (TextView)v.findViewById(R.id.type_text);
        listItemViewCache.durationView = (TextView)v.findViewById(R.id.call_duration);
        listItemViewCache.timeView = (TextView)v.findViewById(R.id.call_time);
        
        // bindView reads this holder back through getTag, so every row it binds must have been
        // built here.
        v.setTag(listItemViewCache);
        
        return v;
    }
}
