/*
 * Reads the reply to a single-button delete from a received ControlPacket. parse takes the command
 * from the packet, parses its message with ControlMessage's builder, and copies the device index,
 * index and success flag from each Button under each Result. Errors are printed rather than
 * thrown, so the caller always gets a result object, with 0 and false wherever parsing stopped.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.netservice.define.CtrlMessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlAomButtonDeleteResult
{
    public static final String COMMAND = "AomButtonSet";
    private static final String SUCCESS_VALUE = "SUCCESS";

    private String command;
    private int devIndex;
    private int index;
    private CtrlMessageType type;
    private boolean success;

    public CtrlAomButtonDeleteResult()
    {
        // The type AomButtonDelete sets this apart from other replies, since COMMAND matches
        // CtrlAomButtonSet's command.
        setType(CtrlMessageType.AomButtonDelete);
    }

    private void setCommand(String command)
    {
        this.command = command;
    }

    public static CtrlAomButtonDeleteResult parse(ControlPacket packet)
    {
        CtrlAomButtonDeleteResult imResult = new CtrlAomButtonDeleteResult();

        imResult.setCommand(packet.getCommand());

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = ControlMessage.newDocumentBuilder(factory);
            String xmlStr = packet.getMessage();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xmlStr));
            Document doc = db.parse(inStream);

            doc.getDocumentElement().normalize();

            // Every Button below every Result is visited, and each one overwrites the fields. With
            // several Buttons the last one decides; with none, the defaults remain.
            NodeList resultNode = doc.getElementsByTagName("Result");
            for (int i = 0; i < resultNode.getLength(); i++)
            {
                Element resultElement = (Element) resultNode.item(i);
                NodeList buttonNode = resultElement.getElementsByTagName("Button");
                for (int j = 0; j < buttonNode.getLength(); j++)
                {
                    Element buttonElement = (Element) buttonNode.item(j);
                    String devIndex = buttonElement.getAttribute("devIndex");
                    String index = buttonElement.getAttribute("index");
                    String value = buttonElement.getTextContent();

                    // For example, <Button devIndex="0" index="5">SUCCESS</Button> yields devIndex
                    // 0, index 5 and success true.
                    imResult.setDevIndex(devIndex);
                    imResult.setIndex(index);
                    // setSuccess runs last, so a non-numeric index throws before it, and success
                    // stays false.
                    imResult.setSuccess(value);
                }
            }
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

    public int getIndex()
    {
        return index;
    }

    public CtrlMessageType getType()
    {
        return type;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setDevIndex(String devIndex)
    {
        this.devIndex = Integer.parseInt(devIndex);
    }

    public void setIndex(String index)
    {
        this.index = Integer.parseInt(index);
    }

    public void setSuccess(String value)
    {
        // Only text exactly equal to SUCCESS counts, case and whitespace included; a null value
        // gives false.
        this.success = TextUtils.equals(SUCCESS_VALUE, value);
    }

    public void setType(CtrlMessageType type)
    {
        this.type = type;
    }
}
