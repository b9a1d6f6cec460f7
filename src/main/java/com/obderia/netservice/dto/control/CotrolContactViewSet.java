/*
 * Builds the ContactViewSet request. Its body is <Request>ON</Request> or <Request>OFF</Request>,
 * depending on the last setEnable call.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

public class CotrolContactViewSet extends ControlMessage {

    public static final String COMMAND = "ContactViewSet";
    private static final String[] enableValues = new String[] {
        "ON", "OFF"
    };
    /**
     * Holds one of enableValues; setEnable is expected to run before the message is built.
     */
    private String enableState;

    public CotrolContactViewSet() {
        super(CtrlMessageType.ContactViewSet, COMMAND);
    }

    public boolean isEnable() {
        // True only after setEnable(true). Before any setEnable call the state is null, and this
        // returns false.
        return TextUtils.equals(enableState, enableValues[0]);
    }

    @Override
    protected String makeXMLMessage() {
        StringBuilder sb = new StringBuilder(1000);

        sb.append("<Request>");
        sb.append(enableState);
        sb.append("</Request>");

        return sb.toString();
    }

    public void setEnable(boolean isEnable) {
        if (isEnable)
            enableState = enableValues[0];
        else
            enableState = enableValues[1];
    }
}
