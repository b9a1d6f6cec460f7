/*
 * An immutable pair of strings, built only inside its package, where NFCSimpleSettingManager
 * creates one per parsed line with both values already trimmed.
 */
package com.obderia.idle.dto;

/**
 * One entry of the NFC simple setting install list: a desk phone's MAC address and the item name
 * it is set up with.
 */
public class NFCSimpleSettingInfo {

	private final String macAddress;
	private final String itemsName;

	NFCSimpleSettingInfo(String macAddress, String itemsName) {
		this.macAddress = macAddress;
		this.itemsName = itemsName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getItemsName() {
		return itemsName;
	}
}
