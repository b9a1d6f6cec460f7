/*
 * Parses the SetPresenceAction reply through the shared presence result parsing, so success is
 * true only when the status text is exactly SUCCESS.
 */
package com.obderia.netservice.dto.control;

public class CtrlPresenceActionSetResult extends CtrlPresenceSetResult {
	public static final String COMMAND = "SetPresenceAction";

	public static CtrlPresenceActionSetResult parse(String action, String xml) {
		CtrlPresenceActionSetResult result = new CtrlPresenceActionSetResult();
		result.parseResult(xml);
		return result;
	}
}
