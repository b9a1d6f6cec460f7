/*
 * Creates a contact group, either in the platform contacts provider or, through a network sync, in
 * the app's own provider. The user types a title, which enables the OK button. Members are picked
 * in a separate activity that returns a Bundle keyed by contact id; that Bundle is kept in
 * selectedMembers and shown through an asynchronous query built from its keys. On OK,
 * saveGroupTitle rejects a duplicate title, then either writes the group and its memberships at
 * once through saveGroup, or starts SyncService and waits for HttpReceiver, which calls saveGroup
 * with the id the broadcast returns. deviceType picks the path and comes from the launching intent
 * or from onBindComplete.
 */
package com.obderia.wecontacts;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.common.ByteLengthFilter;
import com.obderia.netservice.SyncService;
import com.obderia.wecontacts.providers.WePhoneContract.Contacts;
import com.obderia.wecontacts.providers.WePhoneContract.Data;
import com.obderia.wecontacts.providers.WePhoneContract.Groups;
import com.obderia.wecontacts.ui.ContactsPreferences;
import com.obderia.wecontacts.util.AccountSelector;
import com.obderia.wecontacts.util.BindListActivity;
import com.obderia.wecontacts.util.DeviceSelectDropdownMenu;
import com.obderia.wecontacts.util.OptionMenu;

import java.util.Set;

/**
 * Acts as its own TextWatcher for the title field and as the click, focus and touch listener for
 * the buttons and the member list.
 */
public class GroupCreateActivity extends BindListActivity implements TextWatcher, OnClickListener, OnFocusChangeListener, OnTouchListener
{
	public static final String AUTHORITIES_FILTER_KEY = "authorities";
	
	static final int MODE_ONE = 1;
	
	static final int MODE_TWO = 2;
	
	static final int MODE_THREE = 3;
		
	static final int MODE_FOUR = 4;

	static final int MODE_FIVE = 5;

	static final int MODE_SIX = 6;

	static final int MODE_SEVEN = 7;

	static final int MODE_EIGHT = 8;
	
	static final int STATE_ZERO = 0;
	
	static final int STATE_ONE = 1;
	
	static final int STATE_TWO = 2;
	
	static final int STATE_THREE = 3;
	
	static final int STATE_FOUR = 4;
	
	static final int STATE_FIVE = 5;
	
	static final int STATE_SIX = 6;
	
	static final int STATE_SEVEN = 7;
	
	static final int STATE_EIGHT = 8;
	
	static final int STATE_NINE = 9;
	
	static final int STATE_TEN = 10;
	
	static final int STATE_ELEVEN = 11;
	
	static final int STATE_TWELVE = 12;
	
	static final String PICKER_MODE_KEY = "picker_mode";

	private static final String LIST_STATE_KEY = "liststate";
	
	private static final int REQUEST_ADD_MEMBER = 2;
	
	private static final int QUERY_TOKEN_MEMBERS = 42;
	
	private static final String IN_VISIBLE_GROUP_SELECTION = "in_visible_group=1";
	
	private static final String HAS_PHONE_NUMBER_SELECTION = "has_phone_number=1";
	
	private static final int CONTACTS_URI_CODE = 1001;
	
	/**
	 * The trailing numbers are the cursor column positions this order produces, so inserting a
	 * column here shifts every later index.
	 */
	final static String[] CONTACT_PROJECTION = {
		"_id",								//index: 0
		"display_name",						//1
		"display_name_alt",					//2
		"sort_key",							//3
		"sort_key_alt",						//4
		"starred",							//5
		"times_contacted",					//6
		"contact_presence",					//7
		"photo_id",							//8
		"lookup",							//9
		"phonetic_name",					//10
		"has_phone_number",					//11
		"in_visible_group",					//12
	};
	
	/**
	 * saveGroupTitle reads TITLE by position 1, so it must stay second.
	 */
	final static String[] GROUP_SUMMARY_PROJECTION = {
		ContactsContract.Groups._ID,
		ContactsContract.Groups.TITLE,
		ContactsContract.Groups.SUMMARY_COUNT
	};
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	GroupMemberAdapter adapter;
	private MemberQueryHandler queryHandler;
	private boolean needsInitialQuery;
	boolean phoneNumberOnly;
	
