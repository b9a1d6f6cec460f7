/*
 * Shows and edits one AOM button entry (line, type, name, value) in a translucent full-screen
 * dialog with normal, edit and add modes. setAOMDataSet must be called before the dialog is used,
 * because updateLayout, handleAction and validateInputs read the mode and dataSet it stores, and
 * saving also needs setParentHandler, since sendSaveRequest posts to that handler. In normal mode
 * the viewing flag switches between read-only labels and editable selectors. Saving in normal and
 * add modes sends a CtrlAomButtonSet request and waits for updateControlPacket to report the
 * result, while edit mode only validates and hands the data set to AOMDataManager. The type picker
 * is a TypeListView that reports back through the two listener interfaces.
 */
package com.obderia.pad.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderia.common.BNSLog;
import com.obderia.common.ByteLengthFilter;
import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.dto.control.ControlPacket;
import com.obderia.netservice.dto.control.CtrlAomButtonSet;
import com.obderia.netservice.dto.control.CtrlAomButtonSetResult;
import com.obderia.netservice.dto.xml.Type;
import com.obderia.wecontacts.R;
import com.obderia.pad.dto.AOMDataSet;
import com.obderia.pad.listener.OnTypeListItemClickListener;
import com.obderia.pad.listener.OnTypeListVisibleChange;
import com.obderia.pad.util.AOMDataManager;

import java.util.ArrayList;
import java.util.Iterator;

