/*
 * Reads an AomConfUpdate request and collects one Module, holding only its index, for each Module
 * element found at any depth under a Request element, in document order. Instances come only from
 * parse, because the constructor is private; the constructor also sets the type and an empty list.
 * On any error the stack trace is printed and the modules read so far are returned.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.xml.Module;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlAomConfUpdate {
	public static final String COMMAND = "AomConfUpdate";
	private ArrayList moduleList;

	private CtrlMessageType type;
	private String command;
	
	private CtrlAomConfUpdate(){
		setType(CtrlMessageType.AomConfUpdate);
		moduleList = new ArrayList();
	}
	
	public static CtrlAomConfUpdate parse(String s) {
		CtrlAomConfUpdate msg = new CtrlAomConfUpdate();
		msg.setCommand(COMMAND);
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
				String tagName = "Module";
				NodeList addrNodeList = tmpElement.getElementsByTagName(tagName);
				for(int j = 0; j < addrNodeList.getLength(); j++) {
					tmpElement = (Element) addrNodeList.item(j);
					String moduleIdx = tmpElement.getAttribute("index");
					Module module = new Module();
					// A missing or non-numeric index attribute throws here and stops the whole
					// scan. For example, indexes "0", "x", "2" leave a list holding only module 0.
					module.setIndex(Integer.parseInt(moduleIdx) );
					msg.getModuleList().add(module);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public String getCommand() {
		return this.command;
	}

	/**
	 * Returns the live list itself, so changes a caller makes also appear in this object.
	 */
	public ArrayList getModuleList() {
		return moduleList;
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
