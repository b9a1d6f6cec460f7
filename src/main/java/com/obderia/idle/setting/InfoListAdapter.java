/*
 * Supplies the activity's infoList of NFCSimpleSettingInfo entries to a list view, one row per
 * entry showing its MAC address and item name. Every call reads activity.infoList again instead of
 * holding a copy, so the rows reflect that field at the moment the view asks.
 */
package com.obderia.idle.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obderia.idle.dto.NFCSimpleSettingInfo;
import com.obderia.wecontacts.R;

class InfoListAdapter extends BaseAdapter{
	final NFCSimpleSettingInfoListActivity activity;
	
	InfoListAdapter( NFCSimpleSettingInfoListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		if(activity.infoList==null){
			return 0;
		}
		return activity.infoList.size();
	}

	@Override
	public Object getItem(int idx) {
		if(activity.infoList!=null && idx >= 0 && idx < activity.infoList.size()){
			return activity.infoList.get(idx);
		}
		return null;
	}

	@Override
	public long getItemId(int idx) {
		if(activity.infoList!=null && idx >= 0 && idx < activity.infoList.size()){
			return idx;
		}
		return 0;		
	}

	@Override
	public View getView(int idx, View view, ViewGroup parent) {
		// A row is inflated only when no recycled view is handed in.
		if(view==null){
			LayoutInflater lf = activity.getLayoutInflater();
			view = lf.inflate(R.layout.nfc_simple_setting_info_item,null);
		}
		NFCSimpleSettingInfo info = activity.infoList.get(idx);
		
		// The MAC address is shown in the view with id title_text, the item name in itemNameTv.
		TextView macAddressTv = (TextView)view.findViewById(R.id.title_text);
		TextView itemNameTv = (TextView)view.findViewById(R.id.itemNameTv);
		
		macAddressTv.setText(info.getMacAddress());
		itemNameTv.setText(info.getItemsName());
		
		return view;
	}

}
