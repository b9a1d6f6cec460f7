/*
 * Lets the user pick one presence function to add to an entry, chosen from that entry's unused
 * functions. The constructor and each call to show rebuild the checkable items and skip any unused
 * function whose pair type is already in use. show does nothing when no items are left. Tapping an
 * item checks only that item. Confirm passes every registered listener the function whose name
 * matches the checked label, or null. Cancel tells the listeners to cancel. These handlers never
 * dismiss the dialog themselves.
 */
package com.obderia.idle.setting;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obderia.idle.custom.PFCheckableItem;
import com.obderia.idle.dto.PresenceFunction;
import com.obderia.idle.dto.PresenceInfo;
import com.obderia.idle.interfaces.OnFunctionSelectListener;

import java.util.ArrayList;
import java.util.Iterator;
import com.obderia.wecontacts.R;

public class PresenceFunctionSelectDialog extends Dialog implements OnClickListener {
	
	private PresenceInfo presenceInfo;
	private Context context;
	
	private LinearLayout functionContainer;
	/**
	 * The PFCheckableItem views currently in functionContainer, in the same order;
	 * populateUnusedFunctions clears and refills them.
	 */
	private ArrayList checkableItems;
	private Button confirmButton;
	private Button cancelButton;
	
	/**
	 * OnFunctionSelectListener instances; setOnFunctionSelectListener keeps each one at most once.
	 */
	private ArrayList listeners;
	
	public PresenceFunctionSelectDialog(Context context, PresenceInfo presenceInfo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims the window behind by 0.6 on the 0 to 1 scale while the dialog shows.
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.presence_function_select_dialog);
		
		this.listeners = new ArrayList();
		
		this.presenceInfo = presenceInfo;
		this.context = context;
		
		this.checkableItems = new ArrayList();

		functionContainer = (LinearLayout) this.findViewById(R.id.layout_container);
		// Built once here and rebuilt by every show, so the items match the entry's lists at
		// display time.
		populateUnusedFunctions();
		
		confirmButton = (Button) this.findViewById(R.id.btn_select_confirm);
		cancelButton = (Button) this.findViewById(R.id.btn_select_cancel);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	private void populateUnusedFunctions() {
		ArrayList useFunctionList = this.presenceInfo.getUseFunctionList();
		ArrayList unuseFunctionList = this.presenceInfo.getUnuseFunctionList();
		
		// Views and item references are cleared together, so checkableItems never keeps an item
		// that is no longer shown.
		functionContainer.removeAllViews();
		this.checkableItems.clear();
		
		for (int i=0;i < unuseFunctionList.size();i++) {
			PresenceFunction unuseFunction = (PresenceFunction) unuseFunctionList.get(i);
			
			boolean used = false;
			for (int j=0;j < useFunctionList.size();j++) {
				PresenceFunction useFunction = (PresenceFunction) useFunctionList.get(j);
				// An unused function with no pair type is always listed. One with a pair type is
				// hidden when any used function has that type: if it pairs with type X and a used
				// function is of type X, it is skipped.
				if (unuseFunction.getPairPresenceFunctionType() != null) {
					if (unuseFunction.getPairPresenceFunctionType() == useFunction.getPresenceFunctionType()) {
						used = true;
						break;
					}
				}
			}
			
			if (!used) {
				// Items are inflated with the context given to the constructor, without a parent,
				// and then added to the container.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				PFCheckableItem item = (PFCheckableItem) inflater.inflate(R.layout.presence_function_checkable_item, null);
				item.setOnClickListener(this);
				item.setText(unuseFunction.getPresenceFunctionName());
				functionContainer.addView(item);
				
				this.checkableItems.add(item);
			}
		}
	}

	@Override
	public void onClick(View view) {
		
		int viewId = view.getId();
		if (viewId == R.id.btn_select_confirm) {
			ArrayList unuseFunctionList = this.presenceInfo.getUnuseFunctionList();
			
			// Stays null when no item is checked or when no unused function's name equals the
			// checked label; listeners then receive null.
			PresenceFunction selectFunction = null;
			for (int i=0;i < this.checkableItems.size();i++) {
				PFCheckableItem cItem = (PFCheckableItem) this.checkableItems.get(i);
				if (cItem.isChecked()) {
					
					for (int j=0;j < unuseFunctionList.size();j++) {
						PresenceFunction function = (PresenceFunction) unuseFunctionList.get(j);
						// Items are matched back to functions by display name, so the first unused
						// function with that name is chosen.
						if (TextUtils.equals(function.getPresenceFunctionName(), cItem.getText())) {
							selectFunction = function;
						
							break;
						}
					}
					
					// Only the first checked item counts; the tap handling below leaves at most
					// one checked.
					break;
				}
			}
			
			Iterator it = this.listeners.iterator();
			OnFunctionSelectListener listener;
			while (it.hasNext()) {
				listener = (OnFunctionSelectListener) it.next();
				// Every listener gets the same selection, and the dialog stays open until one of
				// them closes it.
				listener.onFunctionSelect(selectFunction);
			}
			
		}
		else if (viewId == R.id.btn_select_cancel) {
			
			Iterator it = this.listeners.iterator();
			OnFunctionSelectListener listener;
			while (it.hasNext()) {
				listener = (OnFunctionSelectListener) it.next();
				listener.onFunctionCancel();
			}
			
		}
		else {
			// Any other view is a checkable item, so the tapped one is checked and all others are
			// unchecked, giving single selection.
			PFCheckableItem item = (PFCheckableItem) view;
			for (int i=0;i < this.checkableItems.size();i++) {
				PFCheckableItem cItem = (PFCheckableItem) this.checkableItems.get(i);
				
				if (cItem == item) {
					cItem.setChecked(true);
				}
				else {
					cItem.setChecked(false);
				}
			}
		}

	}
	
	public void removeOnFunctionSelectListener(OnFunctionSelectListener listener) {
		this.listeners.remove(listener);
	}
	
	public void setOnFunctionSelectListener(OnFunctionSelectListener listener) {
		// Removing before adding keeps a single copy, so registering the same listener twice still
		// notifies it once.
		this.listeners.remove(listener);
		this.listeners.add(listener);
	}
	
	@Override
	public void show() {
		// Rebuilding drops earlier checks and picks up list changes made since the last showing.
		// With nothing to add, the dialog stays hidden.
		populateUnusedFunctions();
		if (this.checkableItems.size() > 0) {
			super.show();
		}
	}

}
