/*
 * A custom action bar view with a swipeable title, left and right buttons, a switchable extend
 * button group and two drop-down popups: a device list under the title and an Edit/Delete/Setting
 * menu at the right. The constructor inflates the layout, wires click handlers and builds both
 * PopupWindows. refreshPopupItems and notifyDevicesChanged then rebuild popup rows in place,
 * reusing, adding or trimming child views and resizing the popup height to fit. A toggle does
 * nothing while the other popup is showing, so the two popups exclude each other. Title swipes run
 * the left and right button handlers, and stepSecondDevice cycles the selected device and reports
 * it to the title-popup listeners.
 */
package com.obderia.pad.custom;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obderia.aom.custom.SwipeView;
import com.obderia.aom.listener.OnSwipeListener;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.R;
import com.obderia.pad.dto.AOMDevice;
import com.obderia.aom.listener.OnExtendPopupClickListener;
import com.obderia.aom.listener.OnTitlePopupClickListener;
import com.obderia.aom.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Listens for clicks on the extend button and the two extend-group buttons, and for swipes and
 * taps on the title view.
 */
public class AOMActionBar extends LinearLayout implements OnClickListener, OnSwipeListener {

	/**
	 * All sizes here are in dp and go through DisplayUtil.dipToPixel each time they are used, so
	 * popup sizes follow the screen density.
	 */
	private static final float EXTEND_ITEM_HEIGHT_DP = 49.5F;

	private static final float EXTEND_PADDING_BOTTOM_DP = 5.0F;

	/**
	 * The top and bottom paddings are added once to the extend popup height, on top of one item
	 * height per menu row.
	 */
	private static final float EXTEND_PADDING_TOP_DP = 22.0F;

	private static final float EXTEND_POPUP_WIDTH_DP = 205.5F;

	/**
	 * Height of one device row, so the title popup height is this times the row count.
	 */
	private static final float TITLE_ITEM_HEIGHT_DP = 72.0F;

	private static final float TITLE_POPUP_WIDTH_DP = 359.0F;

	/**
	 * Subtracted from the right-aligned x offset of the extend popup; at zero the popup sits flush
	 * with the bar's right edge.
	 */
	private static final float ZERO_OFFSET_DP = 0.0F;

	/**
	 * Notified in registration order, with true for the left extend button and false for the right
	 * one.
	 */
	ArrayList extendPopupListeners;

	LinearLayout extendPopupContent;

	/**
	 * Told the index and name of each device chosen by stepSecondDevice.
	 */
	ArrayList titlePopupListeners;

	PopupWindow extendPopup;

	PopupWindow titlePopup;

	private boolean titlePopupEnabled;

	/**
	 * When set, this device is merged into the first row of the title popup instead of getting its
	 * own row; null gives one row per device.
	 */
	AOMDevice selectedDevice;

	ArrayList devices;

	private LayoutInflater inflater;

	private TextView displayNameView;

	private Button leftButton;

	private Button rightButton;

	private SwipeView titleView;

	private OnClickListener deviceItemClickListener;

	private LinearLayout devicePopupContent;

	private OnClickListener extendItemClickListener;

	private ImageButton extendButton;

	private LinearLayout extendGroup;

	private LinearLayout normalGroup;

	private View leftButtonWrapper;

	private OnClickListener leftButtonClickListener;

	private Button extendLeftButton;

	private Button extendRightButton;

	/**
	 * Index into devices of the selected device, kept in 1..size-1 by stepSecondDevice; it starts
	 * at 0 before any step.
	 */
	int offset;

	private int initialOffset;

	private OnClickListener rightButtonClickListener;