	ContactPhotoLoader wePhonePhotoLoader;

	ContactPhotoLoader contactsPhotoLoader;
	
	private ContactsPreferences preferences;
	
	private int displayOrder;
	private int sortOrder;
	
	String deviceType;
	
	private Button cancelButton;
	private EditText titleEditText;
	
	private HttpReceiver httpReceiver;
	ProgressDialog progressDialog;
	
	/**
	 * Filled from saved state in onRestoreInstanceState; the list view's own state saving is
	 * turned off in setupListView.
	 */
	Parcelable listState = null;
	
	final String[] lookupProjection = new String[] {
            "lookup"
	};
	
	/**
	 * Keys are contact ids as decimal strings and only the keys are ever read. Stays null until
	 * the picker returns a result or saved state restores it.
	 */
	private Bundle selectedMembers = null;
	
	/**
	 * Set once a sync request is sent; HttpReceiver ignores every broadcast while it is false and
	 * clears it after handling one.
	 */
	boolean syncPending = false;
	
	private ContactsPreferences.ChangeListener preferencesListener;
	
	static{
		URI_MATCHER.addURI("com.obderia.wecontacts", "contacts/#", CONTACTS_URI_CODE);
	}
	
	/**
	 * Tags the query with the current deviceType, so the provider answers for the store this
	 * screen is creating a group in.
	 */
	private Uri buildFilteredUri(Uri contentUri){
		return contentUri.buildUpon()
		.appendQueryParameter("address_book_index_extras", "false")
		.appendQueryParameter("query_device_type", deviceType)
		.build();
	}
	
	/**
	 * sortOrder 1 sorts by sort_key and any other value by sort_key_alt. The projection argument
	 * is not consulted.
	 */
	private String getSortColumn(String[] projection){
		if(sortOrder == 1)
			return "sort_key";
		else
			return "sort_key_alt";
	}
	
	
	/**
	 * weGroupId is used only in the "3" branch, as the explicit _id of the new row. For both
	 * branches, and for any other deviceType without writing anything, the activity ends with
	 * RESULT_OK.
	 */
	private void saveGroup(long weGroupId) {
		ContentValues values = new ContentValues();
		
		if(deviceType.equals("1")){
			// The account columns are set only when an account is found; otherwise the group is
			// inserted without them.
			Account account = AccountSelector.get(this);
			if (account != null) {
				values.put(android.provider.ContactsContract.Groups.ACCOUNT_NAME,account.name);
				values.put(android.provider.ContactsContract.Groups.ACCOUNT_TYPE,account.type);
			}
			
			values.put(android.provider.ContactsContract.Groups.TITLE, titleEditText.getText().toString());
			values.put(android.provider.ContactsContract.Groups.DELETED, 0);
			values.put(android.provider.ContactsContract.Groups.GROUP_VISIBLE, 1);
			
			Uri groupUri = this.getContentResolver().insert(
					android.provider.ContactsContract.Groups.CONTENT_URI, values);
			if(groupUri != null){
				// The new group's row id is the last path segment of the returned URI and becomes
				// data1 of each membership row.
				String groupId = groupUri.getLastPathSegment();
				if(selectedMembers !=null){
					Set<String> set = selectedMembers.keySet();
					for(String s: set){
						ContentValues values2 = new ContentValues();
						// Keys are parsed with Long.valueOf, so a non-numeric key throws
						// NumberFormatException and stops the loop part-way through.
						long id = Long.valueOf(s);
						long rawId = ContactsUtils.queryForRawContactId(this.getContentResolver(), id, ContactsContract.RawContacts.CONTENT_URI);
						values2.put(GroupMembership.RAW_CONTACT_ID, rawId);
						values2.put(ContactsContract.Data.DATA1, groupId);
						values2.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
						this.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values2);
					}
				}
			}
		} else if(deviceType.equals("3")){
			values.put("_id", weGroupId);
			values.put("title", titleEditText.getText().toString());
			values.put("deleted", 0);
			values.put("group_visible", 0);
			
			Uri groupUri = this.getContentResolver().insert(Groups.CONTENT_URI, values);
			if(groupUri != null){
				String groupId = groupUri.getLastPathSegment();
				if(selectedMembers !=null){
					Set<String> set = selectedMembers.keySet();
					for(String s: set){
						ContentValues values2 = new ContentValues();
						long id = Long.valueOf(s);
						long rawId = ContactsUtils.queryForRawContactId(this.getContentResolver(), id, com.obderia.wecontacts.providers.WePhoneContract.RawContacts.CONTENT_URI);
						values2.put("raw_contact_id", rawId);
						values2.put("data1", groupId);
						values2.put("mimetype", "vnd.android.cursor.item/group_membership");
						this.getContentResolver().insert(com.obderia.wecontacts.providers.WePhoneContract.Data.CONTENT_URI, values2);
						
						// After the new membership is added, the raw contact's group-membership
						// row whose data1 is 1 is deleted from the same table.
						String[] args = {String.valueOf(rawId), String.valueOf(1), "vnd.android.cursor.item/group_membership"};
	            		this.getContentResolver().delete(com.obderia.wecontacts.providers.WePhoneContract.Data.CONTENT_URI, "raw_contact_id = ? AND data1 = ? AND mimetype = ?", args);
					}
				}
			}
			Toast.makeText(this.getApplicationContext(), R.string.sync_groups_add_success_toast, Toast.LENGTH_SHORT).show();
		}
		
