/*
 * Reads the desk phone's display-name reply and keeps the name on the result. Parsing also saves
 * any non-empty name in preferences under display_name, so calling parse changes stored state.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.common.PreferencesManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlDisplayNameResult {
	public static final String COMMAND = "DisplayName";

	private String displayName;

	private CtrlDisplayNameResult() {
	}

	// The name is the text of <DisplayName>, or of the root element when there is none
	public static CtrlDisplayNameResult parse(String xml) {
		CtrlDisplayNameResult result = new CtrlDisplayNameResult();
		try {
			Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
			document.getDocumentElement().normalize();

			NodeList nameNodes = document.getElementsByTagName("DisplayName");
			Element nameElement = nameNodes.getLength() > 0 ? (Element) nameNodes.item(0) : document.getDocumentElement();
			result.setDisplayName(nameElement.getTextContent());
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return result;
	}

	public String getDisplayName() {
		return displayName;
	}

	private void setDisplayName(String displayName) {
		// An empty or null name is still kept on the object but never overwrites the stored
		// preference, so a blank reply leaves the last saved name in place.
		if (!TextUtils.isEmpty(displayName))
			PreferencesManager.setPrefValue("display_name", displayName);
		this.displayName = displayName;
	}
}
