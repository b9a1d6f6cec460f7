/*
 * Builds a request that stores one key's line, code, name and value on a module, under the
 * AomButtonSet command it shares with CtrlAomButtonDelete. The fields are set one by one or copied
 * by update from either AOMDataSet type. makeXMLMessage then writes them into one Button element
 * with Line, Code, Name and Value children.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.aom.dto.AOMDataSet;
import com.obderia.netservice.define.CtrlMessageType;

public class CtrlAomButtonSet extends ControlMessage
{
    public static final String COMMAND = "AomButtonSet";

    private String devIndex;
    private String index;
    private String line;
    private String code;
    private String name;
    private String value;

    public CtrlAomButtonSet()
    {
        super(CtrlMessageType.AomButtonSet, COMMAND);
    }

    public String getCode()
    {
        return code;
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

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    protected String makeXMLMessage()
    {
        StringBuilder sb = new StringBuilder(1000);

        // Only name and value are HTML-encoded; devIndex, index, line and code go in exactly as
        // set.
        sb.append("<Request><Button devIndex=\"");
        sb.append(devIndex);
        sb.append("\" index=\"");
        sb.append(index);
        sb.append("\"><Line>");
        sb.append(line);
        sb.append("</Line><Code>");
        sb.append(code);
        sb.append("</Code><Name>");
        // htmlEncode escapes markup characters, so a name of A<B is sent as A&lt;B and stays
        // inside the Name element.
        sb.append(TextUtils.htmlEncode(String.valueOf(name)));
        sb.append("</Name><Value>");
        sb.append(TextUtils.htmlEncode(String.valueOf(value)));
        sb.append("</Value></Button></Request>");

        return sb.toString();
    }

    public void setCode(String code)
    {
        this.code = code;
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

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void update(AOMDataSet dataSet)
    {
        // A null data set leaves every field unchanged.
        if (dataSet != null)
        {
            // Index and device index pass through String.valueOf, and the data set's type becomes
            // the code.
            setIndex(String.valueOf(dataSet.getIndex()));
            setDevIndex(String.valueOf(dataSet.getDeviceIndex()));
            setLine(dataSet.getLineNumber());
            setCode(dataSet.getType());
            setName(dataSet.getName());
            setValue(dataSet.getValue());
        }
    }

    public void update(com.obderia.pad.dto.AOMDataSet dataSet)
    {
        // This overload copies the same six fields from the pad data set type, and it also ignores
        // null.
        if (dataSet != null)
        {
            setIndex(String.valueOf(dataSet.getIndex()));
            setDevIndex(String.valueOf(dataSet.getDeviceIndex()));
            setLine(dataSet.getLineNumber());
            setCode(dataSet.getType());
            setName(dataSet.getName());
            setValue(dataSet.getValue());
        }
    }
}
