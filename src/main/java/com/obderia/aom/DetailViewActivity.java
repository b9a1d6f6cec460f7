/*
 * Edits a single AOM button slot, which it finds by the device and key index given in the intent.
 * onCreate looks the slot up in AOMDataManager, fills the form and registers a receiver for the
 * desk phone's replies. onClick switches between viewing and editing, validates the form, copies
 * it into the slot with apply(), and then either queues the slot or sends it. onSetResult closes
 * the wait dialog when the matching reply arrives. The static AOMActivity.isEnteringDetailView
 * flag is set for the whole life of this activity.
 */
package com.obderia.aom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.aom.dto.AOMDataSet;
import com.obderia.aom.dto.AOMDevice;
import com.obderia.aom.util.AOMDataManager;
import com.obderia.netservice.dto.control.CtrlAomButtonSet;
import com.obderia.netservice.dto.control.CtrlAomButtonSetResult;
import com.obderia.netservice.dto.xml.Type;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

import java.util.ArrayList;

/**
 * One AOM button on the phone. Extra "DetailViewMode": 0 shows the button and, after Edit, saves
 * it; 1 edits it for the multi edit of AOMActivity (queued in AOMDataManager, nothing sent);
 * 2 programs an empty slot. Saving sends AomButtonSet and waits for the desk phone's reply.
 * "AOMDeviceIndex" is the module, "AOMKeyIndex" the slot in the module.
 */
public class DetailViewActivity extends BindActivity implements OnClickListener {

	public static final int MODE_VIEW = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_ADD = 2;

	private int mode;
	private boolean editing;
	private AOMDataSet dataSet;
	private AOMDataManager dataManager;
	private String lineNumber;
	private Type type;