	public AOMActionBar(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		this.extendItemClickListener = new AOMActionPopupListener(this);
		this.deviceItemClickListener = new AOMTitlePopupListener(this);
		this.leftButtonClickListener = new LeftButtonClickListener(this);
		this.rightButtonClickListener = new RightButtonClickListener(this);

		this.initialOffset = 0;
		this.offset = this.initialOffset;

		this.inflater.inflate(R.layout.view_action_bar, this, true);

		this.leftButton = ((Button) findViewById(R.id.left_button));
		this.leftButton.setOnClickListener(this.leftButtonClickListener);

		this.rightButton = ((Button) findViewById(R.id.right_button));
		this.rightButton.setOnClickListener(this.rightButtonClickListener);

		this.titleView = ((SwipeView) findViewById(R.id.title));
		this.titleView.setOnSwipeListener(this);

		this.extendButton = ((ImageButton) findViewById(R.id.ab_extend_button));
		this.extendButton.setOnClickListener(this);

		this.leftButtonWrapper = findViewById(R.id.ab_extend_left_wrapper);

		this.extendLeftButton = ((Button) findViewById(R.id.ab_extend_left_button));
		this.extendLeftButton.setOnClickListener(this);

		this.extendRightButton = ((Button) findViewById(R.id.ab_extend_right_button));
		this.extendRightButton.setOnClickListener(this);

		this.displayNameView = ((TextView) findViewById(R.id.ab_display_name));

		this.extendGroup = ((LinearLayout) findViewById(R.id.ab_extend_group));
		this.normalGroup = ((LinearLayout) findViewById(R.id.ab_normal_group));

		this.titlePopupListeners = new ArrayList();
		this.extendPopupListeners = new ArrayList();
		this.devices = new ArrayList();

		// Sized for a single row here; notifyDevicesChanged later sets the real height from the
		// device count.
		this.devicePopupContent = ((LinearLayout) this.inflater.inflate(R.layout.view_title_popup, null));
		float f1 = DisplayUtil.dipToPixel(getContext(), TITLE_POPUP_WIDTH_DP);
		float f2 = DisplayUtil.dipToPixel(getContext(), TITLE_ITEM_HEIGHT_DP);
		this.titlePopup = new PopupWindow(this.devicePopupContent, (int) f1, (int) f2);
		this.titlePopup.setAnimationStyle(R.style.PopupFade);

		this.extendPopupContent = ((LinearLayout) this.inflater.inflate(R.layout.view_extend_popup_menu, null));
		float f3 = DisplayUtil.dipToPixel(getContext(), EXTEND_POPUP_WIDTH_DP);
		float f4 = DisplayUtil.dipToPixel(getContext(), EXTEND_ITEM_HEIGHT_DP);
		float f5 = DisplayUtil.dipToPixel(getContext(), EXTEND_PADDING_TOP_DP);
		float f6 = DisplayUtil.dipToPixel(getContext(), EXTEND_PADDING_BOTTOM_DP);
		// Starts with room for one item plus padding; the refreshPopupItems call at the end of the
		// constructor sets the height for the real item count.
		this.extendPopup = new PopupWindow(this.extendPopupContent, (int) f3, (int) (f4 + f5 + f6));
		this.extendPopup.setAnimationStyle(R.style.PopupFade);

		/* set display name */
		String displayNameText = PreferencesManager.getPrefValue("display_name");
		// A null or empty preference leaves the text that the layout provides.
		if (!TextUtils.isEmpty(displayNameText)) {
			this.displayNameView.setText(displayNameText);
		}
		refreshPopupItems();
	}

