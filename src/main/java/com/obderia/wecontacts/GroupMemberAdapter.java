/*
 * Shows the members chosen for a new group, one row each with a name and a photo, over a cursor
 * that MemberQueryHandler supplies later. It reads the name display order, the device type and
 * both photo loaders from the owning GroupCreateActivity. As the list's scroll listener, it also
 * pauses photo loading during flings.
 */
package com.obderia.wecontacts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The members picked for the new group (rows in GroupCreateActivity.CONTACT_PROJECTION order);
 * a tap on one removes it.
 */
class GroupMemberAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

	final GroupCreateActivity activity;
	/**
	 * True from construction until MemberQueryHandler delivers the cursor.
	 */
	private boolean loading = true;

	GroupMemberAdapter(GroupCreateActivity activity, Context context) {
		// Starts with no cursor and no auto-requery, so data arrives only through the handler's
		// changeCursor.
		super(context, null, false);
		this.activity = activity;
	}

	void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public boolean isEmpty() {
		// No empty view while the query runs.
		return !loading && super.isEmpty();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.group_member_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Display order 1 reads column 1 and any other order reads column 2, and a null in the
		// chosen column falls back to column 1.
		int nameColumn = activity.getNameDisplayOrder() == 1 ? 1 : 2;
		String name = cursor.getString(nameColumn);
		if (name == null) {
			name = cursor.getString(1);
		}
		((TextView) view.findViewById(R.id.name)).setText(name);
		// Rows of type "3" take photos through the desk-phone loader, and every other type through
		// the contacts loader.
		ContactPhotoLoader loader = "3".equals(activity.deviceType) ? activity.wePhonePhotoLoader
				: activity.contactsPhotoLoader;
		// Column 8 of the row is the id handed to the loader.
		loader.loadPhoto((ImageView) view.findViewById(R.id.contact_photo), cursor.getLong(8));
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both loaders pause on a fling and resume on idle or touch scrolling, so rows flung past
		// start no loads.
		if (scrollState == SCROLL_STATE_FLING) {
			activity.wePhonePhotoLoader.pause();
			activity.contactsPhotoLoader.pause();
		} else {
			activity.wePhonePhotoLoader.resume();
			activity.contactsPhotoLoader.resume();
		}
	}
}
