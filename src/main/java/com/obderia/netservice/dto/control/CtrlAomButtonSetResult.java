/*
 * Turns an XML reply to the AomButtonSet command into a result holding a device index, a button
 * index and a success flag. The static parse builds a DOM, walks every Button element under every
 * Result element, and passes its devIndex and index attributes and its text to the string setters.
 * Any parse or number error is printed, and the partly filled object is still returned, so callers
 * cannot assume every field was set.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlAomButtonSetResult {
	public static final String COMMAND =  "AomButtonSet";
	
	/**
	 * Compared with the Button element's whole text content, which is not trimmed, so text such as
	 * " SUCCESS" counts as failure.
	 */
	private static final String successValue = "SUCCESS";
	
	private CtrlMessageType type;
	
	private boolean success;
	private int devIndex;
	private int index;
	private String command;
	
	public CtrlAomButtonSetResult() {
		setType(CtrlMessageType.AomButtonSet);
	}

	private void setCommand(String cmd) {
		command = cmd;
	}

	public static CtrlAomButtonSetResult parse(String s) {
		CtrlAomButtonSetResult resp = new CtrlAomButtonSetResult();
		resp.setCommand(COMMAND);
		try{
			DocumentBuilder db = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance());
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(s));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList tmpNodeList = doc.getElementsByTagName("Result");
			Element tmpElement = null;
			
			for(int i = 0; i < tmpNodeList.getLength(); i++) {
				tmpElement = (Element) tmpNodeList.item(i);
				String tagName = "Button";
				NodeList addrNodeList = tmpElement.getElementsByTagName(tagName);
				for(int j = 0; j < addrNodeList.getLength(); j++) {
					tmpElement = (Element) addrNodeList.item(j);
					String devIndex = tmpElement.getAttribute("devIndex");
					String index = tmpElement.getAttribute("index");
					String value = tmpElement.getTextContent();
					// Each Button overwrites the one before, so when there are several Button
					// elements only the last is kept. If devIndex is missing, getAttribute gives
					// an empty string and parseInt throws here, so index and success keep their
					// defaults of 0 and false.
					resp.setDevIndex(devIndex);
					resp.setIndex(index);				
					resp.setSuccess(value);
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

	public int getDevIndex() {
		return devIndex;
	}

	public int getIndex() {
		return index;
	}

	public CtrlMessageType getType() {
		return type;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setDevIndex(String idx) {
		this.devIndex = Integer.parseInt(idx);
	}

	public void setIndex(String idx) {
		this.index = Integer.parseInt(idx);
	}

	public void setSuccess(String value) {
		this.success = TextUtils.equals(successValue, value);
	}
	
	public void setType(CtrlMessageType type) {
		this.type = type;
	}

	
}
