/*
 * Builds a fixed reply whose body is always <Result>SUCCESS</Result>, sent under the DeregiFromDp
 * command with the KeepAlive message type; no field affects it.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlDeregiFromDp extends ControlMessage {
  public static final String COMMAND = "DeregiFromDp";
  public static final String COMMAND_REQUEST = "Request";
  public static final String COMMAND_RESULT = "Result";

  public CtrlDeregiFromDp() {
    super(CtrlMessageType.KeepAlive, COMMAND);
  }

  @Override
  protected String makeXMLMessage() {
    StringBuilder builder = new StringBuilder(1000);
    builder.append("<Result>").append("SUCCESS").append("</Result>");

    return builder.toString();
  }
}
