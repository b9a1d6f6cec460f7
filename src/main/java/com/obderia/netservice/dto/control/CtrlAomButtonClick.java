/*
 * Builds the AomButtonClick request, which names one button by device index and index. For
 * example, devIndex "0" and index "4" give <Request><Button devIndex="0" index="4" /></Request>.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlAomButtonClick extends ControlMessage
{
    public static final String COMMAND = "AomButtonClick";

    private String devIndex;
    private String index;

    public CtrlAomButtonClick()
    {
        super(CtrlMessageType.AomButtonClick, COMMAND);
    }

    public String getDevIndex()
    {
        return devIndex;
    }

    public String getIndex()
    {
        return index;
    }

    @Override
    protected String makeXMLMessage()
    {
        StringBuilder sb = new StringBuilder(1000);

        // Both values go into the attributes exactly as set, and both fields start null, so set
        // them before building.
        sb.append("<Request><Button devIndex=\"");
        sb.append(devIndex);
        sb.append("\" index=\"");
        sb.append(index);
        sb.append("\" /></Request>");

        return sb.toString();
    }

    public void setDevIndex(String devIndex)
    {
        this.devIndex = devIndex;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }
}
