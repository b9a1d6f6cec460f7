/*
 * Shared parsing for presence setting replies. Each subclass's static parse creates an instance
 * and calls parseResult, and isSuccess then reports the outcome. success starts false and is set
 * only when a parse completes.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The desk phone's answer to a presence setting: <Result><Code/><Message>SUCCESS</Message></Result>
// (or <Result>SUCCESS</Result>)
public abstract class CtrlPresenceSetResult {
	private static final String SUCCESS_STATUS = "SUCCESS";

	private boolean success;

	void parseResult(String xml) {
		try {
			Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
			document.getDocumentElement().normalize();
			Element resultElement = (Element) document.getElementsByTagName("Result").item(0);
			NodeList messageNodes = resultElement.getElementsByTagName("Message");
			// The status comes from the first <Message> inside <Result> when there is one,
			// otherwise from <Result>'s own text, which covers both reply forms.
			Element statusElement = messageNodes.getLength() > 0 ? (Element) messageNodes.item(0) : resultElement;
			// The comparison is exact and case-sensitive. A reply without a Result element throws
			// inside the try, so success stays false.
			success = TextUtils.equals(SUCCESS_STATUS, statusElement.getTextContent());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}
}
