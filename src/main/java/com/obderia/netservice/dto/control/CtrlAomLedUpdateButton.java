/*
 * Reads an AomLedUpdateButton request into a single Button owned by the message. The constructor
 * creates that Button, so getButton never returns null, and parse fills it in place. It takes
 * index and devIndex from each Button element under a Request, then state and color from each
 * StateInfo element beneath it. Attribute values are passed as strings, and a missing attribute
 * arrives as an empty string. Parse errors are printed and the object is still returned.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.xml.Button;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlAomLedUpdateButton {
	public static final String COMMAND = "AomLedUpdateButton";
	
	
	private Button button;
	
	
	private CtrlMessageType type;
	
	private String command;
	
	public CtrlAomLedUpdateButton() {
		setType(CtrlMessageType.AomLedUpdateButton);
		button = new Button();
	}

	

	public static CtrlAomLedUpdateButton parse(String s) {
		CtrlAomLedUpdateButton resp = new CtrlAomLedUpdateButton();
		resp.setCommand(COMMAND);
		Button button = resp.getButton();
		try{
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
				String tagName = "Button";
				NodeList addrNodeList = tmpElement.getElementsByTagName(tagName);
				for(int j = 0; j < addrNodeList.getLength(); j++) {
					tmpElement = (Element) addrNodeList.item(j);
					String devIndex = tmpElement.getAttribute("devIndex");
					String index = tmpElement.getAttribute("index");
					// Every Button element writes into the same Button, so when the request holds
					// several, the last one's values replace the earlier ones.
					button.setIndex(index);
					button.setDevIndex(devIndex);
					
					String tagName2 = "StateInfo";
					NodeList addrNodeList2 = tmpElement.getElementsByTagName(tagName2);
					for(int k = 0; k < addrNodeList2.getLength(); k++) {
						// Reusing tmpElement here does not disturb the outer loop, because that
						// loop reloads it from addrNodeList on each pass. StateInfo is searched at
						// any depth below the Button, and the last one found sets state and color.
						tmpElement = (Element) addrNodeList2.item(k);
						String state = tmpElement.getAttribute("state");
						String color = tmpElement.getAttribute("color");
						button.setStateInfo(state);
						button.setColor(color);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	public Button getButton() {
		return button;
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
