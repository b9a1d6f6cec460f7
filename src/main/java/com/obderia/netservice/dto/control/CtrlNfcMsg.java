/*
 * Carries an IPC text in both directions over the control channel: the whole text becomes the
 * encoded body of an NfcMsg request, and parse takes it back as the root element's text content.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

// Carries a UDP IPC message (UdpIpcMsg text) over the control channel
public class CtrlNfcMsg extends ControlMessage {
	public static final String COMMAND = "NfcMsg";

	private String msg;

	public CtrlNfcMsg() {
		super(CtrlMessageType.NfcMsg, COMMAND);
	}

	public static CtrlNfcMsg parse(String action, String xml) {
		CtrlNfcMsg nfcMsg = new CtrlNfcMsg();
		try {
			Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
			// getTextContent returns the decoded text, which reverses the encoding done in
			// makeXMLMessage.
			nfcMsg.setMsg(document.getDocumentElement().getTextContent());
		} catch (Exception exception) {
			// On a parse error the returned message is still non-null, but its msg is null.
			exception.printStackTrace();
		}

		return nfcMsg;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	protected String makeXMLMessage() {
		StringBuilder sb = new StringBuilder(1000);

		sb.append("<Request>");
		// The whole IPC text is encoded so that any < or & in it stays character data; its
		// newlines pass through unchanged.
		sb.append(TextUtils.htmlEncode(msg));
		sb.append("</Request>");

		return sb.toString();
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
