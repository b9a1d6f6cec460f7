/*
 * Outgoing SmartCid control message whose body is always the fixed text
 * "<Request>CallReject</Request>"; its type and command go to ControlMessage at construction.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlSmartCidCallReject extends ControlMessage {

	public static final String COMMAND = "SmartCidCallReject"; 
	
	public CtrlSmartCidCallReject() {
		super(CtrlMessageType.SmartCidCallReject, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("<Request>");
		sb.append("CallReject");
		sb.append("</Request>");
		
		return sb.toString();
	}

}
