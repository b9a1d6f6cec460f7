/*
 * Builds the request that asks the desk phone for its display name: the body is only the command
 * word inside <Request>, with no parameters.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlDisplayName extends ControlMessage {
	public static final String COMMAND = "DisplayName";

	public CtrlDisplayName() {
		super(CtrlMessageType.DisplayName, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);

		sb.append("<Request>");
		sb.append(COMMAND);
		sb.append("</Request>");

		return sb.toString();
	}
}
