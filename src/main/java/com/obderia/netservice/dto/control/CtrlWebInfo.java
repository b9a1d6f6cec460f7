/*
 * Parses an incoming web-access settings message and, as a side effect, hands each value to
 * PreferencesManager.setPrefValue. parse visits every Request and, within it, every WebUser and
 * WebAdmin element. WebUser supplies the onlyhttps, id, pw and port attributes plus its text as
 * the postfix; WebAdmin supplies port plus its text as the postfix. Every setter writes the
 * preference first and then the field, so each value that was set matches its preference. Parse
 * errors are printed, and the partly filled object is returned.
 */
package com.obderia.netservice.dto.control;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlWebInfo {

	public static final String COMMAND = "WebInfo";

	private CtrlMessageType type;

	private String command;

	private String webOnlyHttps;
	private String webUserID;
	private String webUserPW;
	private String webUserPort;
	private String webUserPostFix;
	private String webAdminPort;
	private String webAdminPostFix;

	/**
	 * The constructor is private, so instances come only from parse, which also fixes the command
	 * to COMMAND.
	 */
	private CtrlWebInfo() {
		setType(CtrlMessageType.WebInfo);
	}

	private void setCommand(String str) {
		this.command = str;
	}

	public static CtrlWebInfo parse(String msg) {
		CtrlWebInfo webinfo = new CtrlWebInfo();
		webinfo.setCommand(COMMAND);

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

			for (int i = 0; i < requests.getLength(); i++) {
				Element requestNode = (Element) requests.item(i);

				NodeList webUsers = requestNode
						.getElementsByTagName("WebUser");

				// With several WebUser elements, each is written to the preferences in turn and
				// the last one wins. A missing attribute is stored as "".
				for (int j = 0; j < webUsers.getLength(); j++) {
					Element webuser = (Element) webUsers.item(j);
					String onlyhttps = webuser.getAttribute("onlyhttps");
					String id = webuser.getAttribute("id");
					String pw = webuser.getAttribute("pw");
					String port = webuser.getAttribute("port");
					String postfix = webuser.getTextContent();

					webinfo.setOnlyHttps(onlyhttps);
					webinfo.setWebUserID(id);
					webinfo.setWebUserPW(pw);
					webinfo.setWebUserPort(port);
					webinfo.setWebUserPostFix(postfix);
				}

				NodeList webAdmins = requestNode
						.getElementsByTagName("WebAdmin");

				// The same last-one-wins rule applies to WebAdmin elements; only the port and the
				// text are stored.
				for (int a = 0; a < webAdmins.getLength(); a++) {
					Element webAdmin = (Element) webAdmins.item(a);

					webAdmin.getAttribute("onlyhtts");
					String port = webAdmin.getAttribute("port");
					// getTextContent includes all descendant text, so whitespace inside the
					// element becomes part of the postfix.
					String postfix = webAdmin.getTextContent();

					webinfo.setWebAdminPort(port);
					webinfo.setWebAdminPostFix(postfix);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return webinfo;
	}

	public String getCommand() {
		return command;
	}

	public CtrlMessageType getType() {
		return type;
	}

	public String getWebAdminPort() {
		return webAdminPort;
	}

	public String getWebAdminPostFix() {
		return webAdminPostFix;
	}

	public String getWebOnlyHttps() {
		return webOnlyHttps;
	}

	public String getWebUserID() {
		return webUserID;
	}

	public String getWebUserPW() {
		return webUserPW;
	}

	public String getWebUserPort() {
		return webUserPort;
	}

	public String getWebUserPostFix() {
		return webUserPostFix;
	}

	/**
	 * Writes under the key "web_only_https"; the other setters follow the same pattern with their
	 * own keys. Calling any of them outside parse also rewrites the preference.
	 */
	public void setOnlyHttps(String webOnlyHttps) {
		PreferencesManager.setPrefValue("web_only_https", webOnlyHttps);
		this.webOnlyHttps = webOnlyHttps;
	}

	public void setType(CtrlMessageType type) {
		this.type = type;
	}

	public void setWebAdminPort(String webAdminPort) {
		PreferencesManager.setPrefValue("web_admin_port", webAdminPort);
		this.webAdminPort = webAdminPort;
	}

	public void setWebAdminPostFix(String webAdminPostFix) {
		PreferencesManager.setPrefValue("web_admin_postfix", webAdminPostFix);
		this.webAdminPostFix = webAdminPostFix;
	}

	public void setWebUserID(String webUserID) {
		PreferencesManager.setPrefValue("web_user_id", webUserID);
		this.webUserID = webUserID;
	}

	public void setWebUserPW(String webUserPW) {
		PreferencesManager.setPrefValue("web_user_pw", webUserPW);
		this.webUserPW = webUserPW;
	}

	public void setWebUserPort(String webUserPort) {
		PreferencesManager.setPrefValue("web_user_port", webUserPort);
		this.webUserPort = webUserPort;
	}

	public void setWebUserPostFix(String webUserPostFix) {
		PreferencesManager.setPrefValue("web_user_postfix", webUserPostFix);
		this.webUserPostFix = webUserPostFix;
	}
}