	private TextView titleText;
	private Button lineButton;
	private Button typeButton;
	private EditText nameEdit;
	private View valueWrapper;
	private EditText valueEdit;
	private Button rightButton;
	private ProgressDialog progressDialog;
	private ReplyReceiver replyReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aom_detail_view);
		// Set before any early finish; onDestroy clears it again, including after the early finish
		// below.
		AOMActivity.isEnteringDetailView = true;

		dataManager = AOMDataManager.getInstance();
		Intent intent = getIntent();
		mode = intent.getIntExtra("DetailViewMode", MODE_VIEW);
		// A missing AOMKeyIndex defaults to -1, which fails findDataSet's range check; the null
		// result then finishes the activity before any view, dialog or receiver is set up.
		dataSet = findDataSet(intent.getIntExtra("AOMDeviceIndex", -1), intent.getIntExtra("AOMKeyIndex", -1));
		if (dataSet == null) {
			finish();
			return;
		}
		// Every mode but view opens straight into editing; view mode waits for the Edit tap.
		editing = mode != MODE_VIEW;

		titleText = (TextView) findViewById(R.id.aom_panel_create_text);
		lineButton = (Button) findViewById(R.id.aom_detail_view_line_number_edit);
		typeButton = (Button) findViewById(R.id.aom_detail_view_type_edit);
		nameEdit = (EditText) findViewById(R.id.aom_detail_view_name_edit);
		valueWrapper = findViewById(R.id.aom_detail_view_value_warpper);
		valueEdit = (EditText) findViewById(R.id.aom_detail_view_value_edit);
		rightButton = (Button) findViewById(R.id.aom_panel_create_right_btn);
		lineButton.setOnClickListener(this);
		typeButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		findViewById(R.id.aom_panel_create_left_btn).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.message_wait_a_moment));
		progressDialog.setCancelable(false);

		lineNumber = dataSet.getLineNumber();
		// An unprogrammed slot has an empty line, so the first known line is preselected; with no
		// lines at all it stays empty and validate() rejects the save.
		if (TextUtils.isEmpty(lineNumber) && dataManager.getLineList().size() > 0) {
			lineNumber = dataManager.getLineList().get(0);
		}
		// null when the stored code is not in the type list; the type button then shows the raw
		// code and the value row is hidden.
		type = findType(dataSet.getType());
		nameEdit.setText(dataSet.getName());
		valueEdit.setText(dataSet.getValue());
		updateLayout();

		replyReceiver = new ReplyReceiver();
		// Replies arrive as broadcasts whose action is the command name.
		registerReceiver(replyReceiver, new IntentFilter(CtrlAomButtonSet.COMMAND));
	}

	@Override
	protected void onDestroy() {
		AOMActivity.isEnteringDetailView = false;
		// replyReceiver is created after progressDialog and is null only after the early finish in
		// onCreate, so this check also guards the dialog.
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private AOMDataSet findDataSet(int deviceIndex, int keyIndex) {
		for (AOMDevice device : (ArrayList<AOMDevice>) dataManager.getAOMDeviceList()) {
			// deviceIndex is matched against the device's own index, while keyIndex is a position
			// in its slot list and must lie inside it.
			if (device.getIndex() == deviceIndex && keyIndex >= 0 && keyIndex < device.getAOMDataSetList().size()) {
				return (AOMDataSet) device.getAOMDataSetList().get(keyIndex);
			}
		}
		return null;
	}

	private Type findType(String code) {
		for (Type t : (ArrayList<Type>) dataManager.getAOMTypeList()) {
			if (TextUtils.equals(t.getCode(), code)) {
				return t;
			}
		}
		return null;
	}

	private void updateLayout() {
		// Add mode keeps its add title even while editing; otherwise the title follows the editing
		// flag.
		int title = mode == MODE_ADD ? R.string.aom_detail_title_add
				: (editing ? R.string.aom_detail_title_edit : R.string.aom_detail_title_view);
		titleText.setText(title);
		lineButton.setText(lineNumber);
		typeButton.setText(type != null ? type.getDisplayName() : dataSet.getType());
		lineButton.setEnabled(editing);
		typeButton.setEnabled(editing);
		nameEdit.setEnabled(editing);
		valueEdit.setEnabled(editing);
		valueWrapper.setVisibility(type != null && type.getNeedValue() == 1 ? View.VISIBLE : View.GONE);
		rightButton.setText(editing ? R.string.save : R.string.edit);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.aom_detail_view_line_number_edit) {
			// The chosen entry replaces lineNumber only in the activity; the slot itself is not
			// touched until apply().
			final String[] lines = dataManager.getLineList().toArray(new String[0]);
			new AlertDialog.Builder(this).setTitle(R.string.select_line_number)
					.setItems(lines, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							lineNumber = lines[which];
							updateLayout();
						}
					}).show();
		} else if (id == R.id.aom_detail_view_type_edit) {
			// Dialog positions map one-to-one onto the type list, so which indexes types directly.
			final ArrayList types = dataManager.getAOMTypeList();
			String[] names = new String[types.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((Type) types.get(i)).getDisplayName();
			}
			new AlertDialog.Builder(this).setTitle(R.string.aom_detail_type)
					.setItems(names, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							type = (Type) types.get(which);
							updateLayout();
						}
					}).show();
		} else if (id == R.id.aom_panel_create_left_btn) {
			finish();
		} else if (id == R.id.aom_panel_create_right_btn) {
			// The first tap in view mode only switches to editing; later taps save.
			if (!editing) {
				editing = true;
				updateLayout();
			} else if (validate()) {
				// Edit mode hands the changed slot to AOMDataManager and closes without sending
				// anything or waiting for a reply.
				if (mode == MODE_EDIT) {
					apply();
					AOMDataManager.addEditDataSet(dataSet);
					finish();
				} else {
					// The snapshot is taken before apply() so that a failed reply can restore the
					// values the slot had before this edit.
					dataSet.save();
					apply();
					CtrlAomButtonSet packet = new CtrlAomButtonSet();
					packet.update(dataSet);
					progressDialog.show();
					// The progress dialog cannot be cancelled and stays up until onSetResult sees
					// the reply for this slot.
					sendMessage(packet.getXMLMessage(dataManager.getCharset()), dataManager.getCharset());
				}
			}
		}
	}

	private boolean validate() {
		// Checks run in the order line, type, value, and only the first failure is shown; error 0
		// means everything passed.
		int error = 0;
		if (TextUtils.isEmpty(lineNumber)) {
			error = R.string.empty_line_number_message;
		} else if (type == null) {
			error = R.string.empty_type_message;
		} else if (type.getNeedValue() == 1 && valueEdit.getText().length() == 0) {
			error = R.string.empty_value_message;
		}
		if (error != 0) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
		return error == 0;
	}

	private void apply() {
		dataSet.setLineNumber(lineNumber);
		dataSet.setType(type.getCode());
		dataSet.setName(nameEdit.getText().toString());
		// A type that needs no value stores an empty value, even if text was left in the hidden
		// field.
		dataSet.setValue(type.getNeedValue() == 1 ? valueEdit.getText().toString() : "");
	}

	/** The desk phone's reply to the AomButtonSet of this slot. */
	void onSetResult(CtrlAomButtonSetResult result) {
		// Replies for other slots share the broadcast action, so they are ignored and the dialog
		// keeps waiting.
		if (result.getDevIndex() != dataSet.getDeviceIndex() || result.getIndex() != dataSet.getIndex()) {
			return;
		}
		progressDialog.dismiss();
		if (result.isSuccess()) {
			Toast.makeText(this, mode == MODE_ADD ? R.string.aom_add_success : R.string.aom_set_success,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Only the slot's fields go back to the snapshot; the activity stays open in editing
			// with the form as typed, so the user can retry.
			dataSet.restore();
			Toast.makeText(this, mode == MODE_ADD ? R.string.aom_add_fail : R.string.aom_set_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	class ReplyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reply text is parsed from the "message" extra and passed on; onSetResult checks
			// whether it belongs to this slot.
			onSetResult(CtrlAomButtonSetResult.parse(intent.getStringExtra("message")));
		}
	}
}
