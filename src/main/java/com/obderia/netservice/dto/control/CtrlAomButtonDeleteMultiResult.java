/*
 * Reads the reply to an AomButtonSetMulti reset from a raw XML string. parse takes the first
 * Result element and its first Module, reading the module's index attribute as the device index
 * and its text as the outcome. The command is always set from COMMAND; the type
 * AomButtonDeleteMulti separates this result from the edit result, which shares the command. Any
 * exception is printed and leaves devIndex 0 and success false.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CtrlAomButtonDeleteMultiResult
{
    public static final String COMMAND = "AomButtonSetMulti";
    private static final String SUCCESS_VALUE = "SUCCESS";

    private String command;
    private int devIndex;
    private CtrlMessageType type;
    private boolean success;

    public CtrlAomButtonDeleteMultiResult()
    {
        setType(CtrlMessageType.AomButtonDeleteMulti);
    }

    private void setCommand(String command)
    {
        this.command = command;
    }

    public static CtrlAomButtonDeleteMultiResult parse(String xml)
    {
        CtrlAomButtonDeleteMultiResult imResult = new CtrlAomButtonDeleteMultiResult();

        imResult.setCommand(CtrlAomButtonDeleteMultiResult.COMMAND);

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = ControlMessage.newDocumentBuilder(factory);
            InputSource inStream = new InputSource();

            inStream.setCharacterStream(new StringReader(xml));
            Document doc = db.parse(inStream);

            doc.getDocumentElement().normalize();

            // With no Result element, item(0) is null and the next call throws
            // NullPointerException, which the catch handles. A missing Module does the same one
            // line later.
            Element resultElement = (Element) doc.getElementsByTagName("Result").item(0);

            Element moduleElement = (Element) resultElement.getElementsByTagName("Module").item(0);
            String devIndex = moduleElement.getAttribute("index");
            String value = moduleElement.getTextContent();
            boolean isSuccess = false;

            // For example, <Result><Module index="1">SUCCESS</Module></Result> gives devIndex 1
            // and success true. Any other text, including lowercase success, gives false.
            if (!TextUtils.isEmpty(value) && TextUtils.equals(value, SUCCESS_VALUE))
                isSuccess = true;

            // parseInt runs before setSuccess, so a non-numeric index leaves success false
            // whatever the text says.
            imResult.setDevIndex(Integer.parseInt(devIndex));
            imResult.setSuccess(isSuccess);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return imResult;
    }

    public String getCommand()
    {
        return command;
    }

    public int getDevIndex()
    {
        return devIndex;
    }

    public CtrlMessageType getType()
    {
        return type;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setDevIndex(int devIndex)
    {
        this.devIndex = devIndex;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setType(CtrlMessageType type)
    {
        this.type = type;
    }
}
