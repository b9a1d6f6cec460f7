/*
 * Builds a single-button delete request. It shares the AomButtonSet command with CtrlAomButtonSet
 * and is told apart by its delete="1" attribute and by carrying only the line.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlAomButtonDelete extends ControlMessage
{
    public static final String COMMAND = "AomButtonSet";

    private String devIndex;
    private String index;
    private String line;

    public CtrlAomButtonDelete()
    {
        super(CtrlMessageType.AomButtonDelete, COMMAND);
    }

    public String getDevIndex()
    {
        return devIndex;
    }

    public String getIndex()
    {
        return index;
    }

    public String getLine()
    {
        return line;
    }

    @Override
    protected String makeXMLMessage()
    {
        StringBuilder xmlMessage = new StringBuilder(1000);

        // With devIndex "0", index "3" and line "1", the body is <Request><Button devIndex="0"
        // index="3" delete="1"><Line>1</Line></Button></Request>. All three fields start null, so
        // set them first.
        xmlMessage.append("<Request><Button devIndex=\"");
        xmlMessage.append(devIndex);
        xmlMessage.append("\" index=\"");
        xmlMessage.append(index);
        xmlMessage.append("\" delete=\"1\">");
        xmlMessage.append("<Line>");
        xmlMessage.append(line);
        xmlMessage.append("</Line></Button></Request>");

        return xmlMessage.toString();
    }

    public void setDevIndex(String devIndex)
    {
        this.devIndex = devIndex;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }

    public void setLine(String line)
    {
        this.line = line;
    }
}
