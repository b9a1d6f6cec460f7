/*
 * Holds the programmed fields and live state of one AOM button slot. setButton copies a desk-phone
 * Button in, initialize clears the slot to empty, and save/restore let an edit be undone.
 */
package com.obderia.aom.dto;

import android.text.TextUtils;

import com.obderia.netservice.dto.xml.Button;

/**
 * One button slot of an AOM device: the desk phone's button at key index `index` of device
 * `deviceIndex`, with a snapshot that save() takes and restore() puts back.
 */
public class AOMDataSet {

	private final int deviceIndex;
	private final int index;
	private String lineNumber;
	private String type;
	private String name;
	private String value;
	private String stateInfo;
	private String color;

	/**
	 * Snapshot of line, type, name and value only; stateInfo and color are left out, so restore
	 * leaves them as they are.
	 */
	private String[] saved;

	public AOMDataSet(int deviceIndex, int index) {
		this.deviceIndex = deviceIndex;
		this.index = index;
		initialize();
	}

	/** Takes the programmed values of a button from the desk phone. */
	public void setButton(Button button) {
		lineNumber = button.getLine();
		type = button.getType();
		name = button.getName();
		value = button.getValue();
		stateInfo = button.getStateInfo();
		color = button.getColor();
	}

	/** A slot is empty while no function (type code) is programmed on it. */
	public boolean isEmpty() {
		return TextUtils.isEmpty(type);
	}

	public void initialize() {
		lineNumber = "";
		type = "";
		name = "";
		value = "";
		// An empty slot starts in state OFF with no colour, which getBLF reports as 0.
		stateInfo = "OFF";
		color = null;
	}

	public void save() {
		saved = new String[] { lineNumber, type, name, value };
	}

	public void restore() {
		// Does nothing until save() has run once; a later save replaces the snapshot.
		if (saved != null) {
			lineNumber = saved[0];
			type = saved[1];
			name = saved[2];
			value = saved[3];
		}
	}

	/** LED icon of the button's colour: 0 red (the desk phone's default), 1 green, 2 any other. */
	public int getBLF() {
		// Colour names match ignoring case, so "green" and "GREEN" both give 1.
		if (color == null || color.length() == 0 || color.equalsIgnoreCase("RED")) {
			return 0;
		}
		return color.equalsIgnoreCase("GREEN") ? 1 : 2;
	}

	public void setState(String stateInfo, String color) {
		this.stateInfo = stateInfo;
		// An empty colour keeps the previous one, so a state update without a colour leaves the
		// LED as it was.
		if (!TextUtils.isEmpty(color)) {
			this.color = color;
		}
	}

	public String getStateInfo() {
		return stateInfo;
	}

	public int getDeviceIndex() {
		return deviceIndex;
	}

	public int getIndex() {
		return index;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
