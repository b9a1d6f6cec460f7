/*
 * Shows the caller-ID and notification settings as checkbox rows. onCreate loads each saved value
 * from PreferencesManager, and the done button writes them back. Row clicks only flip checkboxes
 * in memory, while keeping one link: screen-off, bell and vibration depend on the main enable box.
 * Home and back close the screen without saving, so any edits are dropped. Two rows can be hidden,
 * one by the install type from EnvironmentCheck and one by the model name from ConnectionManager.
 */
package com.obderia.idle.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.NotiManager;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectHotDeskingActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.R;

public class CidNotiActivity extends BindActivity implements OnClickListener, OnCheckedChangeListener {
	/**
	 * These checkboxes hold the pending, unsaved values. The done handler reads only from them, so
	 * whatever they show when done is pressed is what gets stored.
	 */
	CheckBox cidEnableCheck;
	CheckBox screenOffCheck;
	CheckBox bellCheck;
	CheckBox vibrationCheck;
	CheckBox notiCheck;
	CheckBox outgoingOptCheck;

	/**
	 * Clicks land on these row views, and onClick flips the checkbox that belongs to each row.
	 */
	View enableRow;
	View screenOffRow;
	View bellRow;
	View vibrationRow;
	View notiRow;
	View hotDeskingRow;
	View outgoingRow;
	
//	install type 설치형, 포팅형의 설정여부 구분
	private View deskPhoneTypeRow;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_home: case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done: {
			// Every preference is written first. Then the same checkbox values go to the inherited
			// setCIDEnable, setCIDSound and setCIDVibe, and finally the notification is shown or
			// dismissed.
			PreferencesManager.setPrefBooleanValue("setting_cid_enable", cidEnableCheck.isChecked());
			PreferencesManager.setPrefBooleanValue("setting_cid_enable_on_screen_off", screenOffCheck.isChecked());
			PreferencesManager.setPrefBooleanValue("setting_cid_enable_use_bell", bellCheck.isChecked());
			PreferencesManager.setPrefBooleanValue("setting_cid_use_vibration", vibrationCheck.isChecked());
			PreferencesManager.setPrefBooleanValue("setting_outgoingopt_enable", outgoingOptCheck.isChecked());
			PreferencesManager.setPrefBooleanValue("setting_callmove_use_noti", notiCheck.isChecked());
			
			setCIDEnable(cidEnableCheck.isChecked());
			setCIDSound(bellCheck.isChecked());
			setCIDVibe(vibrationCheck.isChecked());
			
			// The notification option defaults to true in onCreate. So on a first visit, pressing
			// done shows the notification unless the user unchecked it.
			if (notiCheck.isChecked()) {
				NotiManager.show(this, true);
			} else {
				NotiManager.dismiss(this);
			};
			finish();
			break;
		}
		case R.id.row_enable:
			// Turning the main switch off also clears the three sub-options, so they are not
			// stored as on under a disabled switch. Turning it back on leaves them off.
			if (cidEnableCheck.isChecked()) {
				cidEnableCheck.setChecked(false);
				
				screenOffCheck.setChecked(false);
				bellCheck.setChecked(false);
				vibrationCheck.setChecked(false);
			} else {
				cidEnableCheck.setChecked(true);
			};
			break;
		case R.id.row_screen_off:
			// Checking a sub-option forces the main box on, but unchecking one leaves it as it is.
			// For example, with enable off, tapping the screen-off row sets both screen-off and
			// enable to true.
			if (screenOffCheck.isChecked()) {
				screenOffCheck.setChecked(false);
			} else {
				screenOffCheck.setChecked(true);
				cidEnableCheck.setChecked(true);
			};
			break;
		case R.id.row_bell:
			if (bellCheck.isChecked()) {
				bellCheck.setChecked(false);
			} else {
				bellCheck.setChecked(true);
				cidEnableCheck.setChecked(true);
			};
			break;
		case R.id.row_vibration:
			if (vibrationCheck.isChecked()) {
				vibrationCheck.setChecked(false);
			} else {
				vibrationCheck.setChecked(true);
				cidEnableCheck.setChecked(true);
			};
			break;
		// The outgoing and notification options toggle on their own and have no link to the enable
		// box.
		case R.id.row_outgoing_opt:
			if (outgoingOptCheck.isChecked()) {
				outgoingOptCheck.setChecked(false);
			} else {
				outgoingOptCheck.setChecked(true);
			};
			break;
		case R.id.row_noti:
			if (notiCheck.isChecked()) {
				notiCheck.setChecked(false);
			} else {
				notiCheck.setChecked(true);
			};
			break;
		case R.id.row_hotdesking: {
			// OutFinish is passed as true to the hot-desking screen. This screen stays underneath
			// it, and its unsaved checkbox state stays as it was.
			Intent intent = new Intent(CidNotiActivity.this, ConnectHotDeskingActivity.class);
			intent.putExtra("OutFinish", true);
			startActivity(intent);
			break;
		}
		}

	}

	@Override
	protected void onBindComplete() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because Android rejects window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cid_noti);
		
		deskPhoneTypeRow = findViewById(R.id.install_type_row);
		
		enableRow = findViewById(R.id.row_enable);
		enableRow.setOnClickListener(this);
		screenOffRow = findViewById(R.id.row_screen_off);
		screenOffRow.setOnClickListener(this);
		bellRow = findViewById(R.id.row_bell);
		bellRow.setOnClickListener(this);
		vibrationRow = findViewById(R.id.row_vibration);
		vibrationRow.setOnClickListener(this);
		notiRow = findViewById(R.id.row_noti);
		notiRow.setOnClickListener(this);
		outgoingRow = findViewById(R.id.row_outgoing_opt);
		outgoingRow.setOnClickListener(this);
		hotDeskingRow = findViewById(R.id.row_hotdesking);
		hotDeskingRow.setOnClickListener(this);
		
		cidEnableCheck = (CheckBox)findViewById(R.id.check_enable);
		cidEnableCheck.setOnCheckedChangeListener(this);
		screenOffCheck  = (CheckBox)findViewById(R.id.check_screen_off);
		screenOffCheck.setOnCheckedChangeListener(this);
		bellCheck = (CheckBox)findViewById(R.id.check_bell);
		bellCheck.setOnCheckedChangeListener(this);
		vibrationCheck = (CheckBox)findViewById(R.id.check_vibration);
		vibrationCheck.setOnCheckedChangeListener(this);
		outgoingOptCheck = (CheckBox)findViewById(R.id.check_outgoing_opt);
		outgoingOptCheck.setOnCheckedChangeListener(this);
		notiCheck = (CheckBox)findViewById(R.id.check_noti);
		notiCheck.setOnCheckedChangeListener(this);
		
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		((TextView)findViewById(R.id.content_title)).setText(R.string.setting_incomming_title);
		
		// Every option defaults to false when it has never been saved, except the notification
		// option, which defaults to true.
		cidEnableCheck.setChecked(PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_enable", false));
		screenOffCheck.setChecked(PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_enable_on_screen_off", false));
		bellCheck.setChecked(PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_enable_use_bell", false));
		vibrationCheck.setChecked(PreferencesManager.getPrefBooleanValueWithDefault("setting_cid_use_vibration", false));
		outgoingOptCheck.setChecked(PreferencesManager.getPrefBooleanValueWithDefault("setting_outgoingopt_enable", false));
		notiCheck.setChecked(PreferencesManager.getPrefBooleanValueDefaultTrue("setting_callmove_use_noti"));
		
//		install type에 따라 설정 항목 구분 (2: 포팅형이면 숨김)
		if(EnvironmentCheck.isDeskPhoneType() == 2) {
			deskPhoneTypeRow.setVisibility(View.GONE);
		}
		
		// The hot-desking row and its three dividers stay visible only when the model name exactly
		// equals this literal. A null name, or any other string, hides them, and compareTo is
		// case-sensitive.
		String model = ConnectionManager.getModeleName();
		if (model == null || model.compareTo("SMT-i5343") != 0) {
			hotDeskingRow.setVisibility(View.GONE);
			findViewById(R.id.hotdesking_divider_top).setVisibility(View.GONE);
			findViewById(R.id.hotdesking_divider_center).setVisibility(View.GONE);
			findViewById(R.id.hotdesking_divider_bottom).setVisibility(View.GONE);
		};

	}



	@Override
	protected void onFmcSvcConnected() {
	}
}