	/**
	 * Rebuilds the extend menu in place: sizes the popup for the item list, inflates missing rows,
	 * sets each label, then drops surplus rows, so repeated calls reuse views rather than piling
	 * them up.
	 */
	private void refreshPopupItems() {
		if (this.extendPopupContent == null) {
			return;
		}
		Resources localResources = getResources();
		String str1 = localResources.getString(R.string.edit);
		String str2 = localResources.getString(R.string.delete);
		String str3 = localResources.getString(R.string.setting);
		ArrayList localArrayList = new ArrayList();
		// Type 0 adds Edit and Delete before Setting. Any other type gets only Setting, so the
		// menu always has at least one item.
		if (EnvironmentCheck.isDeskPhoneType() == 0) {
			localArrayList.add(str1);
			localArrayList.add(str2);
		}
		localArrayList.add(str3);

		float f1 = DisplayUtil.dipToPixel(getContext(), EXTEND_ITEM_HEIGHT_DP);
		float f2 = DisplayUtil.dipToPixel(getContext(), EXTEND_PADDING_TOP_DP);
		float f3 = DisplayUtil.dipToPixel(getContext(), EXTEND_PADDING_BOTTOM_DP);
		int itemCount = localArrayList.size();
		// For example, three items give 3 × 49.5 + 22 + 5 = 175.5 dp and a single Setting item
		// gives 76.5 dp, each converted to pixels.
		this.extendPopup.setHeight((int) (f1 * itemCount + f2 + f3));

		// New rows get the click listener only when inflated; reused rows keep the one they
		// already have.
		for (int i = this.extendPopupContent.getChildCount(); i < localArrayList.size(); i++) {
			this.inflater.inflate(R.layout.view_extend_popup_item, this.extendPopupContent, true);
			this.extendPopupContent.getChildAt(i).setOnClickListener(this.extendItemClickListener);
		}
		for (int j = 0; j < localArrayList.size(); j++) {
			((TextView) this.extendPopupContent.getChildAt(j).findViewById(R.id.item_title)).setText((String) localArrayList.get(j));

			// Only the last row hides its divider, so no border shows under the bottom item.
			this.extendPopupContent.getChildAt(j).findViewById(R.id.item_border)
					.setVisibility(j == localArrayList.size() - 1 ? View.GONE : View.VISIBLE);
		}
		// Each pass removes the current last child; with 5 rows and 3 items it removes index 4,
		// then index 3, then stops at 3 rows.
		for (int k = this.extendPopupContent.getChildCount() - localArrayList.size(); k > 0; k = this.extendPopupContent
				.getChildCount()
				- localArrayList.size()) {
			this.extendPopupContent.removeViewAt(k - 1 + localArrayList.size());
		}
		// A showing popup is dismissed and shown again so the new height and rows take effect,
		// this time anchored to the extend button.
		if (this.extendPopup.isShowing()) {
			this.extendPopup.dismiss();
			this.extendPopup.showAsDropDown(this.extendButton);
		}
	}

	private void toggleTitlePopup() {
		if (this.extendPopup.isShowing())
			return;
		if (this.titlePopup.isShowing()) {
			this.titlePopup.dismiss();
		} else {
			float f = DisplayUtil.dipToPixel(getContext(), TITLE_POPUP_WIDTH_DP);
			int i = getWidth();
			// Centres the popup under the bar: a bar 800 px wide with a popup of 700 px gives an x
			// offset of 400 - 350 = 50.
			this.titlePopup.showAsDropDown(this, (int) (i / 2 - f / 2.0F), 0);
		}
	}

	private void toggleExtendPopup() {
		if (this.titlePopup.isShowing())
			return;
		if (this.extendPopup.isShowing()) {
			this.extendPopup.dismiss();
		} else {
			int i = getWidth();
			// Right-aligns the popup: with a bar 800 px wide and a popup 300 px wide the x offset
			// is 500.
			this.extendPopup.showAsDropDown(this,
					(int) (i - this.extendPopup.getWidth() - DisplayUtil.dipToPixel(getContext(), ZERO_OFFSET_DP)), 0);
		}
	}

	public void dismissExtendPopup() {
		if ((this.extendPopup != null) && (this.extendPopup.isShowing()))
			this.extendPopup.dismiss();
	}

	public void dismissTitlePopup() {
		if ((this.titlePopup != null) && (this.titlePopup.isShowing()))
			this.titlePopup.dismiss();
	}

	/**
	 * Returns null rather than an empty string when the title has no text.
	 */
	public String getTitleText() {
		return TextUtils.isEmpty(this.titleView.getText()) ? null : this.titleView.getText().toString();
	}

	public boolean isExtendPopupShowing() {
		return this.extendPopup.isShowing();
	}

	public boolean isTitlePopupEnable() {
		return this.titlePopupEnabled;
	}

