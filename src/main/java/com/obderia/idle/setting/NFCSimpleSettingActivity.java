/*
 * Loads NFC setting info and then lets the user write it or list it. The list button opens a
 * two-item dialog: either type a URL, which runs CsvDownloadTask on a new thread, or pick a file
 * from NFCSimpleSettingFileListActivity, whose path comes back in onActivityResult.
 * applySettingInfo parses the file through NFCSimpleSettingManager and shows the NFC-setting and
 * info-list buttons only if parsing succeeds. The NFC button opens the tag screen when NFC is
 * usable; otherwise it opens system settings and checks NFC again when the user returns.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.aom.util.CustomDialog.InputStyle;
import com.obderia.common.EnvironmentCheck;
import com.obderia.idle.dto.NFCSimpleSettingManager;
import com.obderia.wecontacts.util.DeviceModle;

import java.util.ArrayList;
import com.obderia.wecontacts.R;

public class NFCSimpleSettingActivity extends Activity implements OnClickListener, OnItemClickListener, OnButtonClickListener, OnCancelListener {
	private CustomDialog listDialog;
	private CustomDialog inputDialog;
	
	private TextView infoTextView;
	private Button listButton;
	private Button nfcSettingButton;
	private Button infoListButton;

	/**
	 * The extra key under which the file-list screen sends back the chosen path.
	 */
	public static final String TAG_INFO_FILE_PATH = "info_file_path";
	/**
	 * List positions that match the order in which initListDialog adds the two items.
	 */
	private static final int ITEM_INPUT_TEXT = 0;
	private static final int ITEM_FILE_LIST = 1;
	private static final int REQUEST_PICK_FILE = 4124;
	private static final int REQUEST_NFC_SETTINGS = 1100;

	private static final int MSG_CODE_10 = 10;

	private static final int MSG_CODE_11 = 11;

	private static final int MSG_CODE_12 = 12;

	private static final int MSG_CODE_13 = 13;

	private static final int MSG_CODE_14 = 14;

	private static final int MSG_CODE_15 = 15;
	

	/**
	 * A null or empty path is ignored, so the earlier label and buttons stay as they were. A parse
	 * failure resets the label, hides both buttons and shows a toast.
	 */
	void applySettingInfo(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (NFCSimpleSettingManager.parse(path)) {
				infoTextView.setText(path);
				setButtonsVisible(true);
			} else {
				infoTextView.setText(R.string.label_empty_nfc_info);
				setButtonsVisible(false);
				Toast.makeText(this, R.string.fail_parse_nfc_info, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	ProgressDialog progressDialog;
	/**
	 * Field initializers run before onCreate. So the handler and the task receive this activity
	 * before any of its views or dialogs exist.
	 */
	Handler messageHandler = new NFCSimpleSettingHandler(this);
	private Runnable workRunnable = new CsvDownloadTask(this);
	private Thread importThread;
	/**
	 * These fields are package-private, so CsvDownloadTask and NFCSimpleSettingHandler, which sit
	 * in the same package, can read and write them.
	 */
	String inputText;
	int contentLength;
	
	/**
	 * Only the two follow-up buttons are toggled here; the list button always stays visible.
	 */
	private void setButtonsVisible(boolean visible) {
		nfcSettingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		infoListButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void initListDialog() {
		listDialog = new CustomDialog(this);
		listDialog.setTitleVisible(false);
		listDialog.setButtonVisible(false);
		listDialog.setListVisible(true);
		
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(getString(R.string.dialog_list_input));
		arrayList.add(getString(R.string.dialog_list_load));
		listDialog.setListArray(arrayList);
		
		listDialog.setOnItemClickListener(this);
	}

	private void initInputDialog() {
		inputDialog = new CustomDialog(this);
		inputDialog.setTitleVisible(false);
		inputDialog.setMessageText(R.string.dialog_message_input_url);
		inputDialog.setInputTextVisible(true);
		inputDialog.setInputTextType(InputStyle.Web);
		inputDialog.setLeftButtonText(R.string.ok);
		inputDialog.setRightButtonVisible(false);
		inputDialog.setOnButtonClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A picked path is applied only when the result is RESULT_OK and data is present.
		if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra(TAG_INFO_FILE_PATH);
				applySettingInfo(path);
			}
		} else if (requestCode == REQUEST_NFC_SETTINGS) {
			if (EnvironmentCheck.getCanUseNFC(this)) {
				Intent intent = new Intent(NFCSimpleSettingActivity.this, NFCSimpleSettingTagActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.can_not_use_nfc, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			finish();
			break;
		case R.id.button_list:
			listDialog.show();
			break;
		case R.id.button_nfc_setting:
			if (EnvironmentCheck.getCanUseNFC(this)) {
				Intent intent = new Intent(NFCSimpleSettingActivity.this, NFCSimpleSettingTagActivity.class);
				// Opened directly, the tag screen uses NO_HISTORY. When it is opened after
				// returning from system settings, it does not.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			} else {
				String action = Settings.ACTION_WIRELESS_SETTINGS;
				// Model type 4, and any device on API 18 or later, open the general settings
				// screen instead of the wireless settings screen.
				if(DeviceModle.getModelType() == 4 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
					action = Settings.ACTION_SETTINGS;
				}
				startActivityForResult(new Intent(action), REQUEST_NFC_SETTINGS);
			}
			break;
		case R.id.button_nfc_list:
			Intent intent = new Intent(NFCSimpleSettingActivity.this, NFCSimpleSettingInfoListActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_simple_setting);
		
		progressDialog = new ProgressDialog(this);
		// A horizontal bar whose progress runs from 0 to 100.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Cancelling this dialog shows only a toast.
		progressDialog.setOnCancelListener(this);
		
		initListDialog();
		initInputDialog();

		infoTextView = (TextView) findViewById(R.id.text_info_file_path);
		
		listButton = (Button) findViewById(R.id.button_list);
		listButton.setOnClickListener(this);
		
		nfcSettingButton = (Button) findViewById(R.id.button_nfc_setting);
		nfcSettingButton.setOnClickListener(this);
		
		infoListButton = (Button) findViewById(R.id.button_nfc_list);
		infoListButton.setOnClickListener(this);
		
		findViewById(R.id.btn_home).setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list dialog is dismissed after either choice, including a position that matches
		// neither constant.
		if (position == ITEM_INPUT_TEXT) {
			inputDialog.show();
		} else if (position == ITEM_FILE_LIST) {
			Intent intent = new Intent(NFCSimpleSettingActivity.this, NFCSimpleSettingFileListActivity.class);
			startActivityForResult(intent, REQUEST_PICK_FILE);
		}
		
		listDialog.dismiss();
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isCheckBoxChecked, String retrunString) {
		// Empty input is ignored. Each OK press stores the text in inputText and starts a new
		// thread that runs the same workRunnable instance.
		if (!TextUtils.isEmpty(retrunString)) {
			inputText = retrunString;
			importThread = new Thread(workRunnable);
			importThread.start();
		}
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isCheckBoxChecked, String retrunString) {
	}
}
