/*
 * Shows one page of an add-on key module as a grid of buttons, each bound to a slot in a main
 * device's data-set list or, past its end, in a second device's list. Callers set the device, data
 * sets, handler and state, then call setTable to build the grid and notifyDataSetChanged to fill
 * it. Clicks, long clicks, list items and the confirm dialog turn user input into XML control
 * messages posted to the parent handler. Results come back through updateControlPacket, which
 * finishes or rolls back a pending delete. The global slot index, panelIndex times the button
 * count plus the button position, links every step.
 */
package com.obderia.pad.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.aom.util.CustomDialog.TitleIcon;
import com.obderia.common.BNSLog;
import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAomButtonClick;
import com.obderia.netservice.dto.control.CtrlAomButtonClickResult;
import com.obderia.netservice.dto.control.CtrlAomButtonDelete;
import com.obderia.netservice.dto.control.CtrlAomButtonSetResult;
import com.obderia.netservice.dto.xml.Type;
import com.obderia.aom.define.AOMButtonType;
import com.obderia.aom.define.AOMState;
import com.obderia.pad.dto.AOMDataSet;
import com.obderia.pad.dto.AOMDevice;
import com.obderia.pad.util.AOMDataManager;
import com.obderia.wecontacts.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AOMPanel extends LinearLayout implements 
OnDismissListener, OnClickListener, OnLongClickListener, OnItemClickListener, OnButtonClickListener {
	
    /**
     * Shared singleton that supplies the device-name map and the type list used to label buttons
     * that have no name.
     */
    private AOMDataManager 				dataManager;
	private AOMDevice					device;
	private AOMDevice 					secondDevice;
    /**
     * Drives onClick, excuteQuery and the button states; it must be set through setAOMState before
     * input arrives, since those switch statements read it.
     */
    private AOMState					state;
	/**
	 * Button last long-clicked; onItemClick and onRightButtonClick both use it to find the slot
	 * being acted on.
	 */
	private AOMButton					selectedButton;
	/**
	 * Slot most recently clicked or picked from the list dialog; showDetailDialog hands it to the
	 * detail dialog.
	 */
	private AOMDataSet					selectedDataSet; 
	private ArrayList<LinearLayout>		rowLayouts;
	private ArrayList<AOMButton> 		buttons;
    private ArrayList<AOMDataSet>		dataSets;
    /**
     * Kept in step with secondDevice by setSecondDevice: it is null exactly when no second device
     * is set, and its slots follow those of dataSets in the global index.
     */
    private ArrayList<AOMDataSet>		secondDataSets;
	private DetailDialog				detailDialog;
	private CustomDialog				listDialog;
	private CustomDialog				confirmDialog;	
	private Handler						handler;
	private HashMap<Integer, String> 	deviceNames;
	private ArrayList<Type>				aomTypeList;
	
	/**
	 * Global index of a slot whose delete request is awaiting its result, or -1 when none is
	 * pending; updateControlPacket resets it after either outcome.
	 */
	private int							pendingIndex;
	/**
	 * Page number of this panel; multiplied by the button count to give the global index of the
	 * first button.
	 */
	private int 						panelIndex;
	
	public AOMPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AOMPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the dialogs once per view; the grid itself is created later by setTable.
	 */
	private void init(Context context) {
		dataManager = AOMDataManager.getInstance();
		deviceNames = dataManager.getDeviceNames();
		aomTypeList = dataManager.getAOMTypeList();		

		rowLayouts = new ArrayList<LinearLayout>();
		buttons = new ArrayList<AOMButton>();

		detailDialog = new DetailDialog(context);
		detailDialog.setOnDismissListener(this);	
				
		listDialog = new CustomDialog(getContext());
		listDialog.setButtonVisible(false);
		listDialog.setListVisible(true);
		
		// Item order matters: onItemClick treats position 0 as detail view and position 1 as
		// delete, and the delete item is left out on desk phone type 1.
		ArrayList getNumberList = new ArrayList();
		getNumberList.add(getContext().getString(R.string.detail_view));
		
		if(EnvironmentCheck.isDeskPhoneType() != 1) {
			getNumberList.add(getContext().getString(R.string.delete));
		}
		
		listDialog.setListArray(getNumberList);
		listDialog.setOnItemClickListener(this);

		confirmDialog = new CustomDialog(getContext());
		confirmDialog.setTitleText(R.string.deleteConfirmation_title);
		confirmDialog.setTitleIcon(TitleIcon.Delete);
		confirmDialog.setTitleIconVisible(true);
		confirmDialog.setMessageText(R.string.deleteConfirmation);
		confirmDialog.setLeftButtonText(R.string.cancel);
		confirmDialog.setRightButtonText(R.string.confirm);
		confirmDialog.setCancelable(true);
		confirmDialog.setOnButtonClickListener(this);
		
		// No delete is pending at start.
		pendingIndex = -1;		
	}
	
    /**
     * Show detail setting dialog.
     * @param type dialog type
     */
    private void showDetailDialog(int type) {
    	detailDialog.setAOMDataSet(type, selectedDataSet);
    	detailDialog.show();
    }
	
	/**
	* Column count Adjust.
	* @param row
	* @param column
	*/
	private void adjustRows(int row, int column) {
		// The number of row layouts is made to equal column, and setTable places button i into
		// layout i % column, so each layout receives row buttons.
		int count = rowLayouts.size();
		int reamain = column - count;
		
		if(reamain > 0) {
			for(int i = 0; i < reamain; i++) {
				LinearLayout rowLayout = new LinearLayout(getContext());
				// Zero height with weight 1 lets the layouts share the panel's height equally.
				rowLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
				rowLayout.setOrientation(HORIZONTAL);
				rowLayout.setBaselineAligned(false);
				rowLayouts.add(rowLayout);
			}
		} else if(reamain < 0) {
			int removeSize = Math.abs(reamain);
			for(int i = 0; i < removeSize; i++) {
				// Removal works from the end, and each pass takes what has become the last layout:
				// with 5 layouts and a target of 3, indexes 4 and then 3 are removed.
				LinearLayout rowLayout = rowLayouts.get(count - 1 - i);
				rowLayout.removeAllViews();
				removeView(rowLayout);
				rowLayouts.remove(count - 1 - i);
			}
		}
	}
	
	/**
	 * Button count adjust.
	 * @param row
	 * @param column
	 */
	private void adjustButtons(int row, int column) {
		int count = buttons.size();
		// Brings the pool to exactly row * column buttons, reusing existing ones so that their
		// listeners stay attached.
		int reamain = (row * column) - count;
		
		if(reamain > 0) {
			for(int i = 0; i < reamain; i++) {
				AOMButton button = new AOMButton(getContext());
				button.setOnLongClickListener(this);
				button.setOnClickListener(this);
				buttons.add(button);
			}
		} else if(reamain < 0 ) {
			int removeSize = Math.abs(reamain);			
			for(int i = 0; i < removeSize; i++) {
				AOMButton button = buttons.get(count - 1 - i);
				button.setOnCreateContextMenuListener(null);
				button.setOnClickListener(null);
				buttons.remove(count - 1 - i);
			}			
		}		
	}
		
	/**
	 * Calculates the first data index of this panel.
	 * @return start index
	 */
	private int getStartIndex() {
		// With 6 buttons, panel 2 starts at global slot 12; setTable must have run first or the
		// button count is zero.
		return panelIndex * buttons.size();
	}
	
	/**
	 * Maps a button position to its data set, or null when the slot lies beyond both lists.
	 */
	private AOMDataSet getDataSet(int position) {
		AOMDataSet dataSet = null;
		int startIndex = getStartIndex()+position;
		
		if(startIndex < dataSets.size()) {
			dataSet = dataSets.get(startIndex);
		} else if(secondDataSets != null){
			if(startIndex >= dataSets.size()) {		//Second device 
				int secondPosition = startIndex - dataSets.size();
				
				if(secondPosition >= 0 && secondPosition < secondDataSets.size()) {
					dataSet = secondDataSets.get(secondPosition);
				} 
			} 
		}
		
		return dataSet;
	}
	
	/**
	 * Check&Save to selected items on Delete state.
	 */
	public void excuteQuery() {
		// Only Delete state does any work; the checked buttons' data sets are queued in the data
		// manager for deletion.
		switch(state) {
		case Delete:
			for(AOMButton button : buttons) {
				if(button.isChecked()) {
					AOMDataSet dataSet = getDataSet(buttons.indexOf(button));
										
					if(dataSet != null) {
						AOMDataManager.addDeleteDataSet(dataSet);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Return AOM State.
	 * @return the AOM state
	 */
	public AOMState getAOMState() {
		return state;
	}
	
	/**
	* Notify if data list is changed.
	*/
	public void notifyDataSetChanged() {
		// Also guards against calls after release, which nulls both lists.
		if (buttons == null 
				|| dataSets == null)
		{
			return;
		}
		
		Log.d("AOMPanel", "notifyDataSetChanged");
		// The first loop fills buttons from the main list until that list or this page's buttons
		// run out, and buttonIndex is left pointing at the first button still unfilled.
		int index = getStartIndex();
		int buttonSize = buttons.size()+index;		
		int indexlimit = dataSets.size() < buttonSize ? dataSets.size() : buttonSize;
		int buttonIndex = 0;
		
		for(int i=index; i<indexlimit ; i++, buttonIndex++) {
			AOMButton button = buttons.get(buttonIndex);
			button.setChecked(false);			
			
			if(i < dataSets.size()) {
				AOMDataSet dataSet = dataSets.get(i);
				
				// Empty slots offer Add, except in Delete state or on desk phone type 1, where
				// they are shown blank and disabled.
				if(dataSet.isEmpty()) {
					if(state != AOMState.Delete && EnvironmentCheck.isDeskPhoneType() != 1) {
						button.setAOMState(AOMState.Add);
						button.setText(getContext().getString(R.string.menu_insert));
					} else {
						button.setText(null);
						button.setAOMState(AOMState.Disable);
					}
					
				} else {
					button.setAOMState(state);
					button.setLedIcon(dataSet.getBLF());
					button.setStateInfo(dataSet.getStateInfo());
					String name = dataSet.getName();
					
					// Without a stored name the label falls back to the display name of the type
					// whose code matches the data set's type; if no type matches, the name stays
					// empty.
					if(TextUtils.isEmpty(name)) {
						Type type = null;
											
						for(Type findType : aomTypeList) {
							if(TextUtils.equals(findType.getCode(), dataSet.getType())) {
								type = findType;
								break;
							}
						}
						
						if (type != null) name = type.getDisplayName(); 
					}
					
					button.setText(name);
				}				
			}
			
		}
		
		// Continues filling with the second device's slots. Example: main list 20, start 18, 6
		// buttons: the first loop fills buttons 0 and 1, secondIndex is 18 + 2 - 20 = 0, and
		// buttons 2 to 5 take second slots 0 to 3. When the page starts wholly past the main list,
		// say at 24, the first loop runs no times and secondIndex is 4.
		if(secondDataSets != null) { //It have second device.
			int secondIndex = index + buttonIndex - dataSets.size();
			int secondLimit = buttonSize - indexlimit;
			
			if(secondLimit > 0) {
				if(buttonIndex < buttons.size()) { 
					while( secondIndex < secondDataSets.size() 
							&& buttonIndex < buttons.size())
					{
						AOMDataSet dataSet = secondDataSets.get(secondIndex);
						AOMButton button = buttons.get(buttonIndex);
						button.setEmptyButton(false);
						button.setChecked(false);
						secondIndex++;
						buttonIndex++;

						// Here an empty slot always offers Add, whatever the state or phone type.
						if(dataSet.isEmpty()) {
							button.setAOMState(AOMState.Add);
							button.setText(getContext().getString(R.string.menu_insert));
						} else {
							button.setAOMState(state);
							button.setLedIcon(dataSet.getBLF());
							button.setStateInfo(dataSet.getStateInfo());
							String name = dataSet.getName();
							
							if(TextUtils.isEmpty(name)) {
								Type type = null;
													
								for(Type findType : aomTypeList) {
									if(TextUtils.equals(findType.getCode(), dataSet.getType())) {
										type = findType;
										break;
									}
								}
								
								if (type != null) name = type.getDisplayName(); 
							}
							
							button.setText(name);
						}
					}
					
					// Buttons beyond the end of the second list are shown as empty.
					while(buttonIndex < buttons.size()) {
						AOMButton button = buttons.get(buttonIndex);
						button.setEmptyButton(true);
						buttonIndex++;
					}
				}				
			} 
		}			

		// secondDevice is null exactly when secondDataSets is null, so either this block or the
		// one above blanks the leftover buttons.
		if(secondDevice == null) { //Without a second device the remaining buttons are empty.
			while(buttonIndex < buttons.size()) {
				AOMButton button = buttons.get(buttonIndex);
				button.setEmptyButton(true);
				buttonIndex++;				
			}			
		}
	}
	
	/**
	 * Refreshes only buttons backed by the main list; buttons past its end keep their current
	 * look, and empty slots here offer Add in every state except Delete, with no phone-type check.
	 */
	public void notifyDataSetChangedMainDevice() {
		if (buttons == null 
				|| dataSets == null)
		{
			return;
		}

		Log.d("AOMPanel", "notifyDataSetChangedMainDevice");
		int index = getStartIndex();
		int buttonSize = buttons.size() + index;		
		int indexlimit = dataSets.size() < buttonSize ? dataSets.size() : buttonSize;
		int buttonIndex = 0;
		
		for(int i=index ; i<indexlimit ; i++, buttonIndex++) {
			AOMButton button = buttons.get(buttonIndex);
			button.setChecked(false);			
			
			if(i < dataSets.size()) {
				AOMDataSet dataSet = dataSets.get(i);
				
				if(dataSet.isEmpty()) {
					if(state != AOMState.Delete) {
						button.setAOMState(AOMState.Add);
						button.setText(getContext().getString(R.string.menu_insert));
					} else {
						button.setText(null);
						button.setAOMState(AOMState.Disable);
					}
					
				} else {
					button.setAOMState(state);
					button.setLedIcon(dataSet.getBLF());
					button.setStateInfo(dataSet.getStateInfo());
					String name = dataSet.getName();
					
					if(TextUtils.isEmpty(name)) {
						Type type = null;
											
						for(Type findType : aomTypeList) {
							if(TextUtils.equals(findType.getCode(), dataSet.getType())) {
								type = findType;
								break;
							}
						}
						
						if (type != null) name = type.getDisplayName(); 
					}
					
					button.setText(name);
				}				
			}			
		}		
	}
	
	@Override
	public void onClick(View v) {
		// Converts the button's position to a global slot and picks the list the same way
		// getDataSet does.
		AOMButton button = (AOMButton)v;
		int index = buttons.indexOf(button);		
		AOMDataSet dataSet = null;
			
		index = index + getStartIndex();
		
		if(index >= dataSets.size() && secondDataSets != null) {
			index = index - dataSets.size();			
			dataSet = secondDataSets.get(index);
		} else {
			dataSet = dataSets.get(index);
		}
		
		selectedDataSet = dataSet;		
		
        switch(state) {
        // A filled slot sends a click request as XML with message code 200; an empty one opens the
        // detail dialog in mode 2 unless this is desk phone type 1.
        case Normal:
    		if(!dataSet.isEmpty()) {
	    		CtrlAomButtonClick outMsg = new CtrlAomButtonClick();
	    		outMsg.setDevIndex(String.valueOf(dataSet.getDeviceIndex()));
	    		outMsg.setIndex(String.valueOf(dataSet.getIndex()));
	    		Message msg = new Message();
	    		msg.what = 200;
	    		msg.obj = outMsg.getXMLMessage();
	    		handler.sendMessage(msg);
    		} else {
    			if(EnvironmentCheck.isDeskPhoneType() != 1) {
    				showDetailDialog(2);
    			}
    		}
        	break;  
        	
        case Edit:
        	showDetailDialog(1);
        	
        	break;
        	
        // Toggling only marks the button; excuteQuery later gathers the checked ones.
        case Delete:   
        	button.setChecked(!button.isChecked()); //clicking toggles the check mark.        	
        	break;
        }
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// Redraws after the detail dialog closes so that any edits made there appear on the
		// buttons.
		notifyDataSetChanged();
	}

	@Override
	public boolean onLongClick(View v) {
		selectedButton = (AOMButton)v;
		
		if(selectedButton != null) {			
			// Returning true consumes the long click, so onClick does not also run for the same
			// press.
			if(selectedButton.getAOMState() != AOMState.Normal) return true; //list dialog only for buttons in normal state.
			AOMDataSet dataSet = getDataSet(buttons.indexOf(selectedButton));
			
			if(dataSet != null) {
				listDialog.setTitleText(dataSet.getName());
				listDialog.show();
			}
		}
				
		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Re-resolves the slot from selectedButton because the list dialog belongs to the whole
		// panel, not to one button.
		if(selectedButton.getAOMState() == AOMState.Normal) { 
			int index = buttons.indexOf(selectedButton) + getStartIndex();
			
			if(dataSets != null && index < dataSets.size()){
				selectedDataSet = dataSets.get(index);
			} else if(dataSets != null && secondDataSets != null && index >= dataSets.size()) {
				index = index - dataSets.size();
				selectedDataSet = secondDataSets.get(index);
			}
			
			switch(position) {
		   	case 0:	 //get number
			   	showDetailDialog(0);
		   		break;
		   	case 1: //delete button
		   		// Deletion asks for confirmation first; the actual request is sent from
		   		// onRightButtonClick.
		   		confirmDialog.show();
				break;
				
			}
			
			// The list is closed for both choices so that the next dialog is shown on its own.
			listDialog.dismiss();
		}		
	}
	
	@Override
	public void onLeftButtonClick(CustomDialog arg0, boolean arg1,
			String arg2) {
		// This method no used.
	}
	
	/**
	 * Right button is confirm: it records the global slot as pending, sends message code 100 and
	 * then a delete request with code 200.
	 */
	@Override
	public void onRightButtonClick(CustomDialog arg0, boolean arg1,
			String arg2) {
		int index = buttons.indexOf(selectedButton);
		index = index + getStartIndex();
		
		handler.sendEmptyMessage(100);
		pendingIndex = index;
		
		AOMDataSet dataSet = null;
		
		if(pendingIndex < dataSets.size()) {
			dataSet = dataSets.get(pendingIndex);
			// save() is called before the request so that updateControlPacket can call restore()
			// if the device reports failure, or initialize() to clear the slot on success.
			dataSet.save();
		} 
		else if(secondDataSets != null && pendingIndex >= dataSets.size()) {
			dataSet = secondDataSets.get(pendingIndex - dataSets.size());
			dataSet.save();
		}

		if(dataSet != null) {
			CtrlAomButtonDelete outMsg = new CtrlAomButtonDelete();
			outMsg.setDevIndex(String.valueOf(dataSet.getDeviceIndex()));
			outMsg.setIndex(String.valueOf(dataSet.getIndex()));
			outMsg.setLine(dataSet.getLineNumber());
			Message msg = new Message();
			msg.what = 200;
			msg.obj = outMsg.getXMLMessage();
			handler.sendMessage(msg);	
		}
	}

    /**
     * Releases references and child views.
     */
    public void release() {
    	// After this the panel is expected to be discarded; notifyDataSetChanged returns at once
    	// because buttons and dataSets are now null.
    	dataManager = null;
    	device = null;
    	dataSets = null;
    	handler = null;
    	buttons.clear();
    	buttons = null;
    	
    	for(LinearLayout layout : rowLayouts) {
    		layout.removeAllViews();
    	}
    	
    	rowLayouts.clear();
    	rowLayouts = null;
    	removeAllViews();
    }
    
    public void releaseFocus() {
		for(AOMButton button : buttons) {
			button.releaseFocus();
		}
	}
    
    /**
     * Also pushes the state to every button so their look matches without waiting for a refresh.
     */
    public void setAOMState(AOMState state) {
    	this.state = state;
    	
    	for(AOMButton button : buttons) {
    		button.setAOMState(this.state);
    	}    	
    }
    
    public void setDataSet(ArrayList<AOMDataSet> dataSets) {
    	this.dataSets = dataSets;
    }
    
    public void setDevice(AOMDevice dev) {    	
    	device = dev;
    }
    
    public void setPanelIndex(int index) {
		panelIndex = index;
	}
    
    public void setParentHandler(Handler handler) {
    	this.handler = handler;
    	detailDialog.setParentHandler(handler);
    }
    
    public void setSecondDevice(AOMDevice secondDevice) {
    	this.secondDevice = secondDevice;
    	
    	if(secondDevice == null) {
    		this.secondDataSets = null;
    	} else {
    		this.secondDataSets = secondDevice.getAOMDataSetList();
    	}
	}
    
    /**
     * device must be set beforehand, since its name chooses the button type: the device named
     * under key 0 gets left buttons and any other device gets right buttons.
     */
    public void setTable(int row, int column) {
    	adjustRows(row, column);
    	adjustButtons(row, column);    	
    	int buttonCount = row * column;
    	
    	// Every button is detached and re-added in order, so a change of grid size never leaves a
    	// button in its old row.
    	for(int i=0; i<rowLayouts.size(); i++) {
			LinearLayout rowLayout = rowLayouts.get(i);
			rowLayout.removeAllViews();
		}
    	
    	removeAllViews();
    	
    	for(int i=0; i<buttonCount; i++) {
			int mod = i % column;    			
			LinearLayout rowLayout = rowLayouts.get(mod);
			
			AOMButton button = buttons.get(i);
			if(TextUtils.equals(device.getName(), deviceNames.get(0))) {
				button.setButtonType(AOMButtonType.LeftButton);
			} else {
				button.setButtonType(AOMButtonType.RightButton);
			}
			rowLayout.addView(button);			
    	}
    	
    	for(int i=0; i<rowLayouts.size(); i++) {
    		addView(rowLayouts.get(i));
    	}    	
    }
    
    public void updateControlPacket(ControlPacket packet) {
    	if(TextUtils.equals("AomButtonClick", packet.getCommand())) {
    		CtrlAomButtonClickResult outPacket = CtrlAomButtonClickResult.parse(packet);
    		int devIndex = outPacket.getDevIndex();
			int index = outPacket.getIndex();
			
			// A click result only matters when it targets this device and a slot inside this
			// page's range; success is silent and only failure shows a toast.
			if(devIndex == this.device.getIndex()) {
				if(index >= getStartIndex() && index < getStartIndex()+buttons.size()) {
					if(!outPacket.isSuccess()) { 
						BNSLog.Toast("Key Click 정보를 전송하지 못했습니다.");
					}
				}
			}
    	} else if(TextUtils.equals("AomButtonSet", packet.getCommand())) {
    		CtrlAomButtonSetResult outPacket = CtrlAomButtonSetResult.parse(packet.getMessage());
			
			int devIndex = outPacket.getDevIndex();
			int index = outPacket.getIndex();
			
			// Set results for this page go to the detail dialog while it is setting; otherwise
			// they complete either a pending delete or an ordinary set, and message code 101 is
			// sent in both cases.
			if(devIndex == this.device.getIndex()
					&& index >= getStartIndex() 
					&& index < getStartIndex()+buttons.size()) 
			{
				if(detailDialog != null && detailDialog.isSetting()) { 
					detailDialog.updateControlPacket(packet);
				} else {
					if(outPacket.isSuccess()) {
						// pendingIndex marks a delete: success clears the slot and redraws, while
						// the failure branch below restores the copy taken by save().
						if(pendingIndex != -1) {
							dataSets.get(pendingIndex).initialize();
							notifyDataSetChanged();
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_delete_success);							
						} else {
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_set_success);
						}
						
						pendingIndex = -1;
					} else { 
						if(pendingIndex != -1) {
							dataSets.get(pendingIndex).restore();	
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_delete_fail);							
						} else {
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_set_fail);
						}
						
						pendingIndex = -1;
					} 
				}
								
			} else if(secondDevice != null && devIndex == this.secondDevice.getIndex()
					&& dataSets.size() + index >= getStartIndex()
					&& dataSets.size() + index < getStartIndex()+buttons.size()) { 
				if(detailDialog != null && detailDialog.isSetting()) { 
					detailDialog.updateControlPacket(packet);
				} else {
					if(outPacket.isSuccess()) {
						if(pendingIndex != -1) {
							// pendingIndex is a global index, so the main list's size is taken off
							// to reach the second list.
							secondDataSets.get(pendingIndex - dataSets.size()).initialize();
							notifyDataSetChanged();
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_delete_success);							
						} else {
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_set_success);
						}
						
						pendingIndex = -1;
					} else { 
						if(pendingIndex != -1) {
							secondDataSets.get(pendingIndex - dataSets.size()).restore();	
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_delete_fail);							
						} else {
							handler.sendEmptyMessage(101);
							BNSLog.Toast(R.string.aom_set_fail);
						}
						
						pendingIndex = -1;
					}
				}				
			}
    	}		
    }
}
