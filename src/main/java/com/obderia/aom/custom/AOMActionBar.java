/*
 * Builds the AOM title bar and its two popups, then routes taps to the registered listeners. The
 * constructor inflates the bar and fills the extend popup once, while notifyDevicesChanged
 * rebuilds the device popup from the list given to setDevices. The prev/next buttons and swipes on
 * the title all go through onSwipe, and both the swipe and the title popup are gated by
 * setTitlePopupEnable. Only one popup is shown at a time: either one is refused while the other is
 * showing.
 */
package com.obderia.aom.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obderia.aom.dto.AOMDevice;
import com.obderia.aom.listener.OnExtendPopupClickListener;
import com.obderia.aom.listener.OnSwipeListener;
import com.obderia.aom.listener.OnTitlePopupClickListener;
import com.obderia.common.EnvironmentCheck;
import com.obderia.wecontacts.R;

import java.util.ArrayList;

/**
 * The phone AOM screen's title bar: previous/next device buttons around the device title (a
 * SwipeView: a tap opens the device popup, a swipe changes device), the extend button with its
 * Edit/Delete/Setting/Cancel popup, and the cancel/confirm buttons shown while editing.
 */
public class AOMActionBar extends LinearLayout implements OnClickListener, OnSwipeListener {

	ViewGroup extendPopupLayout;
	PopupWindow extendPopup;
	/**
	 * Listeners for the confirm/cancel buttons; each is called in the order it was registered.
	 */
	ArrayList extendPopupListeners = new ArrayList();

	private final ArrayList titlePopupListeners = new ArrayList();
	private final LayoutInflater inflater;
	private final LinearLayout titlePopupLayout;
	private final PopupWindow titlePopup;
	private final SwipeView titleView;
	private final View extendButton;
	private final View extendWrapper;
	private final View confirmWrapper;
	private OnSwipeListener swipeListener;
	/**
	 * Set by setDevices; read only when notifyDevicesChanged rebuilds the device popup.
	 */
	private ArrayList devices = new ArrayList();
	/**
	 * false until setTitlePopupEnable(true); while false, title taps, swipes and the prev/next
	 * buttons do nothing.
	 */
	private boolean titlePopupEnabled;