	public boolean isTitlePopupShowing() {
		return this.titlePopup.isShowing();
	}

	/**
	 * Rebuilds the title popup rows from devices, one row per device, except that a selected
	 * device shares the first row as "first & selected".
	 */
	public void notifyDevicesChanged() {
		if ((this.devicePopupContent == null) || (this.devices == null))
			return;

		float f = DisplayUtil.dipToPixel(getContext(), TITLE_ITEM_HEIGHT_DP);
		int i = this.devices.size();
		int j;
		if (this.selectedDevice != null) {
			j = this.devices.indexOf(this.selectedDevice);
			// The selected device takes no row of its own, so the row count drops by one.
			i--;
		} else
			j = -1;

		this.titlePopup.setHeight((int) (i * f));

		// Rows are reused across calls; only missing rows are inflated and given the device click
		// listener.
		for (int k = this.devicePopupContent.getChildCount(); k < i; k++) {
			this.inflater.inflate(R.layout.view_title_popup_item,
					this.devicePopupContent, true);
			this.devicePopupContent.getChildAt(k).setOnClickListener(this.deviceItemClickListener);
		}
		int l = 0;
		int i1 = 0;
		while (i1 < this.devices.size()) {
			// stepSecondDevice only selects indexes from 1 up, so row 0 already holds device 0's
			// name here. With devices A, B, C and C selected, the rows become "A & C" and "B" and
			// the height is 2 × 72 dp.
			if (j == i1) {
				TextView localTextView = (TextView) this.devicePopupContent.getChildAt(0).findViewById(
						R.id.device_item_title);
				AOMDevice localAOMDevice = (AOMDevice) this.devices.get(i1);
				CharSequence localCharSequence = localTextView.getText();
				localCharSequence = localCharSequence + " & " + localAOMDevice.getName();
				localTextView.setText(localCharSequence);
			} else {
				((TextView) this.devicePopupContent.getChildAt(l).findViewById(R.id.device_item_title))
						.setText(((AOMDevice) this.devices.get(i1)).getName());
				this.devicePopupContent.getChildAt(l).findViewById(R.id.device_item_border).setVisibility(View.VISIBLE);
				l++;
			}
			i1++;
		}
		// Removes the last child until exactly i rows remain, dropping rows left over from a
		// longer earlier list.
		for (int i2 = this.devicePopupContent.getChildCount() - i; i2 > 0; i2 = this.devicePopupContent
				.getChildCount()
				- i) {
			this.devicePopupContent.removeViewAt(i2 - 1 + i);
		}
		if (this.titlePopup.isShowing()) {
			this.titlePopup.dismiss();
			// A showing popup is reopened to apply the new height, anchored to the title view.
			this.titlePopup.showAsDropDown(this.titleView);
		}
		// Every filled row had its border made visible above, so only the final row's divider is
		// hidden here.
		if (this.devicePopupContent.getChildCount() > 0)
			this.devicePopupContent
					.getChildAt(this.devicePopupContent.getChildCount() - 1)
					.findViewById(R.id.device_item_border).setVisibility(View.GONE);
	}

	public void onClick(View paramView) {
		// Clicks on the left and right extend buttons are broadcast to every extend-popup listener
		// instead of being handled here.
		switch (paramView.getId()) {
		case R.id.ab_extend_button:
			toggleExtendPopup();
			break;
		case R.id.ab_extend_left_button:
			Iterator localIterator2 = this.extendPopupListeners.iterator();
			while (localIterator2.hasNext())
				((OnExtendPopupClickListener) localIterator2.next()).onExtendPopupButtonClick(true);
			break;
		case R.id.ab_extend_right_button:
			Iterator localIterator1 = this.extendPopupListeners.iterator();
			while (localIterator1.hasNext())
				((OnExtendPopupClickListener) localIterator1.next()).onExtendPopupButtonClick(false);
			break;
		}
	}

	public void onClick(SwipeView paramSwipeView) {
		switch (paramSwipeView.getId()) {
		case R.id.title:
			// Taps on the title open or close the device popup only after
			// setTitlePopupEnable(true).
			if (this.titlePopupEnabled)
				toggleTitlePopup();
			break;
		}
	}

