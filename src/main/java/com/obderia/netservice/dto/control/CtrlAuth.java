/*
 * Builds the Register request that sends a device's MAC address, device type, ID, password, phone
 * number, model name, app version and contact-view setting. Callers fill the fields through the
 * setters. makeXMLMessage then writes them as one Request element, with the FMC value read from
 * the ConnectionManager at the moment the message is built.
 */
package com.obderia.netservice.dto.control;

import android.os.Build;
import android.text.TextUtils;

import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.define.CtrlMessageType;

public class CtrlAuth extends ControlMessage {
	public static final String COMMAND =  "Register";

	private static final String[] stateValues = { "ON", "OFF" };

	private String macAddress;
	private String minNumber;
	private String password;
	private String id;
	
	private String versionName;
	private String versionCode;
	
	/**
	 * Contact view starts at OFF. Only setContactViewEnable changes it, and isContactViewEnable is
	 * true only for ON.
	 */
	private String contactView = stateValues[1];
	
	private String fmcNumber = "";

	public CtrlAuth() {
		super(CtrlMessageType.Auth, COMMAND);
	}

	public String getFmcNumber() {
		return fmcNumber;
	}

	public String getId() {
		return id;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getMinNumber() {
		return minNumber;
	}

	public String getPassword() {
		return password;
	}

	public boolean isContactViewEnable() {
		return TextUtils.equals(contactView, stateValues[0]);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder xml = new StringBuilder(1000);
		xml.append("<Request>");
		xml.append("<MAC>" + this.macAddress + "</MAC>");
		xml.append("<DeviceType>" + this.deviceType.toString() + "</DeviceType>");
		// Only ID and PW are HTML-encoded. String.valueOf turns a null into the text "null" before
		// encoding, and the other values are inserted as they are.
		xml.append("<ID>" + TextUtils.htmlEncode(String.valueOf(id)) + "</ID>");
		xml.append("<PW>" + TextUtils.htmlEncode(String.valueOf(password)) + "</PW>");
		xml.append("<TEL>" + minNumber + "</TEL>");
		xml.append("<DevName>" + Build.MODEL + "</DevName>");
		xml.append("<Version code=\"" + versionCode + "\">" + versionName + "</Version>");
		xml.append("<ContactView>" + contactView + "</ContactView>");
		xml.append("<FMC>" + ConnectionManager.getManager().getFmcNumber() + "</FMC>");
		xml.append("</Request>");

		return xml.toString();
	}

	public void setContactViewEnable(boolean enable) {
		if (enable) {
			this.contactView = stateValues[0];
		} else {
			this.contactView = stateValues[1];
		}
	}

	public void setFmcNumber(String fmcNumber) {
		this.fmcNumber = fmcNumber;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setMinNumber(String minNumber) {
		this.minNumber = minNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVersionCode(int version) {
		// Pads to at least four digits: 7 becomes 0007, while 12345 stays 12345 and is not cut.
		this.versionCode = String.format("%04d", version);
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