public class DetailDialog extends Dialog implements View.OnClickListener,
	OnTypeListItemClickListener, OnTypeListVisibleChange {
	
	/**
	 * Mode values passed to setAOMDataSet; updateLayout, populateFields, handleAction and
	 * updateControlPacket each branch on them.
	 */
	public final static int AOM_MODE_NORMAL = 0;
	public final static int AOM_MODE_EDIT = 1;
	public final static int AOM_MODE_ADD = 2;
	
	private Context context;
	private int mode;
	private Handler parentHandler;
	
	private AOMDataManager dataManager;
	private ArrayList lineList;
	private ArrayList typeList;
	
	private AOMDataSet dataSet;
	
	TextView lineLabel;
	private TextView typeLabel;
	private TextView nameLabel;
	private TextView valueLabel;
	
	TextView lineSelector;
	private TextView typeSelector;
	private TextView nameInput;
	private TextView valueInput;
	
	private LinearLayout lineRow;
	private RelativeLayout typeListContainer;
	private LinearLayout valueRow;
	
	private Button closeButton;
	private View viewModeButtons;
	private Button editModeButton;
	private Button actionButton;
	
	/**
	 * True while a normal-mode entry shows read-only labels and false after the user switches to
	 * editing; add and edit modes never read it.
	 */
	private boolean viewing;
	private TypeListView typePopup;
	private View typePopupOverlay;
	
	/**
	 * Set when a save request is posted and cleared when updateControlPacket handles the
	 * AomButtonSet reply, whether it succeeded or failed.
	 */
	private boolean settingInProgress;
	
	private static final int MAX_NAME_LENGTH = 32;
	private static final int MAX_VALUE_LENGTH = 10;
	
	public DetailDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		this.context = context;
		this.dataManager = AOMDataManager.getInstance();
		this.lineList = dataManager.getLineList();
		this.typeList = dataManager.getAOMTypeList();
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The dim flag with a dim amount of 0.8 darkens the screen behind the translucent theme.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.8f;
		getWindow().setAttributes(params);
		
		setContentView(R.layout.aom_detail_dialog);
		
		lineLabel = (TextView)findViewById(R.id.aom_detail_dialog_line_label);
		typeLabel = (TextView)findViewById(R.id.aom_detail_dialog_type_label);
		nameLabel = (TextView)findViewById(R.id.aom_detail_dialog_name_label);
		valueLabel = (TextView)findViewById(R.id.aom_detail_dialog_value_label);
		lineSelector = (TextView)findViewById(R.id.aom_detail_dialog_line_selector);
		typeSelector = (TextView)findViewById(R.id.aom_detail_dialog_type_selector);
		nameInput = (EditText)findViewById(R.id.aom_detail_dialog_name_input);
		valueInput = (EditText)findViewById(R.id.aom_detail_dialog_value_input);
		lineRow = (LinearLayout)findViewById(R.id.aom_detail_dialog_line_row);
		
		// On desk-phone type 1 the line row is hidden for the dialog's whole life, because
		// updateLayout changes only the line label and selector, never the row.
		if (EnvironmentCheck.isDeskPhoneType() == 1) {
			lineRow.setVisibility(View.GONE);
		}
		
		typeListContainer = (RelativeLayout)findViewById(R.id.type_list_container);
		valueRow = (LinearLayout)findViewById(R.id.aom_detail_dialog_value_row);
		
		lineSelector.setOnClickListener(this);
		typeSelector.setOnClickListener(this);
		
		closeButton = (Button)findViewById(R.id.aom_detail_dialog_close_button);
		closeButton.setOnClickListener(this);
		
		viewModeButtons = findViewById(R.id.aom_detail_dialog_view_buttons);
		editModeButton = (Button)findViewById(R.id.aom_detail_dialog_btn_edit);
		editModeButton.setOnClickListener(this);
		actionButton = (Button)findViewById(R.id.aom_detail_dialog_btn_save);
		actionButton.setOnClickListener(this);
		
		viewing = true;
		
		// The picker is built inside the layout's type_list_container and reports picks and show
		// or hide changes back to this dialog.
		typePopup = new TypeListView(context, typeListContainer);
		typePopup.setOnTypeListItemClickListener(this);
		typePopup.setOnTypeListVisibleChange(this);
		typePopupOverlay = findViewById(R.id.aom_detail_dialog_type_list_overlay);
	}
	
	private void updateLayout() {
		// Stays null when no Type code equals the data set's type, and then the value row is
		// hidden.
		Type type = null;
		if(dataSet != null) {
			for(int i = 0 ; i < typeList.size() ; i++) {
				Type t = (Type)typeList.get(i);
				if(TextUtils.equals(t.getCode(), dataSet.getType())) {
					type = t;
					break;
				}
			}
		}
		
		if(mode == AOM_MODE_NORMAL) {
			// Read-only view: labels show, selectors and the name input hide, and
			// updateButtons(false) hides the button group.
			if(viewing) {
				lineLabel.setVisibility(View.VISIBLE);
				typeLabel.setVisibility(View.VISIBLE);
				nameLabel.setVisibility(View.VISIBLE);
				
				lineSelector.setVisibility(View.GONE);
				typeSelector.setVisibility(View.GONE);
				nameInput.setVisibility(View.GONE);

				if(type != null && type.getNeedValue() == 1) {
					updateValueVisibility(true, false, null);
				}
				else {
					updateValueVisibility(false, false, null);
				}
				
				updateButtons(false);
				
				actionButton.setText(R.string.COM_MSG_BTN_PROGRAM_KEY);
				// On desk-phone type 1 the action button reads Close, and handleAction dismisses
				// the dialog on it.
				if (EnvironmentCheck.isDeskPhoneType() == 1) {
					actionButton.setText(R.string.COM_MSG_BTN_CLOSE);
				}
			}
			else {
				// With exactly one line it is shown as a fixed label and also copied into the
				// selector, because validateInputs reads the selector; with several lines the
				// selector is shown for picking; a null or empty list leaves both untouched.
				if(lineList != null && lineList.size() == 1) {
					lineLabel.setVisibility(View.VISIBLE);
					lineSelector.setVisibility(View.GONE);
					lineLabel.setText((CharSequence)lineList.get(0));
					lineSelector.setText((CharSequence)lineList.get(0));
				}
				else if(lineList != null && lineList.size() > 1) {
					lineLabel.setVisibility(View.GONE);
					lineSelector.setVisibility(View.VISIBLE);
				}
				
				typeLabel.setVisibility(View.GONE);
				nameLabel.setVisibility(View.GONE);
				
				typeSelector.setVisibility(View.VISIBLE);
				nameInput.setVisibility(View.VISIBLE);

				if(type != null && type.getNeedValue() == 1) {
					updateValueVisibility(false, true, type);
				}
				else {
					updateValueVisibility(false, false, null);
				}
				
				updateButtons(true);
				
				editModeButton.setText(R.string.COM_MSG_BTN_CANCEL);
				actionButton.setText(R.string.COM_MSG_BTN_SAVE);
			}
		}
		else if(mode == AOM_MODE_ADD) {
			if(lineList != null && lineList.size() == 1) {
				lineLabel.setVisibility(View.VISIBLE);
				lineSelector.setVisibility(View.GONE);
				lineLabel.setText((CharSequence)lineList.get(0));
				lineSelector.setText((CharSequence)lineList.get(0));
			}
			else if(lineList != null && lineList.size() > 1) {
				lineLabel.setVisibility(View.GONE);
				lineSelector.setVisibility(View.VISIBLE);
			}
			
			typeLabel.setVisibility(View.GONE);
			nameLabel.setVisibility(View.GONE);

			typeSelector.setVisibility(View.VISIBLE);
			nameInput.setVisibility(View.VISIBLE);
			
			updateButtons(true);
			
			editModeButton.setText(R.string.COM_MSG_BTN_CANCEL);
			actionButton.setText(R.string.COM_MSG_BTN_SAVE);
		}
		else if(mode == AOM_MODE_EDIT) {
			if(lineList != null && lineList.size() == 1) {
				lineLabel.setVisibility(View.VISIBLE);
				lineSelector.setVisibility(View.GONE);
				lineLabel.setText((CharSequence)lineList.get(0));
				lineSelector.setText((CharSequence)lineList.get(0));
			}
			else if(lineList != null && lineList.size() > 1) {
				lineLabel.setVisibility(View.GONE);
				lineSelector.setVisibility(View.VISIBLE);
			}
			
			typeLabel.setVisibility(View.GONE);
			nameLabel.setVisibility(View.GONE);

			typeSelector.setVisibility(View.VISIBLE);
			nameInput.setVisibility(View.VISIBLE);
			
			if(type != null && type.getNeedValue() == 1) {
				updateValueVisibility(false, true, type);
			}
			else {
				updateValueVisibility(false, false, null);
			}
			
			updateButtons(true);
			
			editModeButton.setText(R.string.COM_MSG_BTN_CANCEL);
			actionButton.setText(R.string.COM_MSG_BTN_SAVE);
		}
	}
	
	private void populateFields(AOMDataSet dataSet) {
		// The line number is copied only for a non-empty data set, so an empty one keeps the line
		// text already in the fields, such as the single line updateLayout filled in.
		if(!dataSet.isEmpty()) {
			lineLabel.setText(dataSet.getLineNumber());
			lineSelector.setText(dataSet.getLineNumber());
		}
		
		Type type = null;
		for(int i = 0 ; i < typeList.size() ; i++) {
			Type t = (Type)typeList.get(i);
			if(TextUtils.equals(t.getCode(), dataSet.getType())) {
				type = t;
				break;
			}
		}
		
		if(type != null) {
			typeLabel.setText(type.getDisplayName());
			typeSelector.setText(type.getDisplayName());
			// The tag carries the type code while the text carries the display name;
			// validateInputs finds the type from the tag.
			typeLabel.setTag(dataSet.getType());
			typeSelector.setTag(dataSet.getType());
		}
		else {
			// An unknown code is shown as is, so text and tag hold the same code.
			typeLabel.setText(dataSet.getType());
			typeSelector.setText(dataSet.getType());
			typeLabel.setTag(dataSet.getType());
			typeSelector.setTag(dataSet.getType());
		}
		
		nameLabel.setText(dataSet.getName());
		nameInput.setText(dataSet.getName());
		
		valueLabel.setText(dataSet.getValue());
		valueInput.setText(dataSet.getValue());
		
		if(type != null && type.getNeedValue() == 1) {
			if(mode == AOM_MODE_NORMAL) {
				updateValueVisibility(true, false, null);
			}
			else if(mode == AOM_MODE_ADD || mode == AOM_MODE_EDIT) {
				updateValueVisibility(false, true, type);
			}
		}
		else {
			updateValueVisibility(false, false, null);
		}
	}
	
	/**
	 * left is true for the edit or cancel button and false for the action button, as wired in
	 * onClick.
	 */
	private void handleAction(boolean left) {
		if(mode == AOM_MODE_NORMAL) {
			if(viewing) {
	
				if (EnvironmentCheck.isDeskPhoneType() == 1) {
					dismiss();
				} else if(!left) {
					// The data set is saved before editing starts; the cancel branch below calls
					// restore() and refills the fields from it.
					dataSet.save();
					viewing = false;
					updateLayout();
				}
			}
			else {
				if(left) {
					dataSet.restore();
					populateFields(dataSet);
					viewing = true;
					updateLayout();
				}
				else {
					// save() again precedes the request; a failed reply in updateControlPacket
					// calls restore().
					dataSet.save();
					sendSaveRequest();
				}
			}
		}
		else if(mode == AOM_MODE_ADD) {
			if(left) {
				// Cancelling an add calls initialize() on the data set before the dialog closes.
				dataSet.initialize();
				dismiss();
			}
			else {
				dataSet.save();
				sendSaveRequest();
			}
		}
		else if(mode == AOM_MODE_EDIT) {
			if(left) {
				dismiss();
			}
			else {
				// Edit mode sends nothing itself: valid input goes to
				// AOMDataManager.addEditDataSet and the dialog closes.
				if(validateInputs()) {
					AOMDataManager.addEditDataSet(dataSet);
					dismiss();
				}
			}
		}
	}
	
	/**
	 * The viewing and editing parameters shadow the fields. The row shows if either one is true.
	 * Filters, enabled state and input type change only when editing with a type: text, or digits
	 * for value type 2.
	 */
	private void updateValueVisibility(boolean viewing, boolean editing, Type type) {
		int labelVisiblity = viewing ? View.VISIBLE : View.GONE;
		int inputVisibility = editing ? View.VISIBLE : View.GONE;
		int rowVisibility = (viewing || editing) ? View.VISIBLE : View.GONE;
		
		valueRow.setVisibility(rowVisibility);
		valueLabel.setVisibility(labelVisiblity);
		valueInput.setVisibility(inputVisibility);
		
		if(editing && type != null) {
			InputFilter[] filterArray = new InputFilter[1]; 
			// Limits the value by its byte length in the KSC5601 charset, using the type's value
			// length, rather than by character count.
			filterArray[0] = new ByteLengthFilter(type.getValueLen(),"KSC5601");
			valueInput.setFilters(filterArray);
			
			valueInput.setEnabled(true);
			valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
			
			// Value type 0 disables the field and any type other than 0 or 2 keeps the plain text
			// input set just above.
			switch (type.getValueType()) {
			case 2:
				valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case 0:
				valueInput.setEnabled(false);
				break;
			}
		}
	}
	
	private void sendSaveRequest() {
		// validateInputs also writes the inputs into dataSet, so the packet built below carries
		// the edited values.
		if(validateInputs()) {
			
			// show loading
			parentHandler.sendEmptyMessage(100);
			settingInProgress = true;

			CtrlAomButtonSet packet = new CtrlAomButtonSet();
			packet.update(dataSet);
			
			Message msg = new Message();
			// send the AOM button set request
			msg.what = 201;
			// One string holds the charset name, the marker "__CHAR__", then the packet XML built
			// with that same charset.
			msg.obj = dataManager.getCharset() + "__CHAR__" + packet.getXMLMessage(dataManager.getCharset()); 
			parentHandler.sendMessage(msg);
		}
	}
	
	private void updateButtons(boolean editing) {
		// Only viewModeButtons and editModeButton are toggled; actionButton is left as it is.
		viewModeButtons.setVisibility(editing ? View.VISIBLE : View.GONE);
		editModeButton.setVisibility(editing ? View.VISIBLE : View.GONE);
	}
	
	private void setTypeListShown(boolean visibile) {
		// The overlay follows the picker's visibility, and opening it moves focus to the search
		// field.
		if(visibile) {
			typePopupOverlay.setVisibility(View.VISIBLE);
			typePopup.requestFocus();
		}
		else {
			typePopupOverlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks line, then type, then value, toasts only the first one missing, and writes all four
	 * fields into dataSet only when every check passes; the name is not checked.
	 */
	private boolean validateInputs() {
		boolean result = false;
		
		String lineNumber = lineSelector.getText().toString();
		String name = nameInput.getText().toString();
		String value = valueInput.getText().toString();
		
		String type = typeSelector.getText().toString();
		// With no tag, or a tag matching no Type, needValue stays 0 and no value is required.
		String typeCode = typeSelector.getTag() != null ? typeSelector.getTag().toString() : null;
		
		Type dataType = null;
		for(int i = 0 ; i < typeList.size() ; i++) {
			Type t = (Type)typeList.get(i);
			if(TextUtils.equals(typeCode, t.getCode())) {
				dataType = t;
				break;
			}
		}
		
		int needValue = 0;
		boolean valueMissing = false;
		
		if(dataType != null) {
			needValue = dataType.getNeedValue();
		}
		
		if(needValue == 1) {
			valueMissing = TextUtils.isEmpty(value);
		}
		else {
			// A type that needs no value stores null, discarding any text left in the value input.
			value = null;
		}
		
		if (TextUtils.isEmpty(lineNumber)) {
			BNSLog.Toast(R.string.err_emptyAomLine);
		}
		else if (TextUtils.isEmpty(type)) {
			BNSLog.Toast(R.string.err_emptyAomType);
		}
		else if (valueMissing) {
			BNSLog.Toast(R.string.err_emptyAomValue);
		}
		else {
			dataSet.setLineNumber(lineNumber);
			dataSet.setType(typeCode);
			dataSet.setName(name);
			dataSet.setValue(value);
			
			result = true;
		}
		
		return result;
	}
	
	public boolean isSetting() {
		return settingInProgress;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open type picker, and only a later press closes the dialog.
		if(typePopup.isShowing()) {
			typePopup.dismiss();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		
		switch (viewID) {
		case R.id.aom_detail_dialog_close_button:
			if(typePopup.isShowing()) {
				typePopup.dismiss();
			}
			else {
				dismiss();
			}
			break;
		case R.id.aom_detail_dialog_line_selector:
			// Offers the manager's current line list in a chooser whose picks go to
			// LineSelectListener; with no lines the click does nothing.
			if (dataManager.getLineList() != null && dataManager.getLineList().size() > 0) {
		        //Line Number List Create
				String[] lineNumbers = dataManager.getLineList()
						.toArray(new String[dataManager.getLineList().size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(R.string.COM_MSG_TITLE_SELECT_LINE)
						.setItems(lineNumbers, new LineSelectListener(this, lineNumbers))
						.create().show();
			}
			break;
		case R.id.aom_detail_dialog_type_selector:
			typePopup.show();
			break;
		case R.id.aom_detail_dialog_btn_edit:
			handleAction(true);
			break;
		case R.id.aom_detail_dialog_btn_save:
			handleAction(false);
			break;
		case 2131034442:
			dismiss();
			break;
		}
	}

	@Override
	public void onTypeListItemClick(Type type) {
		// Only the fields change here; dataSet receives the new type code when validateInputs
		// runs.
		typeLabel.setText(type.getDisplayName());
		typeSelector.setText(type.getDisplayName());
		typeLabel.setTag(type.getCode());
		typeSelector.setTag(type.getCode());
		if(type.getNeedValue() == 1) {
			updateValueVisibility(false, true, type);
		}
		else {
			updateValueVisibility(false, false, null);
		}
		// Hides the overlay now; TypeListView.onItemClick then dismisses the picker, which reports
		// hidden again.
		setTypeListShown(false);
	}
	
	@Override
	public void onTypeListVisibleChange(boolean visible) {
		setTypeListShown(visible);
	}
	
	public void setAOMDataSet(int mode, AOMDataSet dataSet) {
		// Every call starts in the viewing state; the layout is set first, then populateFields
		// fills the fields and settles the value row for the type.
		viewing = true;
		
		this.mode = mode;
		this.dataSet = dataSet;
		updateLayout();
		
		populateFields(dataSet);
	}
	
	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}
	
	public void updateControlPacket(ControlPacket packet) {
		// Other commands are ignored and leave settingInProgress unchanged.
		if(TextUtils.equals("AomButtonSet", packet.getCommand())) {
			String message = packet.getMessage();
			
			CtrlAomButtonSetResult result = CtrlAomButtonSetResult.parse(message);
			
			// On success, a normal-mode edit returns to viewing with the saved values and add mode
			// closes; edit mode gets no toast and stays open.
			if(result.isSuccess()) {
				dataSet.save();
				
				if(mode == AOM_MODE_NORMAL) {
					if(!viewing) {
						BNSLog.Toast(R.string.ms_setSuccess);
						viewing = true;
						updateLayout();
						populateFields(dataSet);
					}
				}
				else if(mode == AOM_MODE_ADD) {
					BNSLog.Toast(R.string.ms_addSuccess);
					dismiss();
				}
			}
			else {
				// On failure restore() is called while the inputs keep what the user typed, so the
				// save can be tried again.
				dataSet.restore();
				
				if(mode == AOM_MODE_NORMAL) {
					if(!viewing) {
						BNSLog.Toast(R.string.ms_setFail);
					}
				}
				else if(mode == AOM_MODE_ADD) {
					BNSLog.Toast(R.string.ms_addFail);
				}
			}
			
			// Cleared for every AomButtonSet reply, success or failure, together with the loading
			// message below.
			settingInProgress = false;
			// close loading
			parentHandler.sendEmptyMessage(101);
		}
	}
}
