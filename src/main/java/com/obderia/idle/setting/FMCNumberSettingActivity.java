/*
 * Edits one text value, stored under setting_fmc_number through PreferencesManager's hot-desking
 * getter and setter. onCreate loads it into the text field, done saves the field as typed and
 * closes, and home or back close without saving.
 */
package com.obderia.idle.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.R;

public class FMCNumberSettingActivity extends BindActivity implements OnClickListener {

	private EditText numberEdit;
	
	@Override
	protected void onBindComplete() {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_home: case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done: {
			// The text is saved as typed with no checks, so an empty field stores an empty string.
			PreferencesManager.setHotDeskingPrefValue("setting_fmc_number", numberEdit.getText().toString());
			finish();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fmc_number_setting);

		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		((TextView)findViewById(R.id.content_title)).setText(R.string.fmc_number_setting);
			
		numberEdit = (EditText)findViewById(R.id.edit_fmc_number);
		numberEdit.setText(PreferencesManager.getHotDeskingPrefValue("setting_fmc_number"));
	}
	
	@Override
	protected void onFmcSvcConnected() {
	}
}
