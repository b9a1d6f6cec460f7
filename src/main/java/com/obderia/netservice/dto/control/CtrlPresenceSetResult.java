package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

// The desk phone's answer to a presence setting: <Result>SUCCESS</Result>
public abstract class CtrlPresenceSetResult {
	private static final String SUCCESS_STATUS = "SUCCESS";

	private boolean success;

	void parseResult(String xml) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			document.getDocumentElement().normalize();
			Element resultElement = (Element) document.getElementsByTagName("Result").item(0);
			success = TextUtils.equals(SUCCESS_STATUS, resultElement.getTextContent());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}
}
