package com.obderia.netservice.dto.xml;

import java.util.ArrayList;

/**
 * The item list starts empty and has no setter, so items are added through getPresenceItemList.
 */
public class XMLPresence{
	private String modeName;
	private boolean enable;

	private ArrayList presenceItemList = new ArrayList();

	/**
	 * @return the modeName
	 */
	public String getModeName() {
		return modeName;
	}

	public ArrayList getPresenceItemList() {
		return presenceItemList;
	}

	/**
	 * @return the enable
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * @param enable
	 *            the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * @param modeName
	 *            the modeName to set
	 */
	public void setModeName(String modeName) {
		this.modeName = modeName;
	}
}
