/*
 * An outgoing AomLedNotiStop control message whose body is always a fixed Request holding one
 * empty StopNoti element.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlAomLedNotiStop extends ControlMessage {

	public static final String COMMAND =  "AomLedNotiStop";
	
	public CtrlAomLedNotiStop() {
		super(CtrlMessageType.AomLedNotiStop, COMMAND);
	}
	
	@Override
	protected String makeXMLMessage() {
		return "<Request><StopNoti /></Request>";
	}
	
	
}
