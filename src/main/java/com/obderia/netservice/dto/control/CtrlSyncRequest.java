/*
 * Reads which data a sync request asks for. getType parses the XML and returns the text of its
 * first Type element, which callers can compare with TYPE_CONTACTS or TYPE_CALL_HISTORY.
 */
package com.obderia.netservice.dto.control;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlSyncRequest {

	public static final String COMMAND = "SyncRequest";
	
	public static final String TYPE_CONTACTS = "Contacts";
	public static final String TYPE_CALL_HISTORY = "CallHistory";
	
	/**
	 * Returns "" when parsing fails or no Type element exists. The text is returned as is, so any
	 * surrounding whitespace is kept and will not match either constant.
	 */
	public static String getType(String msg) {
		String type = "";
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		Document doc = null;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = ControlMessage.newDocumentBuilder(dbFactory);
			InputSource is = new InputSource(new StringReader(msg));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList requests = doc.getElementsByTagName("Type");
			Element typeNode = (Element) requests.item(0);
			type = typeNode.getTextContent();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return type;
	} 
}
