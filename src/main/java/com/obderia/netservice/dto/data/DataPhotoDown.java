/*
 * Builds the body of a picture request posted to /Contacts/picture/deskphonedown: a Request
 * element holding one picture element whose id attribute is the given picture id.
 */
package com.obderia.netservice.dto.data;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.define.DeviceType;

public class DataPhotoDown extends DataMessage {
    private static final String PATH = "/Contacts/picture/deskphonedown";
    private long pictureId;

    public DataPhotoDown(DeviceType dataDeviceType, long aPictureId) {
        super(DataMessageType.PhotoDown, PATH, dataDeviceType);
        pictureId = aPictureId;
    }

    protected String makeXMLMessage() {
        StringBuilder cmdMsg = new StringBuilder(1000);
        // For a picture id of 42 the body is <Request><picture id="42"/></Request>.
        cmdMsg.append((new StringBuilder("<Request>")).append("<picture id=\"").append(pictureId).append("\"/>").toString());
        cmdMsg.append("</Request>");
        return cmdMsg.toString();
    }
}
