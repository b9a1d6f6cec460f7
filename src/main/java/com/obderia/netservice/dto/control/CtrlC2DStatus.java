/*
 * Parses a status reply whose Result text packs a status and a phone number separated by one
 * comma.
 */
package com.obderia.netservice.dto.control;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CtrlC2DStatus {
  public static final String COMMAND = "C2DStatus";

  private static final String SUCCESS_STATUS = "SUCCESS";
  private String status;
  private String telnum = "";

  public CtrlC2DStatus(String xml) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      Document document = ControlMessage.newDocumentBuilder(factory).parse(new InputSource(new StringReader(xml)));
      document.getDocumentElement().normalize();
      // Only the first Result is read; if there is none, item(0) is null and the
      // NullPointerException is caught, leaving status null and telnum empty.
      String[] parts = ((Element) document.getElementsByTagName("Result").item(0)).getTextContent().split(",");

      // Result text is "status,telnum"
      if (parts.length == 2) {
        status = parts[0];
        telnum = parts[1];
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public String getStatus() {
    return status;
  }

  public String getTelnum() {
    return telnum;
  }
}
