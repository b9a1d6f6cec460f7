/*
 * Builds a system-info object from an incoming XML message; only parse can create one because the
 * constructor is private. parse walks every Request element and every Model inside it, copying the
 * name and kind attributes into modelName and system. Errors are printed, and the partly filled
 * object is still returned.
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

public class CtrlSystemInfo {
	


	private CtrlMessageType type;

	private String modelName;

	private String system;

	private String command;

	public static final String COMMAND = "SystemInfo";

	private CtrlSystemInfo() {
		setType(CtrlMessageType.SystemInfo);
	}

	private void setCommand(String str) {
		this.command = str;
	}

	/**
	 * The command is always COMMAND. Each Model overwrites the previous values, so with Model
	 * name="A" followed by name="B", getModelName returns "B". If no Model exists, both fields
	 * stay null.
	 */
	public static CtrlSystemInfo parse(String msg) {
		CtrlSystemInfo model = new CtrlSystemInfo();
		model.setCommand(COMMAND);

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
				NodeList modelInfos = requestNode
						.getElementsByTagName("Model");

				for (int j = 0; j < modelInfos.getLength(); j++) {
					Element modelInfoNode = (Element) modelInfos.item(j);
					// A missing attribute comes back from getAttribute as "", not null.
					String name = modelInfoNode.getAttribute("name");
					String kind = modelInfoNode.getAttribute("kind");

					model.setModelName(name);
					model.setSystem(kind);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	public String getCommand() {
		return command;
	}

	public String getModelName() {
		return modelName;
	}

	public String getSystem() {
		return system;
	}

	public CtrlMessageType getType() {
		return type;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setType(CtrlMessageType type) {
		this.type = type;
	}
}
