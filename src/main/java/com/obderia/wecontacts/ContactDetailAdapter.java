/*
 * setSections flattens the section lists into one row list and refreshes. getView binds an item's
 * label, data and line limit, and tags the row view with the item. onClick reads that tag to
 * decide what to do.
 */
package com.obderia.wecontacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The contact screen's rows: the items of each non-empty section in turn. A tap on a number calls
 * it, a tap on an e-mail address writes to it.
 */
class ContactDetailAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private final ViewContactActivity activity;
	private final ArrayList<ContactDataItem> rows = new ArrayList<ContactDataItem>();

	/**
	 * Each element of sections must be an ArrayList of ContactDataItem for the casts in
	 * setSections and getView to hold.
	 */
	ContactDetailAdapter(Context context, ViewContactActivity activity, ArrayList sections) {
		this.context = context;
		this.activity = activity;
		setSections(sections, true);
	}

	void setSections(ArrayList sections, boolean showSeparators) {
		// Replaces all rows, in section order; empty sections add nothing.
		rows.clear();
		for (Object section : sections) {
			rows.addAll((ArrayList<ContactDataItem>) section);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		// Ids are data row ids, so each id stays with its item when the rows are rebuilt.
		return rows.get(position).dataId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.contact_detail_item, parent, false);
			// The listener is set once, when a view is inflated; recycled views keep it and only
			// their tag changes.
			view.setOnClickListener(this);
		}
		ContactDataItem item = rows.get(position);
		((TextView) view.findViewById(R.id.label)).setText(item.label);
		TextView data = (TextView) view.findViewById(R.id.data);
		data.setText(item.data);
		data.setMaxLines(item.maxLines);
		// The tag is the only way onClick finds the row's item, so it is set again on every bind.
		view.setTag(item);
		return view;
	}

	public void onClick(View v) {
		ContactDataItem item = (ContactDataItem) v.getTag();
		if (Phone.CONTENT_ITEM_TYPE.equals(item.mimetype)) {
			// Rows of any other mimetype do nothing when tapped.
			ContactsUtils.initiateCall(activity, item.data, true, -1);
		} else if (Email.CONTENT_ITEM_TYPE.equals(item.mimetype)) {
			activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", item.data, null)));
		}
	}
}
