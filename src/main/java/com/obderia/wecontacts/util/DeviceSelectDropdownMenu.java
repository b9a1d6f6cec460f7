/*
 * Keeps at most one source popup in a static field: show replaces any open popup, and hide
 * dismisses it and forgets it.
 */
package com.obderia.wecontacts.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obderia.wecontacts.R;

/**
 * Static holder for the source selector popup (desk phone, this phone, all). Item clicks go to the
 * activity, which must be an OnClickListener. The desk-phone item is offered only while connected.
 */
public class DeviceSelectDropdownMenu {

	static PopupWindow popup;

	public static void hide() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	public static boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public static void show(Activity activity, boolean connected) {
		// Dismissing first means a second call to show never leaves an older popup on screen.
		hide();
		View root = LayoutInflater.from(activity).inflate(R.layout.device_select_dropdown_menu, null);
		// The cast throws ClassCastException unless the activity implements OnClickListener. All
		// three items report to it, and it tells them apart by view id.
		OnClickListener listener = (OnClickListener) activity;
		root.findViewById(R.id.select_device_item_local).setOnClickListener(listener);
		root.findViewById(R.id.select_device_item_google_account).setOnClickListener(listener);
		View deskPhone = root.findViewById(R.id.select_device_item_email);
		deskPhone.setOnClickListener(listener);
		deskPhone.setVisibility(connected ? View.VISIBLE : View.GONE);
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Placed at the top right corner of the activity's window and sized to its content.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
	}
}
