/*
 * Builds an AomButtonSetMulti request that sets several keys of one module at once. update or
 * updateFromPad rebuilds the held Button list from either data set type, and getButtonList exposes
 * that same list. makeXMLMessage writes one Module element plus a KeyList of comma-separated
 * entries.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.aom.dto.AOMDataSet;
import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.dto.xml.Button;

import java.util.ArrayList;

public class CtrlAomButtonEditMulti extends ControlMessage
{
    public static final String COMMAND = "AomButtonSetMulti";
    private ArrayList buttons;

    public CtrlAomButtonEditMulti()
    {
        super(CtrlMessageType.AomButtonEditMulti, COMMAND);
        buttons = new ArrayList();
    }

    public ArrayList getButtonList()
    {
        // The live list is returned, so changes a caller makes to it appear in the next message
        // built.
        return buttons;
    }

    @Override
    protected String makeXMLMessage()
    {
        // With no buttons the body is null, and getXMLMessage then sends headers only.
        if (buttons == null || buttons.size() == 0)
            return null;

        StringBuilder sb = new StringBuilder(1000);

        sb.append("<Request><Module index=\"");
        // The module index comes from the first button alone, so all buttons are expected to share
        // it.
        sb.append(((Button)buttons.get(0)).getDevIndex());
        sb.append("\" /><KeyList>");
        
        int i = 0;

        for (Button button : (ArrayList<Button>)buttons)
        {
            sb.append(button.getIndex() + 1);
            sb.append(":");
            sb.append(button.getType());
            sb.append("/SET/");
            // Unlike the reset request, the name is written even when empty, after String.valueOf
            // and HTML encoding. A name like A&B goes out as A&amp;B.
            sb.append(TextUtils.htmlEncode(String.valueOf(button.getName())));
            sb.append("/");
            sb.append(button.getLine());
            sb.append("/");
            sb.append(TextUtils.htmlEncode(String.valueOf(button.getValue())));

            // i counts the entries written so far, and the comma is skipped only after the last
            // one.
            if (++i != buttons.size())
                sb.append(",");
        }

        sb.append("</KeyList></Request>");

        return sb.toString();
    }

    public void update(ArrayList list)
    {
        // Clearing first means each update replaces the whole list. An element of another type
        // fails with ClassCastException partway through, leaving the buttons copied so far.
        buttons.clear();

        for (AOMDataSet dataSet : (ArrayList<AOMDataSet>)list)
        {
            Button button = new Button();

            button.setDevIndex(dataSet.getDeviceIndex());
            button.setIndex(dataSet.getIndex());
            button.setLine(dataSet.getLineNumber());
            button.setType(dataSet.getType());
            button.setName(dataSet.getName());
            button.setValue(dataSet.getValue());

            buttons.add(button);
        }
    }

    public void updateFromPad(ArrayList list)
    {
        buttons.clear();

        for (com.obderia.pad.dto.AOMDataSet dataSet : (ArrayList<com.obderia.pad.dto.AOMDataSet>)list)
        {
            Button button = new Button();

            button.setDevIndex(dataSet.getDeviceIndex());
            button.setIndex(dataSet.getIndex());
            button.setLine(dataSet.getLineNumber());
            button.setType(dataSet.getType());
            button.setName(dataSet.getName());
            button.setValue(dataSet.getValue());

            buttons.add(button);
        }
    }
}
