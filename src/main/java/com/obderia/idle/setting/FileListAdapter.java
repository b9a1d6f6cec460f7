/*
 * Supplies the file names in the activity's fileNames list to a list view, one text row per name.
 * No copy of the list is kept: every call reads activity.fileNames again, so the rows follow
 * whatever that field holds when the view asks.
 */
package com.obderia.idle.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.obderia.wecontacts.R;

class FileListAdapter extends BaseAdapter{
	final NFCSimpleSettingFileListActivity activity;
	
	FileListAdapter(NFCSimpleSettingFileListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the view stays empty instead of failing.
		if(activity.fileNames==null){
			return 0;
		}
		return activity.fileNames.size();
	}

	@Override
	public Object getItem(int idx) {
		if(activity.fileNames!=null && idx >= 0 && idx < activity.fileNames.size()){
			return activity.fileNames.get(idx);
		}
		return null;
	}

	@Override
	public long getItemId(int idx) {
		// The id is just the position; an index outside the list yields 0.
		if(activity.fileNames!=null && idx >= 0 && idx < activity.fileNames.size()){
			return idx;
		}
		return 0;		
	}

	@Override
	public View getView(int idx, View view, ViewGroup parent) {
		// A recycled row is reused when one is passed in; a row is inflated only when none is
		// given.
		if(view==null){
			LayoutInflater lf = activity.getLayoutInflater();
			view = lf.inflate(R.layout.nfc_simple_setting_file_item,null);
		}
		String fileName=activity.fileNames.get(idx);
		
		TextView fileNameTv = (TextView)view.findViewById(R.id.fileNameTv);
		fileNameTv.setText(fileName);
		return view;
	}

}
