/*
 * Opens PresenceSettingActivity for the tapped PresenceButton, passing the button's own index as
 * the PresenceInfoIndex extra.
 */
package com.obderia.idle.setting;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.obderia.idle.custom.PresenceButton;
import com.obderia.idle.dto.PresenceInfo;

/**
* PresenceButton에 대한 클릭 이벤트 처리  
* 
*/
class PresenceButtonClickListener implements OnClickListener{
	final PresenceActivity activity;
	
	PresenceButtonClickListener(PresenceActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View view) {
		PresenceButton pBtn = (PresenceButton)view;
		
		PresenceInfo presenceInfo = pBtn.getPresenceInfo();
		
		Intent intent = new Intent(activity.getBaseContext(), PresenceSettingActivity.class);
		
		// This check only logs: when the button's info is not in presenceInfoList or its index is
		// negative, the activity is still started with that index.
		if(activity.presenceInfoList.indexOf(presenceInfo)<0 || pBtn.getBtnIdx()  <0){
			Log.i("PresenceActivity","Critical Error : Invalid Idex :" + activity.presenceInfoList.indexOf(presenceInfo) 
					+ ", " + pBtn.getBtnIdx() );
		}
		intent.putExtra("PresenceInfoIndex",pBtn.getBtnIdx());
		activity.startActivity(intent);
	}
}
