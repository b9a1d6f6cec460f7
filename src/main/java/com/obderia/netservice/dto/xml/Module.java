package com.obderia.netservice.dto.xml;

import java.util.ArrayList;

/**
 * The button list starts empty and has no setter, so callers fill it through getButtonList.
 */
public class Module{
	private int index;
	private ArrayList buttonList = new ArrayList ();
	/**
	 * @return the buttonList
	 */
	public ArrayList getButtonList() {
		return buttonList;
	}
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(String index) {
		this.index = Integer.parseInt(index);
	}
}
