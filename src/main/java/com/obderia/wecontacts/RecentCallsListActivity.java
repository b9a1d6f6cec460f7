/*
 * Shows the call log as a list, filtered by a call-type filter and a selected device type, and
 * lets the user open, copy or delete entries. Queries go through an async handler under
 * `QUERY_TOKEN`, whose completion binds the cursor to the adapter and rebuilds the option menu.
 * Ids picked for deletion are kept as string keys in two Bundles, one for each `contact_location`
 * value "3" and "1". Edit-mode taps, select-all, the long-press menu and clear-all fill them;
 * `deleteChecked` removes rows, clears both and re-queries. A broadcast receiver and content
 * observers are registered in `onCreate` and released in `onDestroy`.
 */
package com.obderia.wecontacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.netservice.SyncService;
import com.obderia.wecontacts.providers.WePhoneCallLog;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.ui.widget.DontPressWithParentImageView;
import com.obderia.wecontacts.ui.widget.LinkedTextView;
import com.obderia.wecontacts.util.BindListActivity;
import com.obderia.wecontacts.util.CustomDialog;
import com.obderia.wecontacts.util.DeviceSelectDropdownMenu;
import com.obderia.wecontacts.util.OptionMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class RecentCallsListActivity extends BindListActivity
		implements View.OnClickListener, AbsListView.OnScrollListener,
						   AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Context			mContext = this;
	RecentCallsAdapter mAdapter;
	/**
	 * Set true in `onCreate`; the query handler scrolls to the top when it is true and then clears
	 * it.
	 */
	boolean mScrollToTop;
	String mVoiceMailNumber;

	/**
	 * The receiver finishes this activity when a broadcast carries this action.
	 */
	public static final String FINISH_OWN_ACTIVITY = "com.saumsungsns.sdm.callog.finish_action";
	private RecentCallsListActivity$HttpReceiver mReceiver;
	ProgressDialog progressDialog;
	/**
	 * True until the first `onResume`, which then runs the initial query and marks missed calls
	 * read.
	 */
	private boolean mFirstResume;
	/**
	 * `getDeviceTypeLabel` maps "0", "1" and "3" to labels. The value is passed to the provider as
	 * the `query_device_type` parameter of every query.
	 */
	private String mDeviceType; // currently selected device
	private RecentCallsListActivity$QueryHandler mQueryHandler;
	CustomDialog mDeleteDialog = null;

	/**
	 * The receiver acts on "sync" broadcasts only while this is true; `deleteChecked` resets it to
	 * false when it finishes.
	 */
	boolean syncing = false;
    /**
     * Set by `showClearAllConfirm`; `deleteChecked` chooses its branch from it.
     */
    private boolean mClearAll = false; // Is "Delete All" state
	boolean mEditMode = false; // Is editing state

	TextView mTitleView;
	private TextView mDeviceLabelView;
	private Button mBackButton;
    private Button mDeleteButton;
	private RadioButton mDeviceSelectButton;
	private RelativeLayout mSelectAllLayout;
	private CheckBox mSelectAllCheckBox;
	/**
	 * Separate loaders are used for WePhone contacts and phone contacts. Both are paused during a
	 * fling and stopped in `onDestroy`.
	 */
	ContactPhotoLoader mWePhonePhotoLoader;
	ContactPhotoLoader mPhonePhotoLoader;
	/**
	 * Set by the receiver on the idle broadcast and consumed by the next `onResume`.
	 */
	boolean pendingRefresh = false;
	/**
	 * Keys are row ids as strings, each mapped to true. `mPhoneSelection` holds rows whose
	 * `contact_location` is "1", and `mWePhoneSelection` holds rows with "3". Their combined size
	 * gates the delete confirm and drives the select-all checkbox.
	 */
	Bundle mPhoneSelection = new Bundle();
	Bundle mWePhoneSelection = new Bundle();
	/**
	 * Row of the last long press, or -1 before any. `onItemClick` reads it because its own
	 * position argument is the index of the chosen option, not the row.
	 */
	private int mLongClickPosition = -1;

	private ContentObserver mCallLogObserver;

	private static final String TAG = "RecentCallsList";
	/**
	 * Reusing one token lets `queryCallLog` cancel a query still waiting before it starts a new
	 * one.
	 */
	private static final int QUERY_TOKEN = 53;
	private static final int UPDATE_TOKEN = 54;
	private static final int FILTER_DIALOG = 2;
	private CustomDialog mItemOptionsDialog;

	// Column indices in PHONES_PROJECTION
	static final int PERSON_ID_COLUMN_INDEX = 0;
	static final int PERSON_NAME_COLUMN_INDEX = 1;
	static final int PHONE_TYPE_COLUMN_INDEX = 2;
	static final int LABEL_COLUMN_INDEX = 3;
	static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
	static final int PHOTO_ID_COLUMN_INDEX = 5;

	// Option menu related.
	private ArrayList mOptionMenuItems;
	private static final int MENU_ITEM_FILTER = 0;
	private static final int MENU_ITEM_DELETE = 1;
	private static final int MENU_ITEM_CLEAR_ALL = 2;
	private static final int MENU_ITEM_SYNC = 3;
	
	// Call Log type filter
	int mCallTypeFilter;
	
	// Column indices in CALL_LOG_PROJECTION
	static final int CALL_ID_COLUMN_INDEX = 0;
	/**
	 * These indices must follow the column order of `CALL_LOG_PROJECTION`. For example, column 1
	 * is number and column 6 is name.
	 */
	static final int NUMBER_COLUMN_INDEX = 1;
	static final int VOICEMAIL_URI_COLUMN_INDEX = 2;
	static final int DATE_COLUMN_INDEX = 3;
	static final int DURATION_COLUMN_INDEX = 4;
	static final int CALL_TYPE_COLUMN_INDEX = 5;
	static final int CALLER_NAME_COLUMN_INDEX = 6;
	static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 7;
	static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 8;
	
	// Some provider-related constants
	static final String[] CALL_LOG_PROJECTION = new String[] {
		"_id",
		"number",
		"voicemail_uri",
		"date",
		"duration",
		"type",
		"name",
		"numbertype",
		"numberlabel",
	};
	
	/**
	 * Used for the phone-lookup query in `onItemClick`, where column 0 is read as the contact id
	 * through `PERSON_ID_COLUMN_INDEX`.
	 */
	static final String[] PHONES_PROJECTION = new String[] {
		"_id",
		"display_name",
		"type",
		"label",
		"number",
		"photo_id",
	};

	/**
	 * The same array as `PHONES_PROJECTION`, not a copy, so changes to one show in both.
	 */
	static final String[] CONTACT_PROJECTION = PHONES_PROJECTION;

	/**
	 * Gives an empty string for an empty or null number; otherwise it returns
	 * `formatPhoneNumber`'s result.
	 */
	String getNumberLabel(String number) {
		return formatPhoneNumber(number);
	}

	/**
	 * Drops every selection in both Bundles and unchecks select-all, then asks the adapter to
	 * redraw so the row checkboxes follow.
	 */
	void clearSelectedContacts(View v) {
		mWePhoneSelection.clear();
		mPhoneSelection.clear();
		mSelectAllCheckBox.setChecked(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared by all instances and reused on every call; `formatPhoneNumber` clears it before
	 * appending the new number.
	 */
	private static final SpannableStringBuilder sFormatBuilder = new SpannableStringBuilder();
	/**
	 * Cached locale format type, where -1 means not yet computed. `onCreate` resets it so a new
	 * activity reads the current locale again.
	 */
	private static int sFormattingType = -1;

	private static final int FORMATTING_TYPE_INVALID = -1;
	
	/**
	 * Numbers that `PhoneNumberUtils.isUriNumber` accepts are returned unchanged. Other numbers
	 * are formatted in place in the shared builder using the cached format type for the default
	 * locale.
	 */
	private String formatPhoneNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		} else if (PhoneNumberUtils.isUriNumber(number)) {
			return number;
		} else {
			// The format type is computed once, on first use, and reused until the next `onCreate`
			// resets it.
			if (sFormattingType == -1) {
				sFormattingType = PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault());
			}
			sFormatBuilder.clear();
			sFormatBuilder.append(number);
			PhoneNumberUtils.formatNumber(sFormatBuilder, sFormattingType);
			return sFormatBuilder.toString();
		}
	}
	
	// Deletes the selected WePhone call logs whose entries in checks are set.
	void deleteChecked(boolean[] checks){
		Iterator iter = null;
		int result = 0;
		
		// `checks` is matched to the keys by iteration order over `mWePhoneSelection`'s key set:
		// the i-th key is deleted only when `checks[i]` is true. The sender must therefore build
		// the array in that same order, with at least as many entries as there are keys.
		iter = mWePhoneSelection.keySet().iterator();
		String ids_in_wephone = "";
		StringBuffer selectArgs_in_wephone = new StringBuffer(100);

		if (!mClearAll) {
			if (checks != null) {
				int i = 0;
				while (iter.hasNext()) {
					String key = (String) iter.next();
					
					if (checks[i++] && key != null && key.length() > 0) {
						// A comma goes before every id except the first. For example, keys 12 and
						// 15, both checked, give "12,15".
						if (selectArgs_in_wephone.toString().length() > 0) {
							selectArgs_in_wephone.append(",");
						}
						selectArgs_in_wephone.append(key);
					}
				}
				
				if (selectArgs_in_wephone.toString().length() > 0) {
					ids_in_wephone = selectArgs_in_wephone.toString();
					// One delete call with an IN list of the joined ids. The provider's count of
					// removed rows is added to `result`.
					result += getContentResolver().delete(
							WePhoneCallLog.Calls.CONTENT_URI,
							"_id IN (" + ids_in_wephone + ")", null);
				}
			}

			// Shows the failure toast when fewer rows were removed than there are ids in
			// `mWePhoneSelection`, for example 2 removed out of 3 selected.
			if (result < mWePhoneSelection.size()) {
				Toast.makeText(getApplicationContext(),
						R.string.error_fail_to_delete_all_call_logs, Toast.LENGTH_SHORT)
						.show();
			}

			iter = mPhoneSelection.keySet().iterator();
			String ids_in_phone = "";
			StringBuffer selectArgs_in_phone = new StringBuffer(100);

			while (iter.hasNext()) {
				if (selectArgs_in_phone.toString().length() > 0) {
					selectArgs_in_phone.append(",");
				}

				String key = (String) iter.next();
				
				selectArgs_in_phone.append(key);
			}
			ids_in_phone = selectArgs_in_phone.toString();
			
			if (	ids_in_phone.length() > 0) {
				
			}
		} else {
			// With clear-all set, the key set holds every id that `showClearAllConfirm` collected,
			// and `checks` still decides which of them are deleted.
			if (checks != null) {
				int i = 0;
				while (iter.hasNext()) {
					String key = (String) iter.next();
					if (checks[i++] && key != null && key.length() > 0) {
						if (selectArgs_in_wephone.toString().length() > 0) {
							selectArgs_in_wephone.append(",");
						}
						selectArgs_in_wephone.append(key);
					}
				}
				if (selectArgs_in_wephone.toString().length() > 0) {
					ids_in_wephone = selectArgs_in_wephone.toString();
					result += getContentResolver().delete(
							WePhoneCallLog.Calls.CONTENT_URI,
							"_id IN (" + ids_in_wephone
									+ ")", null);
				}
			}

			if (result < mWePhoneSelection.size()) {
				Toast.makeText(getApplicationContext(),
						R.string.error_fail_to_delete_all_call_logs, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		// `result` counts only WePhone rows, so the success toast needs at least one of them to be
		// removed.
		if (result > 0) { // Log deleted
			Toast.makeText(this, R.string.delete_call_logs, Toast.LENGTH_SHORT).show();
		}
		
		// Both selections are cleared and the list re-queried whether or not the delete worked, so
		// old ids cannot carry into the next delete.
		mWePhoneSelection.clear();
		mPhoneSelection.clear();

		queryCallLog();
		
		// Dismisses and releases the confirm dialog, then the progress dialog. Resetting `syncing`
		// last makes the receiver ignore further sync broadcasts until it is set again.
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
			mDeleteDialog = null;
		}
		progressDialog.dismiss();
		syncing = false;
	}

    /**
     * Queues an async update that sets new to 0 on WePhone call-log rows of type 3 (the type the
     * missed filter selects) that still have new = 1. Nothing waits for the result.
     */
    private void markMissedCallsRead() {
		final ContentValues values = new ContentValues(1);
		values.put("new", "0");
		
		// For example, this builds "type=3 AND new=1".
		final StringBuilder where = new StringBuilder();
		where.append("type").append("=").append(3);
		where.append(" AND ").append("new").append("=1");
		
		mQueryHandler.startUpdate(UPDATE_TOKEN, null, WePhoneCallLog.Calls.CONTENT_URI, values, where.toString(), null);
	}
	
	/**
	 * Hides the adapter's empty view until results arrive. It then cancels any query still pending
	 * under the same token, so an older result is not bound after a newer request. Finally it
	 * starts a query for the current device type and filter, sorted newest first.
	 */
	final synchronized void queryCallLog() {
		Log.w("MORGAN","Calllog Start Query");
		mAdapter.setEmptyHidden(true);
		mQueryHandler.cancelOperation(QUERY_TOKEN);

		// The device type goes to the provider as a URI query parameter rather than in the where
		// clause.
		final Uri uri = WePhoneCallLog.Calls.CONTENT_URI
								.buildUpon()
								.appendQueryParameter(
										"query_device_type", mDeviceType)
								.build();
		
		final StringBuilder where = new StringBuilder();
		
		// Filter 1 selects type 2 and filter 2 selects type 1, matching the dialed and received
		// titles in `getViewTypeTitle`. Filter 0, or any value other than 1 to 3, leaves the where
		// clause empty, so every type is returned.
		if (mCallTypeFilter == 1) {
			where.append("type").append("=")
				 .append(2);
		} else if (mCallTypeFilter == 2) {
			where.append("type").append("=")
				 .append(1);
		} else if (mCallTypeFilter == 3) {
			where.append("type").append("=").append(3);
		}
		
		mQueryHandler.startQuery(QUERY_TOKEN, null, uri, CALL_LOG_PROJECTION, where.toString(), null,
					"date DESC");
	}
	
	/**
	 * Counts ids in both Bundles. The dialog is kept in `mDeleteDialog` so `deleteChecked` can
	 * dismiss it later. Cancel is paired with `ClearSelectionListener` and ok with
	 * `DeleteSelectionListener`.
	 */
	private void showDeleteConfirm() {
		int logSelected = mWePhoneSelection.size() + mPhoneSelection.size();
		
		// At least one must be selected.
		if (logSelected > 0) {
			mDeleteDialog = new CustomDialog(
						RecentCallsListActivity.this,
						R.drawable.ic_dialog_alert_holo_light,
						R.string.call_logs,
						R.string.message_delete_call_logs,
						android.R.string.cancel,
						new ClearSelectionListener(this),
						android.R.string.ok,
						new DeleteSelectionListener(this));
			
			mDeleteDialog.show();
		}
	}
	
    /**
     * Fills `mWePhoneSelection` with every id the count URI returns, sets the clear-all flag, then
     * asks for confirmation. A null cursor adds nothing, but the dialog is still shown.
     */
    private void showClearAllConfirm() {
        Cursor c = this.getContentResolver().query( WePhoneCallLog.Calls.CONTENT_COUNT_URI ,
                new String[] { "_id" }, null, null, null);
        if( c != null )
        {
            while( c.moveToNext() ) {
                long id = c.getLong(0) ;
                // Ids are stored as string keys, so 42 becomes "42", the same form the other
                // selection paths use.
                mWePhoneSelection.putBoolean(id+"", true);
            }
            c.close();
        }
    	// Set clear-all flag
    	mClearAll = true;

        mDeleteDialog = new CustomDialog(
				RecentCallsListActivity.this,
				R.drawable.ic_dialog_alert_holo_light,
				R.string.call_logs,
				R.string.message_clear_all_call_logs,
				android.R.string.cancel,
				new ClearSelectionListener(this),
				android.R.string.ok,
				new DeleteSelectionListener(this));
		
        mDeleteDialog.show();
    }
    
	/**
	 * Every toggle clears both selections and the select-all box, so entering or leaving edit mode
	 * never keeps earlier picks. Edit mode shows the fast-scroll and bottom bar and hides the
	 * normal action-bar menu and device picker; leaving edit mode reverses this.
	 */
	private void toggleEditMode() {
	    mEditMode = !mEditMode;
	    mWePhoneSelection.clear();
	    mPhoneSelection.clear();
	    mSelectAllCheckBox.setChecked(false);
	    if (mEditMode) {
	    	findViewById(R.id.fastscroll).setVisibility(View.VISIBLE);
	    	findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);

	    	findViewById(R.id.normal_action_bar_menu).setVisibility(View.GONE);
	    	mDeviceSelectButton.setVisibility(View.GONE);
	    	mDeviceLabelView.setVisibility(View.GONE);
	    } else {
	    	findViewById(R.id.fastscroll).setVisibility(View.GONE);
	    	findViewById(R.id.bottom_bar).setVisibility(View.GONE);

	    	findViewById(R.id.normal_action_bar_menu).setVisibility(View.VISIBLE);
	    	mDeviceSelectButton.setVisibility(View.VISIBLE);
	    	mDeviceLabelView.setVisibility(View.VISIBLE);
	    }

	    // Redraws the rows so they pick up the new mode and the emptied selection.
	    mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Assumes `mDeviceType` is not null, which `onCreate` guarantees by defaulting it to "0". Any
	 * value other than "0", "1" or "3" gives an empty label.
	 */
	private String getDeviceTypeLabel() {
		String label;
		
		if (mDeviceType.equals("0")) {
			label = getString(R.string.device_thisphone);
		} else if (mDeviceType.equals("3")) {
			label = getString(R.string.device_email);
		} else if (mDeviceType.equals("1")) {
			label = getString(R.string.device_google);
		} else {
			label = "";
		}
		
		return label;
	}

	/**
	 * Filter 0 shows the device-filter title, and values outside 0 to 3 give an empty title.
	 */
	final String getViewTypeTitle() {
		String title;
		
		switch (mCallTypeFilter) {
		case 0:
			title = getString(R.string.title_device_filter);
			break;
		case 1:
			title = getString(R.string.title_dialed_filter);
			break;
		case 2:
			title = getString(R.string.title_received_filter);
			break;
		case 3:
			title = getString(R.string.title_missed_filter);
			break;
		default:
			title = "";
			break;
		}
		
		return title;
	}

	/**
	 * Reuses one list, clearing it on each call. Both branches add the same settings item, so
	 * without a connection only that item appears, whatever the device type. For example,
	 * connected with device "3" and 0 rows also gives only settings.
	 */
	final void updateOptionMenu() {
		if (mOptionMenuItems == null) {
			mOptionMenuItems = new ArrayList();
		} else {
			mOptionMenuItems.clear();
		}
		
		if (isConnected()) {
			// The filter item is always shown.
			mOptionMenuItems.add(Integer.valueOf(R.string.title_settings));
			
			// Delete, clear-all and sync are shown only for device type "3" with call logs.
			if (mDeviceType.compareTo("3") == 0) {
				// When called from the query handler, this count reflects the cursor that was just
				// bound.
				if(mAdapter.getCount()>0){
					mOptionMenuItems.add(Integer.valueOf(R.string.menu_delete));
					mOptionMenuItems.add(Integer.valueOf(R.string.menu_clear_all));
					mOptionMenuItems.add(Integer.valueOf(R.string.title_action_sync));
				}
			}
		} else {
			mOptionMenuItems.add(Integer.valueOf(R.string.title_settings));
		}
	}
	
	/**
	 * A touch while either popup is showing only closes that popup and is consumed, so it never
	 * reaches the list underneath. The device menu is checked first, so at most one popup closes
	 * per touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (DeviceSelectDropdownMenu.isShowing()) {
	        DeviceSelectDropdownMenu.hide();
	    } else if (OptionMenu.isShowing()) {
	        OptionMenu.hide();
	    } else {
	        return super.dispatchTouchEvent(ev);
	    }
	    
	    return true;
	}
	
	/**
	 * Back first closes an open popup. Otherwise it resets a non-zero filter to 0 and re-queries.
	 * It leaves the activity only when the filter is already 0.
	 */
	@Override
	public void onBackPressed() {
	    if (DeviceSelectDropdownMenu.isShowing()) {
	        DeviceSelectDropdownMenu.hide();
	    } else if (OptionMenu.isShowing()) {
	        OptionMenu.hide();
	    } else {
	    	if (mCallTypeFilter == 0) {
	    		super.onBackPressed();
	    	} else {
	    		mCallTypeFilter = 0;
	    		
	    		mTitleView.setText(getViewTypeTitle());
				queryCallLog();				
	    	}
	    }
	}
	
	@Override
	protected void onBindComplete() {
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			// Behaves like back when no popup is open: it resets a non-zero filter, or calls
			// `finish` when the filter is already 0.
			case R.id.left_text_button:
	    		if (mCallTypeFilter == 0) {
	    			finish();
	    		} else {
	    			mCallTypeFilter = 0;
	    			mTitleView.setText(getViewTypeTitle());
	    			queryCallLog();		    			
	    		}
	    		break;
			case R.id.edit:
				toggleEditMode();
				break;
			// Each device choice sets the type, updates the label, closes the dropdown and
			// re-queries. The option menu is rebuilt once that query completes.
			case R.id.select_device_item_google_account:
				mDeviceType = "1";
				mDeviceLabelView.setText(R.string.device_google);
				DeviceSelectDropdownMenu.hide();
				
				queryCallLog();
				break;
			case R.id.select_device_item_email:
				mDeviceType = "3";
				mDeviceLabelView.setText(R.string.device_email);
				DeviceSelectDropdownMenu.hide();
				
				queryCallLog();
				break;
			case R.id.select_device_item_local:
				mDeviceType = "0";
				mDeviceLabelView.setText(R.string.device_thisphone);
				DeviceSelectDropdownMenu.hide();
				
				queryCallLog();
				break;
			case R.id.right_button:
				DeviceSelectDropdownMenu.show(this, isConnected());				
				break;
			case R.id.option_menu_button:
				OptionMenu.show(this, mOptionMenuItems, false);
				break;
	    	case R.id.delete_action:
	    		showDeleteConfirm();
	    		break;
	    	// Flips the checkbox first and then acts on its new state. Checking walks every
	    	// adapter row and files its id by `contact_location`, so rows with neither "3" nor "1"
	    	// stay unselected. Unchecking clears both Bundles.
	    	case R.id.bottom_bar_select_all:
	    		mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());

	    		if (mSelectAllCheckBox.isChecked()) { // Set select all
	    			int rowCount = mAdapter.getCount();

	    			for (int ii = 0 ; ii < rowCount ; ii++) {
	    				Cursor c = (Cursor) mAdapter.getItem(ii);
	    				
	    				long id = c.getLong(CALL_ID_COLUMN_INDEX);

	    				// `contact_location` is not one of `CALL_LOG_PROJECTION`'s columns, so its
	    				// index is looked up by name.
	    				String cacheStore = c.getString(c.getColumnIndex("contact_location"));
	    				
	    				if (cacheStore.equals("3")) {
	    					mWePhoneSelection.putBoolean(id+"", true);
	    				} else if (cacheStore.equals("1")) {
	    					mPhoneSelection.putBoolean(id+"", true);
	    				}
	    			}
	    		} else {
	    			mWePhoneSelection.clear();
	    			mPhoneSelection.clear();
	    		}
	    		mAdapter.notifyDataSetChanged();
	    		
	    		break;
	    	default:
	    		// Any other click from a `LinearLayout` is treated as an option-menu item. It is
	    		// identified by the string resource id stored as its tag, the same ids
	    		// `updateOptionMenu` adds.
	    		if (v instanceof LinearLayout) { // a option menu item
		    		Object tag = v.getTag();
		    		
		    		if (tag != null && (tag instanceof Integer)) {
			    		switch (((Integer)tag).intValue()) {
			    		case R.string.title_settings:
			    			showDialog(FILTER_DIALOG);
			    			OptionMenu.hide();
			    			break;
			    		case R.string.title_action_sync:
			    			// Starts `SyncService` with type 1 and the "Re-sync" command, passing
			    			// a null `String` array as the delete extra.
			    			Intent it = new Intent(getApplicationContext(), SyncService.class);
			    			it.putExtra("type",1);
                            it.putExtra("cmd","Re-sync");
			    			it.putExtra("delete", (String[]) null);
			    			
							startService(it);
			    			
			    			OptionMenu.hide();
			    			break;
	
			    		// Menu delete only enters edit mode; rows are removed later through the
			    		// delete confirm.
			    		case R.string.menu_delete:
			    			toggleEditMode();
			    			OptionMenu.hide();
			    			break;
			    		case R.string.menu_clear_all:
			    			showClearAllConfirm();
			    			OptionMenu.hide();
			    			break;
			    		}
			    	}
		    	}
	    		break;
		}
	}
	
	/**
	 * Sets up the adapter and list listeners and reads the device type (default "0") and call-type
	 * filter (default 0) from the launching intent. It then wires the buttons, prepares a
	 * non-cancelable progress dialog, and registers the receiver and observers. No query runs
	 * here; the first `onResume` starts it.
	 */
	@Override	
	protected void onCreate(Bundle state) {
	    super.onCreate(state);
	    
		setContentView(R.layout.recent_calls_list_activity);
		
	    setDefaultKeyMode(DEFAULT_KEYS_DIALER);
	    
	    mAdapter = new RecentCallsAdapter(this,this);
	    setListAdapter(mAdapter);
	    mList.setOnScrollListener(this);
	    mList.setOnItemLongClickListener(this);	// for dialog dispatcher

		// Get user voicemail number
		final TelephonyManager	manager;
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mVoiceMailNumber = manager.getVoiceMailNumber();
		// The handler casts this context back to `RecentCallsListActivity` and keeps only a weak
		// reference to it.
		mQueryHandler = new RecentCallsListActivity$QueryHandler(this);

		// Initialize variables.
		sFormattingType = -1;
		// Makes the next `onResume` run the first query and mark missed calls read.
		mFirstResume = true;
		
		final Intent intent = getIntent();
		mDeviceType = intent.getStringExtra("extra_device_type");
		if (mDeviceType == null) {
			mDeviceType = "0"; // Default value
		}
		
		mDeviceSelectButton = (RadioButton)findViewById(R.id.right_button);
		mDeviceSelectButton.setOnClickListener(this);
		mDeviceSelectButton.setChecked(true);
		
		mCallTypeFilter = intent.getIntExtra("extra_calllog_view_type", 0);
		
		// Title of the current call type filter
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(getViewTypeTitle());

		findViewById(R.id.center_button_layout).setSelected(true);
		mDeviceLabelView = (TextView) findViewById(R.id.center_text_button);
		mDeviceLabelView.setText(getDeviceTypeLabel());
		mBackButton = (Button) findViewById(R.id.left_text_button);
		mBackButton.setOnClickListener(this);
		findViewById(R.id.option_menu_button).setOnClickListener(this);

		// Initialize the contact photo loaders for WePhone and phone contacts.
		mScrollToTop = true;
		final int resourceId;
        resourceId = R.drawable.picture_unknown;
		mWePhonePhotoLoader = new ContactPhotoLoader(this, resourceId, WePhoneContract.Data.CONTENT_URI);
		mPhonePhotoLoader = new ContactPhotoLoader(this, resourceId, Data.CONTENT_URI);
		mDeleteButton = (Button)findViewById(R.id.delete_action);
		mDeleteButton.setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		mSelectAllLayout = (RelativeLayout)findViewById(R.id.bottom_bar_select_all);
		mSelectAllLayout.setOnClickListener(this);
		mSelectAllCheckBox = (CheckBox)findViewById(R.id.bottom_bar_select_all_check);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.state_wait_a_moment));
		progressDialog.setCancelable(false);

		// Broadcast receiver and call log content observers
		final IntentFilter filter = new IntentFilter();
		filter.addAction("sync");
		filter.addAction(RecentCallsListActivity.FINISH_OWN_ACTIVITY);
		filter.addAction("com.saumsungsns.sdm.phone_idle");

		mReceiver = new RecentCallsListActivity$HttpReceiver(this);
		registerReceiver(mReceiver,filter);
		// One observer watches the system call log, the WePhone call log and both contacts URIs,
		// including their descendants. The single unregister in `onDestroy` removes it from all of
		// them.
		mCallLogObserver = new CallLogObserver(this, new Handler());
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		// The extra call-log URI is watched only when the build's manufacturer matches the checked
		// name, ignoring case.
		if(Build.MANUFACTURER.compareToIgnoreCase("samsung")==0){
		  getContentResolver().registerContentObserver(Uri.parse("content://logs/call"), true, mCallLogObserver);
		}
		getContentResolver().registerContentObserver(WePhoneCallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true,mCallLogObserver);
		getContentResolver().registerContentObserver(WePhoneContract.Contacts.CONTENT_URI, true,mCallLogObserver);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		final Dialog dialog;
		switch (id) {
		case FILTER_DIALOG:
			// Positions 1 to 3 carry the same titles that `getViewTypeTitle` gives filters 1 to 3.
			final String[] items = {
					getString(R.string.device_thisphone),
					getString(R.string.title_dialed_filter),
					getString(R.string.title_received_filter),
					getString(R.string.title_missed_filter),
					};
			dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.title_show_calls)
							.setItems(items, new RecentCallsSortListener(this))
							.create();
			break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Stops the adapter worker and both photo loaders and drops the cursor before unregistering
	 * the receiver and observer. The progress dialog is dismissed if it is still showing, so its
	 * window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();

	    // Stop photo loader
	    mAdapter.stopWorker();
	    mAdapter.changeCursor(null);
	    mWePhonePhotoLoader.stop();
	    mPhonePhotoLoader.stop();
	    
	    if (mReceiver != null) {
	    	unregisterReceiver(mReceiver);
	    }
		
	    // unregister the content observer
		getContentResolver().unregisterContentObserver(mCallLogObserver);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Handles a choice in the long-press options dialog: `position` is the option index, and the
	 * row comes from `mLongClickPosition`. The row's number is looked up in the matching store to
	 * find a contact id, which stays 0 when none is found. Option 0 opens contact insertion when
	 * no raw contact exists, or the call detail screen otherwise. Option 1 copies the number, and
	 * option 2, offered only for "3" rows, selects the row and asks to delete it.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final int phoneCnt = mAdapter.getCount();
		// Guards against the list having shrunk since the long press, which would leave the saved
		// row past the end.
		if (phoneCnt <= mLongClickPosition) {
			Log.e("Adapter", "LongClickPosition("+mLongClickPosition+") exceeds record count("+phoneCnt+")");
			return;
		}
		
		final Cursor c = (Cursor) mAdapter.getItem(mLongClickPosition);
		final String cacheStore = c.getString(c.getColumnIndex("contact_location"));
		final String number = c.getString(NUMBER_COLUMN_INDEX);
		final Uri contactUri;
		final Uri callLogUri;
		final Uri filterUri;
		
		// "3" uses the WePhone URIs and "1" the system ones. "2" rows never open this dialog,
		// because `onItemLongClick` rejects them.
		if (cacheStore.equals("3")) {
			contactUri = WePhoneContract.RawContacts.CONTENT_URI;
			filterUri = WePhoneContract.PhoneLookup.CONTENT_FILTER_URI;
			callLogUri = WePhoneCallLog.Calls.CONTENT_URI;
		} else if (cacheStore.equals("1")) {
			contactUri = RawContacts.CONTENT_URI;
			filterUri = PhoneLookup.CONTENT_FILTER_URI;
			// For "1" rows the call-log URI is the extra one on the matched manufacturer's
			// devices, and `CallLog.Calls` elsewhere.
			if(Build.MANUFACTURER.compareToIgnoreCase("samsung")!=0){
				callLogUri = CallLog.Calls.CONTENT_URI;
			}else{
				callLogUri = Uri.parse("content://logs/call");
			}
		} else if (cacheStore.equals("2")) {
			return; // not supported
		} else {
			contactUri = null;
			filterUri = null;
			callLogUri = null;
		}
		
		// The number is URI-encoded so characters such as + or # stay inside one path segment.
		Uri personUri = Uri.withAppendedPath(filterUri, Uri.encode(number));
		
		Cursor cur = getContentResolver().query(personUri, PHONES_PROJECTION, null, null, null);
		
		long contactId = 0;
		
		if (cur != null && cur.moveToFirst()) {
			contactId = cur.getLong(PERSON_ID_COLUMN_INDEX);
		}
		
		if (cur != null) {
			cur.close();
			cur = null;
		}
		
		switch (position) {
		case 0:
			long rawContactId;
			rawContactId = ContactsUtils.queryForRawContactId(getContentResolver(), contactId, contactUri);
			
			// A raw contact id of 0 or less means no contact is linked, so the insert screen opens
			// with this number prefilled.
			if (rawContactId <= 0) {
				final Intent newIntent = new Intent("com.obderia.action.CONTACT_INSERT", WePhoneContract.Contacts.CONTENT_URI);
				newIntent.putExtra("phone", number);
				startActivity(newIntent);
				
				OptionMenu.hide();
			} else {
				long callId = c.getLong(CALL_ID_COLUMN_INDEX);

				final Intent intent = new Intent(this, CallDetailActivity.class);
				intent.setData(callLogUri);
				// Sends the call row id under `extra_contact_id`, the same key `onListItemClick`
				// fills with the row id.
				intent.putExtra("extra_contact_id", callId);
				intent.putExtra("extra_device_type", cacheStore);
				StickyTabs.setTab(intent, getIntent());
				startActivity(intent);
			}
			break;
		case 1:
			final ClipboardManager clipman = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipman.setText(number);
			
			Toast.makeText(this, R.string.title_copy, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			if (cacheStore.equals("3")) {
				// Uses the same string-key form as the other selection paths, so a later toggle or
				// delete finds it.
				mWePhoneSelection.putBoolean(mAdapter.getItemId(mLongClickPosition)+"", true);
			} else if (cacheStore.equals("1")) {
				mPhoneSelection.putBoolean(mAdapter.getItemId(mLongClickPosition)+"", true);
			}
			
			showDeleteConfirm();
			break;
		default:
			break;
		}
		
		// Runs after every option, including indices outside 0 to 2.
		mItemOptionsDialog.dismiss();
	}
	
	/**
	 * Builds the option list whose order onItemClick relies on: details or profile, copy, then
	 * delete for "3" rows only. It returns true once the dialog shows, so the press is not also a
	 * click on the row.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, 
			 					   View view, 
			 					   int position, 
			 					   long id) {
		final int phoneCnt = mAdapter.getCount();
		
		if (phoneCnt <= position) {
			Log.e("Adapter", "position("+position+") exceeds record count("+phoneCnt+")");
			return false;
		}
		
		final Cursor c = (Cursor) mAdapter.getItem(position);
		final String cacheStore = c.getString(c.getColumnIndex("contact_location"));
		
		// Returning false means nothing opens for these rows.
		if (cacheStore.equals("2")) {
			return false; // not supported
		}
		
		final String name = c.getString(CALLER_NAME_COLUMN_INDEX);
		final ArrayList<String> options = new ArrayList<String>();
		final String display;
		
		if (TextUtils.isEmpty(name)) { // no contact profile linked
			options.add(getString(R.string.title_view_contact_profile));
			display = c.getString(NUMBER_COLUMN_INDEX);
		} else {
			options.add(getString(R.string.title_view_contact_details));
			display = name;
		}
		options.add(getString(R.string.title_copyphone));
		
		if (cacheStore.equals("3")) {
			options.add(getString(R.string.title_delete));
		}
		
		mItemOptionsDialog = new CustomDialog(this, display, options, this);
	
		mItemOptionsDialog.show();
	
		// Saved so `onItemClick`, which the dialog's options call, can find the row that was
		// pressed.
		mLongClickPosition = position;
		
		return true;
	}
	
	@Override	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Outside edit mode the menu key toggles the option menu and is consumed. In edit mode it
		// falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && !mEditMode) {
		    if (OptionMenu.isShowing()) {
		        OptionMenu.hide();
		    } else {
		        OptionMenu.show(this, mOptionMenuItems, false);
		    }
			
			return true; // consumed
		}
		
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * In edit mode a tap toggles the row id in the Bundle for its `contact_location`. Outside edit
	 * mode only "3" rows open call details, and other rows do nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int phoneCnt = mAdapter.getCount();
		
		if (phoneCnt <= position) {
			Log.e("Adapter", "position("+position+") exceeds record count("+phoneCnt+")");
			return;
		}
		
		if (mEditMode) {
			Cursor c = (Cursor) mAdapter.getItem(position);
			String cacheStore = c.getString(c.getColumnIndex("contact_location"));
			if (cacheStore.equals("3")) {
				if (mWePhoneSelection.containsKey(id+"")) {
					mWePhoneSelection.remove(id+"");
				} else {
					mWePhoneSelection.putBoolean(id+"", true);
				}
			} else if (cacheStore.equals("1")) {
				if (mPhoneSelection.containsKey(id+"")) {
					mPhoneSelection.remove(id+"");
				} else {
					mPhoneSelection.putBoolean(id+"", true);
				}
			}
			// Select-all is checked only when the combined selection count equals the row count,
			// for example 4 of 4. Since only "3" and "1" rows can be selected, any other row keeps
			// it unchecked.
			if ((mWePhoneSelection.size() + mPhoneSelection.size()) == mAdapter.getCount()) {
				mSelectAllCheckBox.setChecked(true);
			} else {
				mSelectAllCheckBox.setChecked(false);
			}
			mAdapter.notifyDataSetChanged();			
			return;
		}
		
		final Cursor cursor = (Cursor) mAdapter.getItem(position);
		final String cacheStore = cursor.getString(cursor.getColumnIndex("contact_location"));
		
		if (cacheStore.equals("3")) {
			final Uri callLogUri = WePhoneCallLog.Calls.CONTENT_URI;
			final Intent intent = new Intent(this, CallDetailActivity.class);
			
			intent.setData(callLogUri);
			intent.putExtra("extra_contact_id", id);
			intent.putExtra("extra_device_type", cacheStore);
			StickyTabs.setTab(intent, getIntent());
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();

	    // Stops the adapter's worker and hides both popups so neither stays up over another
	    // screen.
	    mAdapter.stopWorker();
	    
		DeviceSelectDropdownMenu.hide();
		OptionMenu.hide();
	}

	/**
	 * Clears the adapter's contact cache so names changed elsewhere show on return. The first
	 * resume queries and marks missed calls read; later resumes re-query only when
	 * `pendingRefresh` was set. All of this runs before `super.onResume`.
	 */
	@Override
	protected void onResume() {
		// Update the contact cache
		if (mAdapter != null) {
		    mAdapter.clearContactCache();
		}

		if(mFirstResume) { // First time entering the Calllog screen, auto refresh UI		 
		  queryCallLog();
		  markMissedCallsRead();
		}
		else if(pendingRefresh) { // After changing the Call log. Auto refresh UI
			queryCallLog();
			pendingRefresh = false;
		}

		// Cleared after the check, so the first-resume work runs once per activity.
		mFirstResume = false; 
		super.onResume();

	    mAdapter.preDrawListener = null;
	}

	@Override
	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {
		//Pause fetching images when fling happens. Else resume it again
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mWePhonePhotoLoader.pause();
			mPhonePhotoLoader.pause();			
		}
		else {
			mWePhonePhotoLoader.resume();
			mPhonePhotoLoader.resume();			
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Plain holder of one row's views, with no logic of its own.
	 */
	static final class RecentCallsListItemViews
{
  CheckBox selectCheckBox;
  DontPressWithParentImageView callButton;
  RelativeLayout contentLayout;
  DontPressWithParentImageView detailButton;
  View dividerView;
  TextView nameView;
  LinkedTextView numberView;
  ImageView photoView;
  View rootView;
  DontPressWithParentImageView messageButton;
  TextView timeView;
  ImageView typeIcon;
	}
}
