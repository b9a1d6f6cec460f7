/*
 * Outgoing SmartCid control message whose body is always the fixed text
 * "<Request>CallAccept</Request>"; its type and command go to ControlMessage at construction.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlSmartCidCallAccept extends ControlMessage {

	public static final String COMMAND = "SmartCidCallAccept"; 
	
	public CtrlSmartCidCallAccept() {
		super(CtrlMessageType.SmartCidCallAccept, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("<Request>");
		sb.append("CallAccept");
		sb.append("</Request>");
		
		return sb.toString();
	}

}
