/*
 * Builds the request that cancels a click-to-dial, whose body is just the number inside Request,
 * and reads the reply, where parse sets success from the Result text.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CtrlClickToDialCancel extends ControlMessage {
  public static final String COMMAND = "ClickToDialCancel";

  private static final String SUCCESS_STATUS = "SUCCESS";
  private String callNumber;
  private boolean success;

  public CtrlClickToDialCancel() {
    super(CtrlMessageType.ClickToDialCancel, COMMAND);
  }

  /**
   * Always returns an object; bad XML or a missing Result is caught and leaves success false.
   */
  public static CtrlClickToDialCancel parse(String xml) {
    CtrlClickToDialCancel dialCancel = new CtrlClickToDialCancel();
    try {
      Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
      document.getDocumentElement().normalize();
      Element resultElement = (Element) document.getElementsByTagName("Result").item(0);
      String resultText = resultElement.getTextContent();
      dialCancel.setSuccess(resultText);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    return dialCancel;
  }

  public String getCallNumber() {
    return callNumber;
  }

  public boolean isSuccess() {
    return success;
  }

  @Override
  protected String makeXMLMessage() {
    StringBuilder builder = new StringBuilder(1000);
    builder.append("<Request>");
    // Only dashes are removed, because this setter does no filtering, so every other character,
    // spaces included, is sent as set; a null number throws NullPointerException.
    builder.append(callNumber.replace("-", ""));
    builder.append("</Request>");

    return builder.toString();
  }

  public void setCallNumber(String callNumber) {
    this.callNumber = callNumber;
  }

  public void setSuccess(String status) {
    // Exact, case-sensitive match against SUCCESS; null gives false.
    success = TextUtils.equals(SUCCESS_STATUS, status);
  }
}
