/*
 * Narrows a directory listing to names ending in .csv or .txt. The match is case-sensitive, so a
 * name ending in .CSV is rejected.
 */
package com.obderia.idle.setting;

import java.io.File;
import java.io.FilenameFilter;

/**
* csv 값과 txt 값만 파일 필터링하도록.. 
* 
*/
class CsvTxtFileFilter implements FilenameFilter {
	final NFCSimpleSettingFileListActivity activity;
	
	CsvTxtFileFilter(NFCSimpleSettingFileListActivity activity){
		this.activity = activity;
	}
 @Override
 public boolean accept(File dir, String filename) {
     return filename.endsWith(".csv") || filename.endsWith(".txt");
 }		
};