	public void onSwipe(OnSwipeListener.SwipeDirection paramSwipeDirection) {
		switch (paramSwipeDirection) {
		case Right:
			// Swipes reuse the button handlers but pass null as the view, so those handlers must
			// not depend on the view argument.
			this.rightButtonClickListener.onClick(null);
			break;
		case Left:
			this.leftButtonClickListener.onClick(null);
			break;
		}
	}

	public void removeOnExtendPopupClickListener(OnExtendPopupClickListener paramOnExtendPopupClickListener) {
		this.extendPopupListeners.remove(paramOnExtendPopupClickListener);
	}

	public void removeOnTitlePopupClickListener(OnTitlePopupClickListener paramOnTitlePopupClickListener) {
		this.titlePopupListeners.remove(paramOnTitlePopupClickListener);
	}

	/**
	 * Keeps the caller's list itself and clears the selection but does not rebuild the popup; call
	 * notifyDevicesChanged to show the change.
	 */
	public void setDevices(ArrayList paramArrayList) {
		this.devices = paramArrayList;
		this.selectedDevice = null;
	}

	public void setDisplayName(String paramString) {
		this.displayNameView.setText(paramString);
	}

	public void setExtendButton(boolean paramBoolean) {
		if (paramBoolean) {
			this.extendGroup.setVisibility(View.VISIBLE);
			this.normalGroup.setVisibility(View.GONE);
		} else {
			this.extendGroup.setVisibility(View.GONE);
			this.normalGroup.setVisibility(View.VISIBLE);
		}
	}

	public void setExtendLeftButtonTitle(String paramString) {
		this.extendLeftButton.setText(paramString);
	}

	public void setExtendLeftButtonVisible(boolean paramBoolean) {
		this.leftButtonWrapper.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
		this.extendLeftButton.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
	}

	public void setExtendRightButtonTitle(String paramString) {
		this.extendRightButton.setText(paramString);
	}

	public void setOnExtendPopupClickListener(OnExtendPopupClickListener paramOnExtendPopupClickListener) {
		// Removing before adding avoids duplicates, so a listener registered twice is notified
		// once and moves to the end of the order.
		this.extendPopupListeners.remove(paramOnExtendPopupClickListener);
		this.extendPopupListeners.add(paramOnExtendPopupClickListener);
	}

	public void setOnTitlePopupClickListener(OnTitlePopupClickListener paramOnTitlePopupClickListener) {
		this.titlePopupListeners.remove(paramOnTitlePopupClickListener);
		this.titlePopupListeners.add(paramOnTitlePopupClickListener);
	}

	public void setTitlePopupEnable(boolean paramBoolean) {
		this.titlePopupEnabled = paramBoolean;
	}

	public void setTitleText(String paramString) {
		this.titleView.setText(paramString);
	}

	public void updatePopupMenu() {
		refreshPopupItems();
	}

	/** Moves the second device by step among the devices after the first and tells the listeners. */
	void stepSecondDevice(int step) {
		// With fewer than two devices there is no device to step to, so nothing changes and no
		// listener is called.
		int n = this.devices.size() - 1;
		if (n < 1)
			return;
		// Wraps offset within 1..n and adds n because Java's % can be negative. With n = 3: from 3
		// a step of +1 gives 1, from 1 a step of -1 gives 3, and the initial 0 with +1 gives 1.
		this.offset = ((this.offset - 1 + step) % n + n) % n + 1;
		this.selectedDevice = (AOMDevice) this.devices.get(this.offset);
		// The popup is rebuilt before the listeners run, so it already shows the merged first row
		// when they are told.
		notifyDevicesChanged();
		Iterator iterator = this.titlePopupListeners.iterator();
		while (iterator.hasNext())
			((OnTitlePopupClickListener) iterator.next()).onTitlePopupClick(this.selectedDevice.getIndex(),
					this.selectedDevice.getName());
	}
}
