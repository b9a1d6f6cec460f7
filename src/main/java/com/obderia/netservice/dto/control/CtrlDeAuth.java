/*
 * Covers both sides of a deregistration exchange. makeXMLMessage builds the request from the MAC
 * address and the inherited device type. parse reads the reply's Code and Message into a fresh
 * instance whose macAddress is never set, so one object either sends or holds a result.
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

public class CtrlDeAuth extends ControlMessage {
  public static final String COMMAND = "Deregister";

  private static final String SUCCESS_STATUS = "SUCCESS";
  private String code;
  private String macAddress;
  private String message;
  private boolean success;

  public CtrlDeAuth() {
    super(CtrlMessageType.DeAuth, COMMAND);
  }

  /**
   * Every Result is scanned, and each Code or Message found overwrites the previous one, so the
   * last in document order wins; errors are caught and the partly filled object is returned.
   */
  public static CtrlDeAuth parse(String xml) {
    NodeList resultNodes;
    CtrlDeAuth deAuth = new CtrlDeAuth();
    try {
      Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
      document.getDocumentElement().normalize();
      resultNodes = document.getElementsByTagName("Result");


      for (int i = 0; i < resultNodes.getLength(); i++) {
        Element resultElement = (Element) resultNodes.item(i);
        NodeList codeNodes = resultElement.getElementsByTagName("Code");

        int j;

        for (j = 0; j < codeNodes.getLength(); j++) {
          Element codeElement = (Element) codeNodes.item(j);
          String codeText = codeElement.getTextContent();
          deAuth.setCode(codeText);
        }

        NodeList messageNodes = resultElement.getElementsByTagName("Message");


        for (j = 0; j < messageNodes.getLength(); j++) {
          Element messageElement = (Element) messageNodes.item(j);
          String messageText = messageElement.getTextContent();
          // success is true only if the Message text is exactly SUCCESS; the text is also kept as
          // the message.
          deAuth.setSuccess(messageText);
          deAuth.setMessage(messageText);
        }


      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }

     return deAuth;
  }

  public String getCode() {
    return code;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return success;
  }

  @Override
  protected String makeXMLMessage() {
    // A null macAddress is appended as the text null; deviceType, inherited from ControlMessage,
    // must be non-null or toString throws. With MAC aa:bb and a device type printing as X, the
    // output is <Request><MAC>aa:bb</MAC><DeviceType>X</DeviceType></Request>.
    StringBuilder builder = new StringBuilder(1000);
     builder.append("<Request><MAC>");
    builder.append(macAddress);
    builder.append("</MAC><DeviceType>");
    builder.append(deviceType.toString());
    builder.append("</DeviceType>");
    builder.append("</Request>");

    return builder.toString();
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setMacAddress(String macAddress) {
      this.macAddress = macAddress;
  }

  public void setMessage(String message) {
      this.message = message;
  }

  public void setSuccess(String status) {
      success = TextUtils.equals(SUCCESS_STATUS, status);
  }
}
