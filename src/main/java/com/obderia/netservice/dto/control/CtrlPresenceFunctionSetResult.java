/*
 * Parses the SetPresenceFunction reply through the shared presence result parsing; success means
 * the status text is exactly SUCCESS.
 */
package com.obderia.netservice.dto.control;

public class CtrlPresenceFunctionSetResult extends CtrlPresenceSetResult {
	public static final String COMMAND = "SetPresenceFunction";

	public static CtrlPresenceFunctionSetResult parse(String action, String xml) {
		CtrlPresenceFunctionSetResult result = new CtrlPresenceFunctionSetResult();
		result.parseResult(xml);
		return result;
	}
}
