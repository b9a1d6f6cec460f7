/*
 * Reads fields from an incoming SmartCid ring XML message. getLine and getNumber each parse the
 * whole string on their own and return the text of the first line or cid element, wherever it sits
 * in the document. Neither keeps any state, so calling both parses the message twice.
 */
package com.obderia.netservice.dto.control;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlSmartCidRingOn {

	public static final String COMMAND = "SmartCidRingOn"; 
	
	/**
	 * Returns "" when the XML cannot be parsed or has no line element, because the null item(0)
	 * throws inside the try and is caught.
	 */
	public static String getLine(String msg) {
		String line = "";
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		Document doc = null;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = ControlMessage.newDocumentBuilder(dbFactory);
			InputSource is = new InputSource(new StringReader(msg));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList requests = doc.getElementsByTagName("line");
			Element lineNode = (Element) requests.item(0);
			line = lineNode.getTextContent();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return line;
	}
	
	/**
	 * Follows the same steps as getLine but for the first cid element, and likewise returns "" on
	 * any failure.
	 */
	public static String getNumber(String msg) {
		String number = "";
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		Document doc = null;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = ControlMessage.newDocumentBuilder(dbFactory);
			InputSource is = new InputSource(new StringReader(msg));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList requests = doc.getElementsByTagName("cid");
			Element cidNode = (Element) requests.item(0);
			number = cidNode.getTextContent();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return number;
	}
}
