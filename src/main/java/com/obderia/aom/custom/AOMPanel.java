/*
 * Shows one page of key buttons for an add-on module device as a grid, and turns taps, long
 * presses and confirmations into detail-view launches or control messages. setTable builds the
 * grid. setDataSet, setPanelIndex, setDevice, setParentHandler and setAOMState supply the key
 * list, this panel's page, the device, the outgoing handler and the mode. notifyDataSetChanged
 * paints this page's slice of the list onto the buttons. Requests leave through the parent
 * handler, and replies return through onReceivedControlPacket, which acts on the data set recorded
 * in selectedIndex.
 */
package com.obderia.aom.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.obderia.aom.AOMActivity;
import com.obderia.aom.DetailViewActivity;
import com.obderia.wecontacts.R;
import com.obderia.aom.define.AOMButtonType;
import com.obderia.aom.define.AOMState;
import com.obderia.aom.dto.AOMDataSet;
import com.obderia.aom.dto.AOMDevice;
import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.AOMDataManager;
import com.obderia.aom.util.CustomDialog;
import com.obderia.common.BNSLog;
import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAomButtonClick;
import com.obderia.netservice.dto.control.CtrlAomButtonClickResult;
import com.obderia.netservice.dto.control.CtrlAomButtonDelete;
import com.obderia.netservice.dto.control.CtrlAomButtonSetResult;
import com.obderia.netservice.dto.xml.Type;
import com.obderia.pad.custom.AOMButton;

import java.util.ArrayList;
import java.util.Iterator;

