/*
 * A menu with two rows that both open IPSettingActivity, one with IS_ADMIN false (the user row)
 * and one with IS_ADMIN true (the admin row). IPSettingActivity uses that flag to pick which web
 * page it loads. Only the home button closes this screen.
 */
package com.obderia.idle.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.R;

public class DeskPhoneSettingActivity extends BindActivity implements OnClickListener{

	private RelativeLayout ipSettingRow;
	private RelativeLayout adminIpSettingRow;
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_home:
			finish();
			break;
		// The braces give each case its own scope, so both can declare a variable named intent.
		case R.id.ip_setting_row: {
			Intent intent = new Intent(this, IPSettingActivity.class);
			intent.putExtra("IS_ADMIN", false);
			startActivity(intent);
		} break;
		
		case R.id.ip_setting_row_admin: {
			Intent intent = new Intent(this, IPSettingActivity.class);
			intent.putExtra("IS_ADMIN", true);
			startActivity(intent);
		} break;
		
		}
	}
	
	@Override
    protected void onBindComplete() {
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_desk_phone_setting);
		
		ipSettingRow = (RelativeLayout)this.findViewById(R.id.ip_setting_row);
		adminIpSettingRow = (RelativeLayout)this.findViewById(R.id.ip_setting_row_admin);
		
		ipSettingRow.setOnClickListener(this);
		adminIpSettingRow.setOnClickListener(this);
		this.findViewById(R.id.btn_home).setOnClickListener(this);
		
    }
    
	@Override
	protected void onFmcSvcConnected() {
	}
}
