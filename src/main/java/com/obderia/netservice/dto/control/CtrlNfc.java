/*
 * Builds the request that hands the mobile's identity and connection details to the desk phone:
 * MAC, device type, ID, password, number, FMC, connection mode and IP. Each value is filled
 * through its setter before the body is built.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

// The mobile's identity handed to the desk phone by NFC (only the body is used: getNFCMessage)
public class CtrlNfc extends ControlMessage {
	public static final String COMMAND = "NFC";

	/**
	 * Every field starts as a non-null default, so an unset value becomes an empty element rather
	 * than the text null; connection starts as none.
	 */
	private String id = "";
	private String password = "";
	private String minNumber = "";
	private String macAddress = "";
	private String fmc = "";
	private String connection = "none";
	private String ip = "";

	public CtrlNfc() {
		super(CtrlMessageType.NFC, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder xml = new StringBuilder(1000);
		// Free-text fields are HTML-encoded so a < or & in them cannot break the XML; the device
		// type and connection are appended as they stand.
		xml.append("<Request>");
		xml.append("<MAC>" + TextUtils.htmlEncode(macAddress) + "</MAC>");
		xml.append("<DeviceType>" + this.deviceType.toString() + "</DeviceType>");
		xml.append("<ID>" + TextUtils.htmlEncode(id) + "</ID>");
		xml.append("<PW>" + TextUtils.htmlEncode(password) + "</PW>");
		xml.append("<TEL>" + TextUtils.htmlEncode(minNumber) + "</TEL>");
		xml.append("<FMC>" + TextUtils.htmlEncode(fmc) + "</FMC>");
		xml.append("<Connection>" + connection + "</Connection>");
		xml.append("<IP>" + TextUtils.htmlEncode(ip) + "</IP>");
		xml.append("</Request>");

		return xml.toString();
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public void setFmc(String fmc) {
		this.fmc = fmc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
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
}
