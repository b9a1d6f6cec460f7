/*
 * Holds an upgrade offer parsed from XML. parse takes the first Upgrade element under the first
 * Request and stores its version attribute as the version and its text as the url. setVersion also
 * derives the numeric versionCode from the version string. Failures are printed, and the object is
 * returned with whatever was set.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlUpgrade {
	
	private CtrlMessageType type;
	
	private String version;
	private String url;
	private int versionCode;
	
	private String command;
	public static final String COMMAND = "Upgrade";
	
	private CtrlUpgrade() {
		setType(CtrlMessageType.Upgrade);
	}
	
	private void setCommand(String str) {
		this.command = str;
	}
	
	/**
	 * If Request or Upgrade is absent, the null item(0) throws and is caught before setVersion
	 * runs, leaving version and url null and versionCode 0.
	 */
	public static CtrlUpgrade parse(String msg) {
		CtrlUpgrade upgrade = new CtrlUpgrade();
		upgrade.setCommand(COMMAND);
		
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		Document doc = null;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = ControlMessage.newDocumentBuilder(dbFactory);
			InputSource is = new InputSource(new StringReader(msg));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList requests = doc.getElementsByTagName("Request");
			Element request = (Element) requests.item(0);
			
			NodeList response = request.getElementsByTagName("Upgrade");
			Element upgradeInfo = (Element) response.item(0);
					
			String version = upgradeInfo.getAttribute("version");
			String url = upgradeInfo.getTextContent();
					
			upgrade.setVersion(version);
			upgrade.setUrl(url);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return upgrade;
	}
	
	
	public String getCommand() {
		return command;
	}
	
	public CtrlMessageType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}


	public String getVersion() {
		return version;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	public void setType(CtrlMessageType type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The raw string is stored before conversion, so it is kept even when the number cannot be
	 * parsed.
	 */
	public void setVersion(String _version) {
		try{
			this.version = _version;
			// Strips "SDM-V" and "SDM-T", then every dot, V and T, and parses what is left:
			// "SDM-V1.2.3" becomes "123", giving 123. Any other leftover character, or an empty
			// result, throws NumberFormatException and sets versionCode to -1.
			this.versionCode = Integer.parseInt(_version.replace("SDM-V", "").replace("SDM-T", "").replace(".", "").replace("V", "").replace("T", ""));
		}catch (NumberFormatException nfe){
			this.versionCode = -1;
		}
	}
}
