/*
 * Reads the reply to a deregistration, taken from a ControlPacket, into a small result holding the
 * code, the success flag, the packet's command and the DeAuth type. Unlike CtrlDeAuth it only
 * parses, keeps no message text and builds no request.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlDeAuthResult {
  public static final String COMMAND = "Deregister";

  private static final String SUCCESS_STATUS = "SUCCESS";
  private String code;
  private String command;
  private boolean success;
  private CtrlMessageType type;

  /**
   * Private, so instances come only from parse.
   */
  private CtrlDeAuthResult() {
    setType(CtrlMessageType.DeAuth);
  }

  private void setCommand(String command) {
    this.command = command;
  }

  /**
   * packet.getCommand runs before the try, so a null packet throws NullPointerException to the
   * caller; anything that fails inside the try is printed and the partly filled result is still
   * returned.
   */
  public static CtrlDeAuthResult parse(ControlPacket packet) {
    CtrlDeAuthResult deAuthResult = new CtrlDeAuthResult();
    deAuthResult.setCommand(packet.getCommand());
    try {
      Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(packet.getMessage())));
      document.getDocumentElement().normalize();
      NodeList resultNodes = document.getElementsByTagName("Result");


      for (int i = 0; i < resultNodes.getLength(); i++) {
        Element resultElement = (Element) resultNodes.item(i);
        NodeList codeNodes = resultElement.getElementsByTagName("Code");


        int j;

        // Each Code overwrites the last, so the final Code in the final Result is kept.
        for (j = 0; j < codeNodes.getLength(); j++) {
          Element codeElement = (Element) codeNodes.item(j);
          String codeText = codeElement.getTextContent();
          deAuthResult.setCode(codeText);
        }

        NodeList messageNodes = resultElement.getElementsByTagName("Message");


        for (j = 0; j < messageNodes.getLength(); j++) {
          Element messageElement = (Element) messageNodes.item(j);
          String messageText = messageElement.getTextContent();
          // Only success is derived from Message; the text itself is discarded.
          deAuthResult.setSuccess(messageText);
        }

      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    return deAuthResult;
  }

  public String getCode() {
    return code;
  }

  public String getCommand() {
    return command;
  }

  public CtrlMessageType getType() {
    return type;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setSuccess(String status) {
    success = TextUtils.equals(SUCCESS_STATUS, status);
  }

  public void setType(CtrlMessageType type) {
    this.type = type;
  }
}
