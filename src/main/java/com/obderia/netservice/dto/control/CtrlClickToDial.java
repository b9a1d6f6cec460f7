/*
 * Builds the click-to-dial request sent to the peer and reads the reply to it. A caller sets the
 * number, and optionally the call type, trunk and call-log id, before makeXMLMessage is called.
 * parse turns a reply's Result text into success. The defaults give an audio call on trunk -1 with
 * no call-log reference.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;
import android.util.Log;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CtrlClickToDial extends ControlMessage {
  public static final String COMMAND = "ClickToDial";
  public static final String TYPE_AUDIO = "AUDIO";
  public static final String TYPE_VIDEO = "VIDEO";

  private static final String SUCCESS_STATUS = "SUCCESS";
  private String callNumber;
  private String callType = TYPE_AUDIO;
  private boolean success;
  private String trunkId = "-1";
  /**
   * Empty means no call-log reference; setUniqueId fills it only for non-negative ids.
   */
  private String uniqueId = "";

  public CtrlClickToDial() {
    super(CtrlMessageType.ClickToDial, COMMAND);
  }

  /**
   * Never returns null; a missing Result element makes item(0) null, the NullPointerException is
   * caught, and success stays false.
   */
  public static CtrlClickToDial parse(String xml) {
    CtrlClickToDial clickToDial = new CtrlClickToDial();
    try {
      Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
      document.getDocumentElement().normalize();
      Element resultElement = (Element) document.getElementsByTagName("Result").item(0);
      String resultText = resultElement.getTextContent();
      clickToDial.setSuccess(resultText);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    return clickToDial;
  }

  public String getCallNumber() {
    return callNumber;
  }

  public String getCallType() {
    return callType;
  }

  public String getTrunkId() {
    return trunkId;
  }

  public boolean isSuccess() {
    return success;
  }

  @Override
  protected String makeXMLMessage() {
    // callNumber must be set first, or replace throws NullPointerException. Values are appended as
    // given. With number 0123, the defaults and unique id 7, the output is <Request><dial
    // type="AUDIO" num="0123" trunk="-1" dbType="calllog" dbId="7"/></Request>.
    StringBuilder builder = new StringBuilder(1000);
    builder.append("<Request>");
    StringBuffer dialBuffer = new StringBuffer();
    dialBuffer.append("<dial type=\"").append(callType).append("\" ");
    dialBuffer.append("num=\"").append(callNumber.replace("-", "")).append("\" ");
    dialBuffer.append("trunk=\"").append(trunkId).append("\"");

    if (uniqueId.length() > 0) {
      dialBuffer.append(" dbType=\"calllog\" dbId=\"").append(uniqueId).append("\"");
    }

    dialBuffer.append("/>");
    builder.append(dialBuffer.toString());
    builder.append("</Request>");

    return builder.toString();
  }

  // Keeps only digits and the characters + * # ( )
  public void setCallNumber(String number) {
    // getBytes uses the platform default charset, and each byte is tested on its own; a null
    // number throws NullPointerException here. Kept bytes are packed to the front of
    // filteredBytes, with count as the next free slot, which the loop update copies from nextCount
    // after each byte. For 012-345 the dash is skipped and count ends at 6.
    byte[] inputBytes = number.getBytes();
    byte[] filteredBytes = new byte[inputBytes.length];
    int count = 0;
    int nextCount;

    for (int index = 0; index < inputBytes.length; count = nextCount) {
      if (((inputBytes[index] >= 48) && (inputBytes[index] <= 57)) || (inputBytes[index] == 43) || (inputBytes[index] == 42) || (inputBytes[index] == 35) || (inputBytes[index] == 40) || (inputBytes[index] == 41)) {

        nextCount = count + 1;
        filteredBytes[count] = inputBytes[index];
      } else {
       nextCount = count;
      }

      index++;
    }

    // Copies only the first count bytes into an exact-size array, then builds the string, logs it
    // at debug level and returns.
    byte[] resultBytes = new byte[count];

    for (int index = 0; ; index++) {
      if (index >= resultBytes.length) {
        callNumber = new String(resultBytes);
        Log.d("MARLOW", "DIAL TEST:" + callNumber);

        return;
      }

      resultBytes[index] = filteredBytes[index];
    }
  }

  public void setCallType(String callType) {
    this.callType = callType;
  }

  public void setSuccess(String status) {
    success = TextUtils.equals(SUCCESS_STATUS, status);
  }

  public void setTrunkId(String trunkId) {
    // A null trunk id is ignored and the previous value is kept. A non-numeric one such as abc is
    // stored as -1, while 3 is stored unchanged.
    if (trunkId != null) {
      try {
        Integer.parseInt(trunkId);
      } catch (NumberFormatException exception) {
       trunkId = "-1";
      }

      this.trunkId = trunkId;
    }
  }

  public void setUniqueId(long id) {
    // Negative ids are ignored, leaving any earlier id or the empty default in place.
    if (id >= 0L) {
      uniqueId = Long.toString(id);
    }
  }
}
