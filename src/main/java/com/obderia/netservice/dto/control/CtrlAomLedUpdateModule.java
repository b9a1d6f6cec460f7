/*
 * Reads an AomLedUpdateModule request in which each Module element has an index attribute and, as
 * its text, a compact list of button states. parse builds one Module for each Module element under
 * a Request. addButtons splits that text into Button objects and appends them to the module's own
 * button list. Modules are kept in document order in moduleList, which getModuleList hands out
 * directly. Errors are printed, and whatever was parsed before the failure is returned.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.xml.Button;
import com.obderia.netservice.dto.xml.Module;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlAomLedUpdateModule {
	public static final String COMMAND = "AomLedUpdateModule";
	private ArrayList moduleList;
	
//	버튼 목록 string parsing을 위한 구분자..
	private static final String itemSeparator = ",";
	private static final String fieldSeparator = ":";
	private static final String colorSeparator = "/";
	
	private CtrlMessageType type;
	private String command;

	public CtrlAomLedUpdateModule(){
		setType(CtrlMessageType.AomLedUpdateModule);
		moduleList = new ArrayList();
	}


	/**
	 * Each comma-separated item is "number:state" or "number:state/color". For example,
	 * "1:ON,3:ON/GREEN" adds a button with index 0, state ON and color RED, then one with index 2,
	 * state ON and color GREEN. Anything after a second colon is ignored.
	 */
	private static void addButtons(int moduleIndex, ArrayList btnList, String btnStringList) {
		if(btnStringList == null) return;
		
		String[] items = btnStringList.split(itemSeparator);
		for(int i=0; i < items.length; i++) {
			Button button = new Button();
			String[] fields = items[i].split(fieldSeparator);
			// a module with no button listed (empty text) has no "index:state" item
			if(fields.length < 2) continue;
			String buttonIndexString = fields[0];
			//1 or 1/RED  감지..
			String buttonStateString = fields[1];
			// The color used when the state part has no slash.
			String colorString = "RED";
			
			if(fields[1].contains(colorSeparator) ) {
				// An item such as "2:ON/" splits into one piece, so reading second[1] throws.
				// parse then stops with the modules built so far, and this module is not added.
				String[] second = fields[1].split(colorSeparator);
				buttonStateString = second[0];
				colorString = second[1];
			}
			
			// A non-numeric button number throws NumberFormatException here, with the same effect:
			// parse stops and this module is not added.
			int buttonNumber = Integer.parseInt(buttonIndexString);
			//index는 0-base로 변환 
			int index = buttonNumber - 1;
			
			button.setColor(colorString);
			button.setIndex(String.valueOf(index) );
			button.setStateInfo(buttonStateString);
			
			btnList.add(button);
		}
	}


	public static CtrlAomLedUpdateModule parse(String s) {
		CtrlAomLedUpdateModule resp = new CtrlAomLedUpdateModule();
		resp.setCommand(COMMAND);
		ArrayList list = resp.getModuleList();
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
					Module module = new Module();
					String index = tmpElement.getAttribute("index");					
					String btnList = tmpElement.getTextContent();
					module.setIndex(index);
	
					addButtons(module.getIndex(), module.getButtonList(),btnList);
					list.add(module);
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