		this.setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * The adapter also receives scroll events. Focus and touch on the list hide the keyboard.
	 * Saving is disabled because onSaveInstanceState stores the list state under LIST_STATE_KEY
	 * itself.
	 */
	private void setupListView(){
		ListView lv = this.getListView();
		lv.setDividerHeight(0);
		
		adapter = new GroupMemberAdapter(this, this);
		setListAdapter(adapter);
		lv.setOnScrollListener(adapter);
		lv.setOnFocusChangeListener(this);
		lv.setOnTouchListener(this);
		lv.setSaveEnabled(false);
	}
	
	/**
	 * Only a stored value of 1 gives 1; every other preference value, including unexpected ones,
	 * maps to 2.
	 */
	final int getNameDisplayOrder() {
		return displayOrder == 1
        ? 1
        : 2;
	}
	
	private void saveGroupTitle(){
		String groupTitle = titleEditText.getText().toString();
		// Reads every existing group title for the current deviceType to check for duplicates.
		Uri groupSummaryUri = Groups.CONTENT_SUMMARY_URI.buildUpon().appendQueryParameter("query_device_type", deviceType).build();
		Cursor cursor = this.getContentResolver().query(groupSummaryUri, GROUP_SUMMARY_PROJECTION, null, null, null);
		if(cursor != null){
			boolean hasName = false;
			while(cursor.moveToNext()){
				String title = cursor.getString(1);
				// The match is exact and case-sensitive: "Work" and "work" both pass. The whole
				// cursor is scanned even after a match.
				if(title.equals(groupTitle)){
					hasName = true;
				}
			}
			cursor.close();
			
			// If the query returns null, no duplicate check is made and saving continues.
			if(hasName){
				Toast.makeText(this, R.string.we_group_contains_name_toast, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if(deviceType.equals("3")){
			String identity;
				identity = "-1/" + groupTitle;
			// Slot 0 holds the group identity and each selected member fills one further slot.
			// With two members, len is 3: array[0] is "-1/" plus the title, and array[1] and
			// array[2] come from getWeContactData.
			int len = selectedMembers != null ? selectedMembers.size() + 1 : 1;
			String[] array = new String[len];
			array[0] = identity;
			if(len > 1){
				int index = 1;
				Set<String> set = selectedMembers.keySet();
				for(String s: set){
					long id = Long.valueOf(s);
					array[index++] = ContactsUtils.getWeContactData(this.getApplicationContext(), id);
				}
			}
			
			Intent intent = new Intent(this.getApplicationContext(), SyncService.class);
			intent.putExtra("type", 2);
			intent.putExtra("cmd", "Add");
			intent.putExtra("subtype", 1);
			intent.putExtra("data", array);
			this.startService(intent);
			// The flag is set before the dialog shows. The dialog cannot be cancelled, so the
			// screen stays blocked until HttpReceiver dismisses it.
			this.syncPending = true;
			if(!progressDialog.isShowing())
				progressDialog.show();
		} else {
			// The platform path has no server id yet, so -1 is passed and ignored by that branch.
			saveGroup(-1);
		}
	}
	
	private void hideKeyboard(){
		InputMethodManager inputMethodManger = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManger.hideSoftInputFromWindow(mList.getWindowToken(), 0);
	}
	
	private Uri getContactsUri(){
		return buildFilteredUri(Contacts.CONTENT_URI);
	}
	
	/**
	 * The visibility filter is written only before the first id, and each id is added as raw text.
	 * With keys "5" and "9" and phoneNumberOnly false, the result is "in_visible_group=1 AND
	 * (_id=5 OR _id=9)". A null or empty Bundle gives "", which startMemberQuery treats as no
	 * members.
	 */
	private String buildSelection(){
		StringBuffer selection = new StringBuffer(1000);
		if(selectedMembers != null){
			Set<String> set = selectedMembers.keySet();
	    	for(String s: set){
	    		if(selection.length() > 0){
	    			selection.append(" OR ");
	    		} else {
	    			if (phoneNumberOnly)
	        			selection.append(IN_VISIBLE_GROUP_SELECTION).append(" AND ").append(HAS_PHONE_NUMBER_SELECTION);
	    			else
	    				selection.append(IN_VISIBLE_GROUP_SELECTION);
	    			selection.append(" AND").append(" (");
	    		}
	    		
	    		selection.append("_id="+s);
	    	}
	    	if(selection.length() > 0)
				selection.append(")");
		}
		
		return selection.toString();
	}
	
	/**
	 * The group count is read from the app provider. At 11 or more groups a toast is shown and the
	 * activity is finished.
	 */
	private void initWePhoneGroup(){
		deviceType = "3";
		((TextView)this.findViewById(R.id.group_options)).setText(R.string.group_we_option);
		
		int count = ContactsUtils.getCount(this, Groups.CONTENT_URI);
		if(count >= 11) {
			Toast.makeText(this, R.string.we_group_overflow_message, Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	/**
	 * Returns null when the view is not part of the list; otherwise it returns the adapter's
	 * cursor for that row.
	 */
	Cursor getCursorForView(View view) {
		 ListView l = this.getListView();
		 int position = l.getPositionForView(view);
		 if (position < 0)
			 return null;	
		 return (Cursor)l.getAdapter().getItem(position);
	}
	
	/**
	 * OK stays enabled only while the title is non-empty, so saveGroupTitle is never reached with
	 * an empty title through that button.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(s.toString().length() == 0){
			findViewById(R.id.action_ok_add).setEnabled(false);
		} else{
			findViewById(R.id.action_ok_add).setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * The URI is not used; only the confirmation dialog is shown.
	 */
	protected void doContactDelete(Uri contactUri) {
		this.showDialog(R.id.dialog_delete_contact_confirmation);
    }
	
	/**
	 * For zero the zero string is used. For count 3 the plural form for 3 is fetched and its
	 * format placeholder filled with 3.
	 */
	protected String getQuantityText(int count, int zeroResource, int pluralResourceId) {
        if (count == 0) {
            return getString(zeroResource);
        } else {
        	String format = getResources().getQuantityText(pluralResourceId, count).toString();
            return String.format(format, count);
        }
    }
	
	String[] getProjection(){
		return CONTACT_PROJECTION;
	}
	
	/**
	 * Any earlier query with the same token is cancelled first, so an older result cannot
	 * overwrite a newer selection.
	 */
	void startMemberQuery(){
		adapter.setLoading(true);
		queryHandler.cancelOperation(QUERY_TOKEN_MEMBERS);
		
		// Preferences are re-read on every query, so changes made while the screen was away take
		// effect here.
		sortOrder = preferences.getSortOrder();
	    displayOrder = preferences.getDisplayOrder();
		if(sortOrder == 1 && displayOrder == 2){
		}
		else if(sortOrder == 2){
		}
		
		String[] projection = getProjection();
		String callingPackage = getCallingPackage();
		
		Uri uri = this.getContactsUri();
		// The caller's package is passed along as requesting_package only when the activity was
		// started for a result.
		if(!TextUtils.isEmpty(callingPackage)) {
            uri = uri.buildUpon().appendQueryParameter(
                    "requesting_package", callingPackage).build();
        }
		
		String selection = buildSelection();
		if(selection.length()>0){
			queryHandler.startQuery(QUERY_TOKEN_MEMBERS, null,
					uri, projection, selection, null, getSortColumn(projection));
		} else {
			// nothing selected: the list is empty
			adapter.setLoading(false);
			adapter.changeCursor(null);
		}
	}
	
	void onNoMemberSelected(){
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// The picker's Bundle replaces the whole selection rather than merging with it.
		case REQUEST_ADD_MEMBER:
			if(resultCode == RESULT_OK){
				selectedMembers = data.getBundleExtra("member");
				startMemberQuery();
			}
			break;
		}
			
	}

	@Override
	protected void onBindComplete() {
		// When the intent supplied deviceType, the member picker button and its description are
		// hidden. Otherwise deviceType is chosen here: "1" when isConnected is false, else
		// initWePhoneGroup sets "3".
		TextView titleTextView=(TextView)this.findViewById(R.id.group_options);
		if(deviceType != null){
			if(deviceType.equals("3")){
				titleTextView.setText(R.string.group_we_option);
				
				int count = ContactsUtils.getCount(this, Groups.CONTENT_URI);
				if(count >= 11) {
					Toast.makeText(this, R.string.we_group_overflow_message, Toast.LENGTH_SHORT).show();
					this.finish();
				}
			} else if(deviceType.equals("1")){
				titleTextView.setText(R.string.group_phone_option);
			}
			
			findViewById(R.id.action_select_member).setVisibility(View.INVISIBLE);
			findViewById(R.id.add_member_description).setVisibility(View.INVISIBLE);
		} else if(!this.isConnected()){
			titleTextView.setText(R.string.group_phone_option);
			deviceType = "1";
		} else {
			this.initWePhoneGroup();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_cancel_add:
		// Both cancel buttons finish without setting a result.
		case R.id.action_cancel_delete:
			finish();
			break;
		case R.id.action_ok_add:
			saveGroupTitle();
			break;
		case R.id.action_select_member:
			Intent intent = new Intent("com.obderia.action.GROUP_ADD_MEMBER");
			// The group id is passed empty and the current selection is passed only when
			// non-empty, so the picker can start from the existing choice.
			intent.putExtra("extra_group_id", "");
			intent.putExtra("extra_device_type", deviceType);
			if(selectedMembers != null && selectedMembers.size()>0)
				intent.putExtra("member", selectedMembers);
			this.startActivityForResult(intent, REQUEST_ADD_MEMBER);
			
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new ContactsPreferences(this);
		
		wePhonePhotoLoader = new ContactPhotoLoader(this, R.drawable.ic_contact_picture, Data.CONTENT_URI);
		contactsPhotoLoader = new ContactPhotoLoader(this, R.drawable.ic_contact_picture, ContactsContract.Data.CONTENT_URI);
		
		Intent intent = this.getIntent();
		
		// If we don't have a title, want to show default title.
        String title = intent.getStringExtra("com.android.contacts.extra.TITLE_EXTRA");
        if (title != null) {
            setTitle(title);
        }
		// May be null, in which case onBindComplete picks the type later.
		deviceType = intent.getStringExtra("extra_device_type");
		// The layout must be set before setupListView and the findViewById calls that follow.
		this.setContentView(R.layout.group_create_activity);
		
		
		setupListView();
		
		queryHandler = new MemberQueryHandler(this);
		needsInitialQuery = true;
		
		cancelButton = (Button)this.findViewById(R.id.action_cancel_add);
		cancelButton.setOnClickListener(this);
		
		titleEditText = (EditText)this.findViewById(R.id.edit_title);
		titleEditText.addTextChangedListener(this);
		
		titleEditText.setFilters(new InputFilter[] {new ByteLengthFilter(30,"KSC5601")});//增加对输入字符串长度的限制，根据换算成ksc5601，最大不超过30个字节

		this.findViewById(R.id.action_ok_add).setOnClickListener(this);
		this.findViewById(R.id.action_cancel_delete).setOnClickListener(this);
		this.findViewById(R.id.action_select_member).setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);// 进度条，在上传时使用  
        progressDialog.setIndeterminate(true);  
        progressDialog.setMessage(getString(R.string.progress_message));  
        progressDialog.setCancelable(false);
        
        preferencesListener = new GroupPreferencesListener(this);
        
        //监听http返回的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("sync");
        
        httpReceiver = new HttpReceiver(this);
        // Registered here and unregistered in onDestroy, so a sync reply is still received while
        // the activity is stopped.
        this.registerReceiver(httpReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the photo loaders that onCreate started.
		wePhonePhotoLoader.stop();
		contactsPhotoLoader.stop();
		
		if(httpReceiver != null)
			this.unregisterReceiver(httpReceiver);
		
		// Dismissed so the dialog does not outlive the activity's window.
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The keyboard is hidden only when the list itself gains focus.
		if(v == this.getListView()){
			if(hasFocus)
				this.hideKeyboard();
		}
		
	}

	@Override
	protected void onListItemClick(ListView parent, View view, int position,
			long id) {
		this.hideKeyboard();
		// Clicking a member row removes that id from the selection and requeries, so the row
		// disappears. Ids of zero or less go to onNoMemberSelected instead.
		if(id > 0){
			String memberId = String.valueOf(id);
			if(selectedMembers.containsKey(memberId)){
				selectedMembers.remove(memberId);
			}
			startMemberQuery();
		} else {
			this.onNoMemberSelected();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		DeviceSelectDropdownMenu.hide();
		OptionMenu.hide();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop released the cursor, so the list is queried again on return.
		startMemberQuery();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(LIST_STATE_KEY);
		// The member Bundle saved in onSaveInstanceState is restored here.
		selectedMembers = state.getBundle("member");
	}

	@Override
	protected void onResume() {
		super.onResume();
		wePhonePhotoLoader.resume();
		contactsPhotoLoader.resume();
		
		// Reset on every resume, so buildSelection never adds the has_phone_number filter.
		phoneNumberOnly = false;
		
		if (needsInitialQuery) {
        	startMemberQuery();
        }
		// Cleared after the first resume; later returns query through onRestart instead.
		needsInitialQuery = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mList != null) {
			outState.putParcelable(LIST_STATE_KEY, mList.onSaveInstanceState());
		}
		// the picked members outlive a rotation
		outState.putBundle("member", selectedMembers);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered while the activity is started and unregistered in onStop.
		preferences.registerChangeListener(preferencesListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		preferences.unregisterChangeListener();
		// The cursor is dropped while stopped; onRestart queries again.
		adapter.changeCursor(null);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == this.getListView()){
			this.hideKeyboard();
		}
		// Returning false lets the list still handle scrolling and item clicks after the keyboard
		// is hidden.
		return false;
	}

	/**
	 * Holds an explicit reference to the activity instead of being an inner class. It acts only
	 * while syncPending is set.
	 */
	public static class HttpReceiver extends BroadcastReceiver{
		
		final GroupCreateActivity activity;
		
		public HttpReceiver(GroupCreateActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(this.activity.syncPending) {
				String action = intent.getAction();
				if(action.equals("sync")){
					boolean isSuccess = false;
					boolean success = intent.getBooleanExtra("success", false);
					// Success needs the success extra to be true and the first returned id to be
					// positive. A missing or empty array, or a first id of 0 or below, leads to
					// the failure toast.
					if(success){
						long[] weGroupIds = intent.getLongArrayExtra("return");
						if(weGroupIds != null && weGroupIds.length > 0){
							if(weGroupIds[0] > 0){
								isSuccess = true;
								this.activity.saveGroup(weGroupIds[0]);
							}
						}
					}
					
					if(!isSuccess){
						Toast.makeText(this.activity.getApplicationContext(), R.string.sync_responser_operation_fail, Toast.LENGTH_SHORT).show();
					}
				}
				
				// Runs for any broadcast received while a sync is pending, including a failure, so
				// the blocking dialog is always released.
				this.activity.progressDialog.dismiss();
				this.activity.syncPending = false;
			}
		}

	}
}
