/*
 * Builds a Register request like the one in CtrlAuth but without ID or password. Callers set the
 * MAC address, phone number, version and contact view. makeXMLMessage writes them into one Request
 * element, with the FMC value read from the ConnectionManager when the message is built.
 */
package com.obderia.netservice.dto.control;

import android.os.Build;
import android.text.TextUtils;

import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.define.CtrlMessageType;

public class CtrlAuthDeskPhoneIP extends ControlMessage {
	public static final String COMMAND =  "Register";

	private static final String[] stateValues = { "ON", "OFF" };

	private String macAddress;
	private String minNumber;
	
	private String versionName;
	private String versionCode;
	
	/**
	 * Starts at OFF; isContactViewEnable reports true only after setContactViewEnable(true).
	 */
	private String contactView = stateValues[1];
	private String fmcNumber = "";

	public CtrlAuthDeskPhoneIP() {
		super(CtrlMessageType.AuthDeskPhoneIP, COMMAND);
	}

	public String getFmcNumber() {
		return fmcNumber;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getMinNumber() {
		return minNumber;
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
		// The same minNumber is sent twice, as MIN and as TEL. Unlike the ID and PW in CtrlAuth,
		// no value here is HTML-encoded.
		xml.append("<MIN>" + minNumber + "</MIN>");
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

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setMinNumber(String minNumber) {
		this.minNumber = minNumber;
	}

	public void setVersionCode(int version) {
		// Zero-padded to four digits, so 42 gives 0042; longer numbers are kept whole.
		this.versionCode = String.format("%04d", version);
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