	public AOMActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_aom_action_bar, this, true);

		titleView = (SwipeView) findViewById(R.id.aom_action_bar_title_btn);
		titleView.setOnSwipeListener(this);
		findViewById(R.id.aom_action_bar_prev_btn).setOnClickListener(this);
		findViewById(R.id.aom_action_bar_next_btn).setOnClickListener(this);
		extendButton = findViewById(R.id.aom_action_bar_extend_btn);
		extendButton.setOnClickListener(this);
		findViewById(R.id.aom_action_bar_extend_left_btn).setOnClickListener(this);
		findViewById(R.id.aom_action_bar_extend_right_btn).setOnClickListener(this);
		extendWrapper = findViewById(R.id.aom_action_bar_extend_wrapper);
		confirmWrapper = findViewById(R.id.aom_action_bar_confirm_wrapper);

		titlePopupLayout = new LinearLayout(context);
		titlePopupLayout.setOrientation(VERTICAL);
		titlePopup = new PopupWindow(titlePopupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout extendLayout = new LinearLayout(context);
		extendLayout.setOrientation(VERTICAL);
		extendPopupLayout = extendLayout;
		extendPopup = new PopupWindow(extendLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ArrayList items = new ArrayList();
		// When isDeskPhoneType() is 0 the popup lists Edit, Delete, Setting and Cancel; otherwise
		// it lists Setting alone.
		if (EnvironmentCheck.isDeskPhoneType() == 0) {
			items.add(R.string.edit);
			items.add(R.string.delete);
		}
		items.add(R.string.setting);
		if (EnvironmentCheck.isDeskPhoneType() == 0) {
			items.add(R.string.cancel);
		}
		OnClickListener itemListener = new ExtendPopupClickListener(this);
		// All items share one listener; the last item's divider is hidden so the list ends without
		// a trailing line.
		for (int i = 0; i < items.size(); i++) {
			View item = addPopupItem(extendLayout, R.layout.view_aom_extend_popup_item,
					R.id.aom_action_bar_extend_popup_text, R.id.aom_action_bar_extend_popup_divider,
					getResources().getString((Integer) items.get(i)), i == items.size() - 1);
			item.setOnClickListener(itemListener);
		}
	}

	private View addPopupItem(ViewGroup parent, int layout, int textId, int dividerId, String text, boolean last) {
		View item = inflater.inflate(layout, parent, false);
		((TextView) item.findViewById(textId)).setText(text);
		item.findViewById(dividerId).setVisibility(last ? View.GONE : View.VISIBLE);
		parent.addView(item);
		return item;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.aom_action_bar_prev_btn) {
			// Prev maps to a right swipe and next to a left one, so buttons and gestures share one
			// path and the same enable check.
			onSwipe(SwipeDirection.Right);
		} else if (id == R.id.aom_action_bar_next_btn) {
			onSwipe(SwipeDirection.Left);
		} else if (id == R.id.aom_action_bar_extend_btn) {
			// A second tap closes the popup; it is not opened while the device popup is showing.
			if (extendPopup.isShowing()) {
				extendPopup.dismiss();
			} else if (!titlePopup.isShowing()) {
				extendPopup.showAsDropDown(extendButton);
			}
		} else if (id == R.id.aom_action_bar_extend_left_btn || id == R.id.aom_action_bar_extend_right_btn) {
			// The left button is cancel and the right is confirm; every registered listener gets
			// the flag.
			boolean isCancel = id == R.id.aom_action_bar_extend_left_btn;
			for (OnExtendPopupClickListener listener : (ArrayList<OnExtendPopupClickListener>) extendPopupListeners) {
				listener.onExtendPopupButtonClick(isCancel);
			}
		}
	}

	/** A tap on the title opens or closes the device popup. */
	public void onClick(SwipeView view) {
		if (!titlePopupEnabled) {
			return;
		}
		if (titlePopup.isShowing()) {
			titlePopup.dismiss();
		} else if (!extendPopup.isShowing()) {
			titlePopup.showAsDropDown(titleView);
		}
	}

	public void onSwipe(SwipeDirection direction) {
		// Without the enable flag or a listener the move is dropped silently.
		if (titlePopupEnabled && swipeListener != null) {
			swipeListener.onSwipe(direction);
		}
	}

	public boolean isTitlePopupShowing() {
		return titlePopup.isShowing();
	}

	public void dismissTitlePopup() {
		titlePopup.dismiss();
	}

	public boolean isExtendPopupShowing() {
		return extendPopup.isShowing();
	}

	public void dismissExtendPopup() {
		extendPopup.dismiss();
	}

	public void setTitlePopupEnable(boolean enable) {
		titlePopupEnabled = enable;
	}

	public void setExtendPopupEnable(boolean enable) {
		// Only the button is disabled; a popup that is already showing stays open.
		extendButton.setEnabled(enable);
	}

	public void setOnTitlePopupClickListener(OnTitlePopupClickListener listener) {
		// Removing first keeps a listener from being registered twice; re-adding moves it to the
		// end of the call order.
		titlePopupListeners.remove(listener);
		titlePopupListeners.add(listener);
	}

	public void setOnExtendPopupClickListener(OnExtendPopupClickListener listener) {
		extendPopupListeners.remove(listener);
		extendPopupListeners.add(listener);
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		swipeListener = listener;
	}

	public void setTitleText(AOMDevice device) {
		// A null device clears the title.
		titleView.setText(device == null ? null : device.getName());
	}

	/** true: the extend button; false: the cancel/confirm buttons of Edit and Delete. */
	public void setExtendButton(boolean show) {
		extendWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
		confirmWrapper.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public void setDevices(ArrayList devices) {
		// The list is kept by reference; changes to it reach the popup only after
		// notifyDevicesChanged.
		this.devices = devices;
	}

	/** One popup entry per device; a tap passes its position and name to the listeners. */
	public void notifyDevicesChanged() {
		// Old entries are dropped first, so calling this twice does not duplicate devices.
		titlePopupLayout.removeAllViews();
		for (int i = 0; i < devices.size(); i++) {
			// index and name are captured when the popup is built, so a later change to the list
			// reaches listeners only after a rebuild.
			final int index = i;
			final String name = ((AOMDevice) devices.get(i)).getName();
			View item = addPopupItem(titlePopupLayout, R.layout.view_aom_title_popup_item,
					R.id.aom_action_bar_title_popup_text, R.id.aom_action_bar_title_popup_divider,
					name, i == devices.size() - 1);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					titlePopup.dismiss();
					for (OnTitlePopupClickListener listener : (ArrayList<OnTitlePopupClickListener>) titlePopupListeners) {
						listener.onTitlePopupClick(index, name);
					}
				}
			});
		}
	}
}
