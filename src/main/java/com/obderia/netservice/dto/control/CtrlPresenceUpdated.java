/*
 * Turns an incoming presence-update XML message into an object whose flag records whether the
 * first Request element's text is exactly "Presence". parse creates the object, stores the
 * caller's command string, parses the XML and hands the Request text to setUpdated. Any parse or
 * lookup failure is printed, and the object comes back with updated still false.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlPresenceUpdated {

	
	private static final String PRESENCE = "Presence";
	
	private CtrlMessageType type;
	private boolean updated;
	private String command;
	public static final String COMMAND = "PresenceUpdated";
	
	
	public CtrlPresenceUpdated() {
		setType(CtrlMessageType.PresenceUpdated);
	}
	
	private void setCommand(String str) {
		this.command = str;
	}
	
	/**
	 * fromString is stored as the command exactly as given, not COMMAND. With no Request element,
	 * item(0) is null, and the NullPointerException it causes is caught below.
	 */
	public static CtrlPresenceUpdated parse(String fromString, String msg) {
		CtrlPresenceUpdated updated = new CtrlPresenceUpdated();
		updated.setCommand(fromString);
		
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		Document doc = null;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = ControlMessage.newDocumentBuilder(dbFactory);
			InputSource is = new InputSource(new StringReader(msg));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList requests = doc.getElementsByTagName("Request");
			Element request = (Element) requests.item(0);
			// getTextContent joins all descendant text, so "<Request>Presence</Request>" gives
			// true but "<Request> Presence </Request>" gives false.
			updated.setUpdated(request.getTextContent());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return updated;
	}


	public String getCommand() {
		return command;
	}


	public CtrlMessageType getType() {
		return type;
	}
	
	public boolean isUpdated() {
		return updated;
	}

	public void setType(CtrlMessageType type) {
		this.type = type;
	}

	public void setUpdated(String _updated) {
		// Calling equals on the constant makes a null argument yield false instead of throwing.
		updated = PRESENCE.equals(_updated);
	}
	
	
}