public class AOMPanel extends LinearLayout implements OnClickListener,
		OnLongClickListener, OnItemClickListener, OnButtonClickListener {

	private AOMDataManager dataManager;
	private AOMDevice device;
	private AOMState state;
	private AOMButton selectedButton;
	private CustomDialog listDialog;
	private CustomDialog deleteDialog;

	/**
	 * Type entries from the data manager, searched by code to label data sets that have no name.
	 */
	private ArrayList buttonTypes;
	/**
	 * Inner layouts, one per value of cols passed to setTable; buttons are spread across them by
	 * column.
	 */
	private ArrayList layouts;
	private ArrayList buttons;

	private Handler parentHandler;
	/**
	 * Key data sets of the whole device; this panel shows only the slice starting at
	 * getStartIndex, one per button.
	 */
	private ArrayList dataSets;
	private int panelIndex;
	/**
	 * Position in dataSets of the key last acted on; set by onRightButtonClick and excuteQuery and
	 * read when the AomButtonSet reply arrives.
	 */
	private int selectedIndex;

	public AOMPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AOMPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Grows or shrinks layouts to exactly cols entries; rows is not used. New layouts share the
	 * height equally through weight 1, and removed ones are emptied and detached from this panel
	 * first.
	 */
	private void resizeLayouts(int rows, int cols) {
		int i;
		int n = layouts.size();
		int count = cols - n;
		LinearLayout layout;

		if (count > 0) {
			for (i = 0; i < count; i++) {
				layout = new LinearLayout(getContext());
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setBaselineAligned(false);
				layouts.add(layout);
			}
		} else if (count < 0) {
			count = Math.abs(count);
			for (i = 0; i < count; i++) {
				layout = (LinearLayout) layouts.get(layouts.size() - 1);
				layout.removeAllViews();
				removeView(layout);
				layouts.remove(layouts.size() - 1);
			}
		}
	}

	/**
	 * Builds the reusable dialogs once. The long-press menu gets the function edit entry only when
	 * the desk phone type is not 1, and both dialogs report back to this panel.
	 */
	private void init() {
		dataManager = AOMDataManager.getInstance();
		buttonTypes = dataManager.getAOMTypeList();
		layouts = new ArrayList();
		buttons = new ArrayList();

		listDialog = new CustomDialog(getContext());
		listDialog.setButtonVisible(false);
		listDialog.setListVisible(true);
		ArrayList list = new ArrayList();
		list.add(getContext().getString(R.string.menu_button_edit));

		if (EnvironmentCheck.isDeskPhoneType() != 1) {
			list.add(getContext().getString(R.string.menu_button_function_edit));
		}
		listDialog.setListArray(list);
		listDialog.setOnItemClickListener(this);

		deleteDialog = new CustomDialog(getContext());
		deleteDialog.setTitleText(R.string.aom_delete);
		deleteDialog.setTitleIcon(CustomDialog.TitleIcon.Delete);
		deleteDialog.setTitleIconVisible(true);
		deleteDialog.setMessageText(R.string.aom_delete_confirm);
		deleteDialog.setLeftButtonText(R.string.common_dialog_cancel);
		deleteDialog.setRightButtonText(R.string.common_dialog_delete);
		deleteDialog.setCancelable(true);
		deleteDialog.setOnButtonClickListener(this);
	}

	/**
	 * Keeps exactly rows*cols buttons, either adding new ones wired to this panel's click and
	 * long-click handlers or dropping from the end; e.g. going from 3x4 to 2x4 removes the last
	 * four.
	 */
	private void resizeButtons(int rows, int cols) {
		int i, n;
		n = buttons.size();
		int count = (rows * cols) - n;
		AOMButton button;

		if (count > 0) {
			for (i = 0; i < count; i++) {
				button = new AOMButton(getContext());
				button.setOnLongClickListener(this);
				button.setOnClickListener(this);
				buttons.add(button);
			}
		} else if (count < 0) {
			count = Math.abs(count);
			for (i = 0; i < count; i++) {
				button = (AOMButton) buttons.get(buttons.size() - 1);
				button.setOnCreateContextMenuListener(null);
				button.setOnClickListener(null);
				buttons.remove(buttons.size() - 1);
			}
		}
	}

	/**
	 * Maps this panel's first button to its position in dataSets; e.g. panel 2 with 12 buttons
	 * starts at 24. The result is only meaningful after setTable has sized buttons.
	 */
	private int getStartIndex() {
		return panelIndex * buttons.size();
	}
	
	/**
	 * In Delete mode, queues the data set behind every checked button with the data manager; other
	 * modes queue nothing. state must already be set, because switching on a null enum throws
	 * NullPointerException.
	 */
	public void excuteQuery() {
		switch (state) {
		case Delete:
			AOMButton button;	
			for (Iterator iter = buttons.iterator(); iter.hasNext();) {
				button = (AOMButton) iter.next();
				if (button.isChecked()) {
					// Button position plus page offset gives the list index, the same rule as
					// getStartIndex.
					selectedIndex = buttons.indexOf(button)
							+ panelIndex * buttons.size();
					AOMDataManager.addDeleteDataSet((AOMDataSet) dataSets
							.get(selectedIndex));
				}
			}
			break;
		case Normal:
			break;
		}
	}

	public AOMState getAOMState() {
		return state;
	}

	/**
	 * Redraws each button in this panel's slice from its data set and blanks the buttons past the
	 * end of the list. Does nothing before setDataSet or after release.
	 */
	public void notifyDataSetChanged() {
		if (buttons == null || dataSets == null)
			return;

		int start = getStartIndex();
		int end = start + buttons.size();

		// Clamping to the list lets the last page be partly filled: with 30 data sets, 12 buttons
		// and panel 2, start is 24 and end is 30, so six buttons are filled and six are blanked by
		// the loop below.
		if (end > dataSets.size()) {
			end = dataSets.size();
		}

		AOMButton button;
		AOMDataSet dataSet;
		int count = 0;

		for (int i = start; i < end; i++) {
			button = (AOMButton) buttons.get(count++);
			button.setChecked(false);
			button.setEmptyButton(false);
			if (i < dataSets.size()) {
				dataSet = (AOMDataSet) dataSets.get(i);
				if (dataSet.isEmpty()) {
					// Empty keys cannot be added in Delete mode or on desk phone type 1, so they
					// show disabled and unlabeled; otherwise they offer an add action.
					if (state == AOMState.Delete
							|| EnvironmentCheck.isDeskPhoneType() == 1) {
						button.setText(null);
						button.setAOMState(AOMState.Disable);
					} else {
						button.setAOMState(AOMState.Add);
						button.setText(getContext().getString(
								R.string.aom_function_add));
					}
				} else {
					// A filled key follows the panel mode and shows its LED and state info.
					button.setAOMState(state);
					button.setLedIcon(dataSet.getBLF());
					button.setStateInfo(dataSet.getStateInfo());

					String buttontext;
					buttontext = dataSet.getName();
					if (TextUtils.isEmpty(buttontext)) {
						// Fall back to the display name of the button's type
						Type t = null;
						for (Iterator localIterator = buttonTypes.iterator(); localIterator
								.hasNext();) {
							t = (Type) localIterator.next();
							if (TextUtils.equals(t.getCode(),
									dataSet.getType()))
								break;
							// Reset so that t is non-null after the loop only on a match; with no
							// match, the empty name is kept.
							t = null;
						}
						if (t != null) {
							buttontext = t.getDisplayName();
						}
					}

					button.setText(buttontext);

				}
			}
		}

		// Buttons with no data set left in the list are cleared.
		while (count < buttons.size()) {
			((AOMButton) buttons.get(count++)).setEmptyButton();
		}
	}

	/**
	 * Acts on the tapped button according to the panel mode. In Normal, an empty key opens the add
	 * detail view (mode 2) except on desk phone type 1, and a filled key sends an AomButtonClick
	 * request. Edit opens the detail view in mode 1. Delete only toggles the check that
	 * excuteQuery reads later.
	 */
	public void onClick(View v) {
		AOMButton button = (AOMButton) v;
		int buttonindex = buttons.indexOf(button);
		final int index = getStartIndex() + buttonindex;
		Intent intent;
		AOMDataSet dataSet;

		intent = new Intent(getContext(), DetailViewActivity.class);
		dataSet = (AOMDataSet) dataSets.get(index);
		Log.d("AOM", "[0] onClick");

		switch (state) {
		case Normal:
			if (dataSet.isEmpty()) {
				if (EnvironmentCheck.isDeskPhoneType() != 1) {
					intent.putExtra("DetailViewMode", 2);
					intent.putExtra("AOMDeviceIndex",
							dataSet.getDeviceIndex());
					intent.putExtra("AOMKeyIndex", index);
					getContext().startActivity(intent);
				}
			} else {
				CtrlAomButtonClick click = new CtrlAomButtonClick();
				click.setDevIndex(String.valueOf(dataSet.getDeviceIndex()));
				click.setIndex(String.valueOf(dataSet.getIndex()));

				// The request is not sent from here; the parent handler receives it as
				// SEND_MESSAGE with the XML text as payload.
				Message message = new Message();
				message.what = AOMActivity.SEND_MESSAGE;
				message.obj = click.getXMLMessage();
				parentHandler.sendMessage(message);
			}


			break;
		case Edit:

			intent.putExtra("DetailViewMode", 1);
			intent.putExtra("AOMDeviceIndex",
					dataSet.getDeviceIndex());
			intent.putExtra("AOMKeyIndex", index);
			getContext().startActivity(intent);
			break;
		case Delete:
			button.setChecked(!button.isChecked());
			break;
		}
	}

	/**
	 * Handles the long-press menu for selectedButton, which onLongClick sets: entry 0 opens the
	 * detail view in mode 0, and entry 1 asks for delete confirmation. If the button has left
	 * Normal mode, nothing happens and the menu stays open.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (selectedButton.getAOMState() == AOMState.Normal) {
			int buttonindex = buttons.indexOf(selectedButton);
			final int index = getStartIndex() + buttonindex;

			if (position == 0) {
				Intent intent = new Intent(getContext(),
						DetailViewActivity.class);

				final AOMDataSet dataSet = (AOMDataSet) dataSets.get(index);
				intent.putExtra("DetailViewMode", 0);
				intent.putExtra("AOMDeviceIndex",
						dataSet.getDeviceIndex());
				intent.putExtra("AOMKeyIndex", index);
				getContext().startActivity(intent);

			} else if (position == 1) {
				deleteDialog.show();
			}

			listDialog.dismiss();
		}
	}

	/**
	 * Cancel on the delete dialog needs no action here.
	 */
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked,
			String input) {
	}

	/**
	 * In Normal mode only, records the pressed button for the menu and delete handlers and opens
	 * the menu titled with its key name. Returns true so the long press is consumed.
	 */
	public boolean onLongClick(View v) {
		int buttonindex;

		selectedButton = (AOMButton) v;
		if (selectedButton != null
				&& selectedButton.getAOMState() == AOMState.Normal) {
			buttonindex = buttons.indexOf(selectedButton);
			final int index = getStartIndex() + buttonindex;
			final AOMDataSet dataSet = (AOMDataSet) dataSets.get(index);
			listDialog.setTitleText(dataSet.getName());
			listDialog.show();
		}

		return true;
	}

	/**
	 * Confirmed delete: shows the progress dialog, snapshots the data set so a failed reply can
	 * restore it, and sends an AomButtonDelete request with device, key index and line. The
	 * outcome arrives later as an AomButtonSet packet.
	 */
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked,
			String input) {
		int buttonIndex = buttons.indexOf(selectedButton);

		final int index = getStartIndex() + buttonIndex;
		parentHandler.sendEmptyMessage(AOMActivity.PROGRESS_DLG_SHOW);
		// onReceivedControlPacket reads this to find which data set the reply concerns.
		selectedIndex = index;

		// Keep a copy so the data set can be restored if the delete fails
		AOMDataSet dataSet = (AOMDataSet) dataSets.get(selectedIndex);
		dataSet.save();

		CtrlAomButtonDelete delete = new CtrlAomButtonDelete();
		delete.setDevIndex(String.valueOf(dataSet.getDeviceIndex()));
		delete.setIndex(String.valueOf(dataSet.getIndex()));
		delete.setLine(dataSet.getLineNumber());

		Message message = new Message();
		message.what = AOMActivity.SEND_MESSAGE;
		message.obj = delete.getXMLMessage();
		parentHandler.sendMessage(message);
	}

	/**
	 * Drops references and detaches every view. Afterwards, notifyDataSetChanged returns early,
	 * but releaseFocus, setAOMState and purgeDirtyState iterate buttons and must not be called.
	 */
	public void release() {
		dataManager = null;
		device = null;
		dataSets = null;
		parentHandler = null;
		buttons.clear();
		buttons = null;

		LinearLayout layout;
		for (Iterator i = layouts.iterator(); i.hasNext();) {
			layout = (LinearLayout) i.next();
			layout.removeAllViews();
		}

		layouts.clear();
		layouts = null;
		removeAllViews();
	}

	public void releaseFocus() {
		for (Iterator i = buttons.iterator(); i.hasNext();) {
			((AOMButton) i.next()).releaseFocus();
		}
	}

	/**
	 * Sets the mode used by clicks, excuteQuery and notifyDataSetChanged, and pushes it to every
	 * button. Empty keys regain their Add or Disable look only on the next notifyDataSetChanged.
	 */
	public void setAOMState(AOMState state) {
		this.state = state;
		for (Iterator i = buttons.iterator(); i.hasNext();) {
			((AOMButton) i.next()).setAOMState(this.state);
		}
	}

	public void setDataSet(ArrayList dataSets) {
		this.dataSets = dataSets;
	}

	public void setDevice(AOMDevice device) {
		this.device = device;
	}

	public void setPanelIndex(int index) {
		this.panelIndex = index;
	}

	public void setParentHandler(Handler handler) {
		this.parentHandler = handler;
	}

	/**
	 * Rebuilds the grid. It resizes first, then detaches every button and inner layout so each can
	 * be re-added, since a view that still has a parent cannot be added to another.
	 */
	public void setTable(int rows, int cols) {
		resizeLayouts(rows, cols);
		resizeButtons(rows, cols);

		int count = rows * cols;
		int col, row, i;
		LinearLayout layout;
		AOMButton button;

		for (i = 0; i < layouts.size(); i++) {
			((LinearLayout) layouts.get(i)).removeAllViews();
		}

		removeAllViews();

		for (i = 0; i < count; i++) {
			// Button i goes to inner layout i % cols. With 2 rows, row 0 buttons are left-style
			// and row 1 buttons right-style; e.g. 2x3 puts button 4 in layout 1 as a right button.
			// Any other row count makes all buttons left-style.
			col = i % cols;
			row = i / cols;
			layout = (LinearLayout) layouts.get(col);
			button = (AOMButton) buttons.get(i);
			if (rows == 2) {
				if ((row % 2) == 0) {
					button.setButtonType(AOMButtonType.LeftButton);
				} else {
					button.setButtonType(AOMButtonType.RightButton);
				}
			} else {
				button.setButtonType(AOMButtonType.LeftButton);
			}
			layout.addView(button);
		}

		for (i = 0; i < layouts.size(); i++) {
			addView((LinearLayout) layouts.get(i));
		}
	}

	/**
	 * Returns true only for replies aimed at this panel: the same device index and a key index
	 * inside [start, start + buttons), e.g. 12..23 for panel 1 with 12 buttons. A failed click
	 * reply only shows a toast.
	 */
	public boolean onReceivedControlPacket(ControlPacket packet) {
		boolean handled = false;

		if (TextUtils.equals("AomButtonClick", packet.getCommand())) {
			CtrlAomButtonClickResult result = CtrlAomButtonClickResult
					.parse(packet);
			if (result.getDevIndex() == device.getIndex()
					&& result.getIndex() >= getStartIndex()
					&& result.getIndex() < getStartIndex() + buttons.size()) {
				handled = true;
				if(!result.isSuccess())
					BNSLog.Toast("Key Click 정보를 전송하지 못했습니다.");
			}
		} else if (TextUtils.equals("AomButtonSet", packet.getCommand())) {
			// Set replies are ignored while the detail view is being entered. Otherwise the reply
			// completes the delete started in onRightButtonClick, acting on the data set at
			// selectedIndex.
			if (!AOMActivity.isEnteringDetailView) {
				CtrlAomButtonSetResult result = CtrlAomButtonSetResult
						.parse(packet.getMessage());
				if ((result.getDevIndex() == device.getIndex())
						&& (result.getIndex() >= getStartIndex())
						&& (result.getIndex() < getStartIndex() + buttons.size())) {
					handled = true;

					if (result.isSuccess()) {
						AOMDataSet dataSet = (AOMDataSet) dataSets
								.get(selectedIndex);
						// Success clears the key and redraws the page; failure restores the copy
						// saved before the request. Both paths close the progress dialog.
						dataSet.initialize();
						notifyDataSetChanged();
						parentHandler
								.sendEmptyMessage(AOMActivity.PROGRESS_DLG_DISMISS);
						BNSLog.Toast(R.string.aom_button_delete_success);
					} else {
						AOMDataSet dataSet = (AOMDataSet) dataSets
								.get(selectedIndex);
						dataSet.restore();
						parentHandler
								.sendEmptyMessage(AOMActivity.PROGRESS_DLG_DISMISS);
						BNSLog.Toast(R.string.aom_button_delete_fail);
					}
				}
			}
		}
		return handled;
	}

	/** Drops the pressed look and the check marks left on the buttons. */
	public void purgeDirtyState() {
		for (Iterator i = buttons.iterator(); i.hasNext();) {
			AOMButton button = (AOMButton) i.next();
			button.setChecked(false);
			button.releaseFocus();
		}
	}

	/**
	 * Returns the list given to setDataSet, not a copy.
	 */
	public ArrayList getDataSetList() {
		return dataSets;
	}
}
