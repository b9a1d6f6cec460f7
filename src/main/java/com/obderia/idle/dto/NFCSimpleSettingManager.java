/*
 * Parses the install file into a static list that parse replaces and getInfoList hands out. Both
 * methods are synchronized on the class, so getInfoList waits while a parse is running.
 */
package com.obderia.idle.dto;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the install list of the NFC simple setting, read from a .csv or .txt file: one desk phone
 * a line, "MAC address,item name". A file with a line of any other form is refused as a whole.
 */
public class NFCSimpleSettingManager {

	/**
	 * Matches six hex pairs, with an optional ':' or '-' after each of the first five, so
	 * 00:1A:2B:3C:4D:5E, 00-1A-2B-3C-4D-5E and 001A2B3C4D5E all match.
	 */
	private static final String MAC_PATTERN = "([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}";

	private static List<NFCSimpleSettingInfo> infoList = new ArrayList<NFCSimpleSettingInfo>();

	public static synchronized boolean parse(String path) {
		List<NFCSimpleSettingInfo> list = new ArrayList<NFCSimpleSettingInfo>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				// Splits at the first comma or tab only, so an item name may itself contain
				// commas.
				String[] fields = line.split("[,\t]", 2);
				if (fields.length != 2 || !fields[0].trim().matches(MAC_PATTERN) || fields[1].trim().length() == 0) {
					infoList = new ArrayList<NFCSimpleSettingInfo>();
					return false;
				}
				list.add(new NFCSimpleSettingInfo(fields[0].trim(), fields[1].trim()));
			}
		} catch (IOException e) {
			// A read error, including a missing file, leaves an empty list, and parse then returns
			// false.
			list.clear();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		infoList = list;
		return !list.isEmpty();
	}

	public static synchronized List<NFCSimpleSettingInfo> getInfoList() {
		return infoList;
	}
}
