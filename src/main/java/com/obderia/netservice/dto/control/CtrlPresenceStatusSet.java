/*
 * Builds the request that selects the current presence by placing the status string in <mode>.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

// Sets the current presence; the tag is the one the presence query reports in <mode>
public class CtrlPresenceStatusSet extends ControlMessage {
	public static final String COMMAND = "SetPresenceStatus";

	private String status;

	public CtrlPresenceStatusSet() {
		super(CtrlMessageType.PresenceStatusSet, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);

		sb.append("<Request>");
		// The status is appended unencoded, and setStatus must be called before the body is built.
		sb.append("<mode>" + status + "</mode>");
		sb.append("</Request>");

		return sb.toString();
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
