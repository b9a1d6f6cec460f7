package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.xml.Module;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
	
	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String name, boolean value) {
		try {
			dbf.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}

	public static CtrlAomConfUpdate parse(String s) {
		CtrlAomConfUpdate msg = new CtrlAomConfUpdate();
		msg.setCommand(COMMAND);
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			setFeatureIfSupported(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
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
