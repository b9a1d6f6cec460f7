/*
 * Lists the names of files in the app's external folder, filtered by CsvTxtFileFilter and sorted,
 * through a FileListAdapter that reads the package-visible fileNames. A tap returns the folder
 * path joined to the chosen name with RESULT_OK and closes the screen.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.obderia.common.EnvironmentCheck;
import com.obderia.wecontacts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks an install list (.csv or .txt) from the app's storage folder and returns its path as
 * NFCSimpleSettingActivity.TAG_INFO_FILE_PATH.
 */
public class NFCSimpleSettingFileListActivity extends Activity implements OnItemClickListener {

	List<String> fileNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_simple_setting_file_list);

		String[] names = new File(EnvironmentCheck.getExternalSDMPath()).list(new CsvTxtFileFilter(this));
		fileNames = new ArrayList<String>();
		// File.list returns null when the folder is missing or unreadable; the list then stays
		// empty.
		if (names != null) {
			// Natural String order is used, so uppercase names sort before lowercase ones.
			Arrays.sort(names);
			fileNames.addAll(Arrays.asList(names));
		}
		ListView list = (ListView) findViewById(R.id.nfc_simple_setting_file_list);
		list.setAdapter(new FileListAdapter(this));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		// No separator is added between folder and name, so the result depends on
		// getExternalSDMPath already ending in one.
		result.putExtra(NFCSimpleSettingActivity.TAG_INFO_FILE_PATH, EnvironmentCheck.getExternalSDMPath() + fileNames.get(position));
		setResult(RESULT_OK, result);
		finish();
	}
}
