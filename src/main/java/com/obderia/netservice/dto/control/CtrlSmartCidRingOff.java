/*
 * Outgoing SmartCid control message whose body is always the fixed text
 * "<Request>RingOff</Request>"; its type and command go to ControlMessage at construction.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlSmartCidRingOff extends ControlMessage {

	public static final String COMMAND = "SmartCidRingOff"; 
	
	public CtrlSmartCidRingOff() {
		super(CtrlMessageType.SmartCidRingOff, COMMAND);
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);
		sb.append("<Request>");
		sb.append("RingOff");
		sb.append("</Request>");
		
		return sb.toString();
	}

}
