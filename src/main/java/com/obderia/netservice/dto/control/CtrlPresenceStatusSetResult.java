/*
 * Parses the SetPresenceStatus reply through the shared presence result parsing; success means the
 * status text is exactly SUCCESS.
 */
package com.obderia.netservice.dto.control;

public class CtrlPresenceStatusSetResult extends CtrlPresenceSetResult {
	public static final String COMMAND = "SetPresenceStatus";

	public static CtrlPresenceStatusSetResult parse(String action, String xml) {
		CtrlPresenceStatusSetResult result = new CtrlPresenceStatusSetResult();
		result.parseResult(xml);
		return result;
	}
}
