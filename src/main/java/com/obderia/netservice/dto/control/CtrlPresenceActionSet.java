/*
 * Builds the request that switches presence handling on or off by writing on or off into <action>.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

// Turns the presence functions on or off; the value is the one the presence query reports in <action>
public class CtrlPresenceActionSet extends ControlMessage {
	public static final String COMMAND = "SetPresenceAction";
	private static final String[] enableValues = new String[] {
		"on", "off"
	};

	/**
	 * setEnable must be called before the body is built; afterwards the value is always one of the
	 * two enableValues entries.
	 */
	private String enableState;

	public CtrlPresenceActionSet() {
		super(CtrlMessageType.PresenceActionSet, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);

		sb.append("<Request>");
		sb.append("<action>" + enableState + "</action>");
		sb.append("</Request>");

		return sb.toString();
	}

	public void setEnable(boolean isEnable) {
		// true maps to on and false to off.
		if (isEnable)
			enableState = enableValues[0];
		else
			enableState = enableValues[1];
	}
}
