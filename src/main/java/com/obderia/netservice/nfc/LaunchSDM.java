/*
 * Parses an NFC tag payload into a value that is read through getters only. parse fills each field
 * from the first matching element under the root and returns null whenever the payload cannot be
 * used.
 */
package com.obderia.netservice.nfc;

import com.obderia.netservice.dto.control.ControlMessage;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * What a desk phone's NFC tag tells the app: where the desk phone is (IP, UDP port), its Bluetooth
 * address, the mobile number it belongs to, and whether it offers simple setup (Ssv) and
 * registration (Reg).
 * <Request><IP/><Port/><BtMac/><Min/><Ssv>on|off</Ssv><Reg>on|off</Reg></Request>
 */
public class LaunchSDM {
	private String ip;
	/**
	 * Used when the payload has no Port element or the element is empty.
	 */
	private int port = 8107;
	private String btMac;
	private String min;
	private boolean ssv;
	private boolean reg;

	// null when the payload is not such a message
	public static LaunchSDM parse(String payload) {
		try {
			Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(payload)));
			Element root = document.getDocumentElement();

			LaunchSDM launch = new LaunchSDM();
			launch.ip = getText(root, "IP");
			// IP is the only required element; without it the payload is treated as some other
			// message.
			if (launch.ip == null)
				return null;
			String port = getText(root, "Port");
			if (port != null && port.length() > 0)
				launch.port = Integer.parseInt(port);
			launch.btMac = getText(root, "BtMac");
			launch.min = getText(root, "Min");
			// Ssv and Reg are true only for on, in any case; a missing element gives null, which
			// compares as false.
			launch.ssv = "on".equalsIgnoreCase(getText(root, "Ssv"));
			launch.reg = "on".equalsIgnoreCase(getText(root, "Reg"));
			return launch;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getText(Element root, String tag) {
		// getElementsByTagName searches every descendant, not only direct children, and the first
		// match in document order wins.
		NodeList nodes = root.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent();
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getBtMac() {
		return btMac;
	}

	public String getMin() {
		return min;
	}

	public boolean getSsv() {
		return ssv;
	}

	public boolean getReg() {
		return reg;
	}
}
