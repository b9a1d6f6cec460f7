/*
 * Rebuilds its rows on each show from PresenceManager's presence list, and hands the clicked row's
 * PresenceInfo to the listener.
 */
package com.obderia.idle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obderia.idle.dto.PresenceInfo;
import com.obderia.idle.dto.PresenceManager;
import com.obderia.idle.interfaces.OnPresenceClickListener;
import com.obderia.wecontacts.R;

import java.util.ArrayList;

/**
 * Drops down from the status icon with one row per presence; a click reports the presence.
 */
class PresencePopup extends PopupWindow implements View.OnClickListener {
	private final MainActivity activity;
	private final View anchor;
	private final LinearLayout container;
	private OnPresenceClickListener listener;

	PresencePopup(MainActivity activity, View anchor) {
		// The last argument true makes the popup focusable, so it takes focus and key events while
		// shown; its size wraps the inflated presence_popup layout.
		super(LayoutInflater.from(activity).inflate(R.layout.presence_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.anchor = anchor;
		container = (LinearLayout) getContentView().findViewById(R.id.idle_presence_popup_list);
	}

	void setOnPresenceClickListener(OnPresenceClickListener listener) {
		this.listener = listener;
	}

	void show() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Emptied first, so repeated shows do not stack rows from earlier lists.
		container.removeAllViews();
		ArrayList list = PresenceManager.getInstance(activity).getPresenceInfoList();
		for (int i = 0; i < list.size(); i++) {
			PresenceInfo info = (PresenceInfo) list.get(i);
			View row = inflater.inflate(R.layout.presence_popup_item, container, false);
			((ImageView) row.findViewById(R.id.idle_presence_popup_icon)).setImageResource(info.getSmallIconResID());
			((TextView) row.findViewById(R.id.idle_presence_popup_text)).setText(info.getPresenceName());
			// The tag carries the PresenceInfo, which onClick reads back instead of relying on the
			// row's position.
			row.setTag(info);
			row.setOnClickListener(this);
			container.addView(row);
		}
		// Anchored below the view given at construction.
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click on a row does nothing.
		if (listener != null)
			listener.onPresenceClick((PresenceInfo) v.getTag());
	}
}
