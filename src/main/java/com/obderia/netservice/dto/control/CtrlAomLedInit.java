/*
 * Recognises an AomLedInit request carried in a ControlPacket. parse takes the command name from
 * the packet, not from COMMAND. It then parses the packet's message as XML and looks for an Init
 * element under any Request element.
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

public class CtrlAomLedInit {
	public static final String COMMAND =  "AomLedInit";
	
	private CtrlMessageType type;
	
	private String command;
	
	public CtrlAomLedInit() {
		setType(CtrlMessageType.AomLedInit);
	}

	

	public static CtrlAomLedInit parse(ControlPacket p) {
		CtrlAomLedInit resp = new CtrlAomLedInit();	
		resp.setCommand(p.getCommand());
		try{
			String s = p.getMessage();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = ControlMessage.newDocumentBuilder(dbf);
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(s));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList tmpNodeList = doc.getElementsByTagName("Request");
			Element tmpElement = null;
			
			for(int i = 0; i < tmpNodeList.getLength(); i++) {
				tmpElement = (Element) tmpNodeList.item(i);
				String tagName = "Init";
				NodeList addrNodeList = tmpElement.getElementsByTagName(tagName);
				for(int j = 0; j < addrNodeList.getLength(); j++) {
					tmpElement = (Element) addrNodeList.item(j);
					// Finding an Init element only ends the scan early. The object returned is the
					// same one returned when no Init is found or when parsing fails, so the result
					// shows nothing about what the message held.
					if(tmpElement != null) {						
						return resp;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public CtrlMessageType getType() {
		return type;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setType(CtrlMessageType type) {
		this.type = type;
	}

	
}
