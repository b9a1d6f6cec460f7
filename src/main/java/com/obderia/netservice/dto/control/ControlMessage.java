/*
 * Base for outgoing control requests: a subclass supplies the XML body through makeXMLMessage, and
 * getXMLMessage wraps that body in Cmd, Content-Type and Content-Length header lines followed by
 * the XML declaration. The command and message type are fixed by the constructor, so each subclass
 * passes its own pair. newDocumentBuilder is shared by the result parsers to build the DOM parser
 * they read replies with.
 */
package com.obderia.netservice.dto.control;

import android.util.Log;

import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.netservice.define.DeviceType;

import java.io.UnsupportedEncodingException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public abstract class ControlMessage
{
    /**
     * Sent ahead of every body and counted in Content-Length; it is 38 bytes long.
     */
    public static final String TAG_XML_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private static final String cmdFormat = "Cmd: %s\r\n";
    private static final String contentLengthFormat = "Content-Length: %d\r\n\r\n";
    private static final String contentTypeHeader = "Content-Type: text/xml; charset=utf-8\r\n";

    private String command;
    private CtrlMessageType messageType;
    protected DeviceType deviceType;

    public ControlMessage(CtrlMessageType messageType, String command)
    {
        this.messageType = messageType;
        this.command = command;

        // Tablet when EnvironmentCheck.isPAD2() is true, SmartPhone otherwise; this constructor
        // never picks WeWork.
        if (EnvironmentCheck.isPAD2())
            this.deviceType = DeviceType.Tablet;
        else
            this.deviceType = DeviceType.SmartPhone;
    }

    private String getCommand()
    {
        return command;
    }

    // Prefixes the XML body with the Cmd, Content-Type and Content-Length headers
    private String buildMessage(String content)
    {
        StringBuilder sb = new StringBuilder(1000);

        sb.append(String.format(cmdFormat, getCommand()));
        sb.append(contentTypeHeader);
        // Content-Length counts bytes in the platform default charset, not characters, and covers
        // the declaration plus the body. For example, a body of <Request>ON</Request> is 21 bytes,
        // so the header reads 59.
        sb.append(String.format(contentLengthFormat,
                (content.getBytes().length + TAG_XML_START.getBytes().length)));
        sb.append(TAG_XML_START);
        sb.append(content);

        return sb.toString();
    }

    protected abstract String makeXMLMessage();

    private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String name, boolean value)
    {
        // Each feature is set on its own, so a feature the parser rejects does not stop the others
        // from being applied.
        try {
            dbf.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }

    // The builder for the desk phone's XML: it loads no DTD and no external entity. A feature this
    // platform's parser lacks is skipped (Android's own parser reads no external entity).
    public static DocumentBuilder newDocumentBuilder(DocumentBuilderFactory dbf) throws ParserConfigurationException
    {
        setFeatureIfSupported(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The features go on the factory before the builder is made, because a builder takes the
        // factory's settings when it is created.
        return dbf.newDocumentBuilder();
    }

    public CtrlMessageType getMessageType()
    {
        return messageType;
    }

    public String getNFCMessage()
    {
        // Returns the body alone, with no headers or declaration. It returns null wherever the
        // subclass does, as the multi-button requests do when their list is empty.
        return makeXMLMessage();
    }

    public String getXMLMessage()
    {
        String content = makeXMLMessage();

        // A null body becomes empty, so the result is the headers and declaration only, with a
        // Content-Length of 38.
        if (content == null)
            content = "";

        return buildMessage(content);
    }

    public String getXMLMessage(String charSet) {
        String content = makeXMLMessage();
        int dataLength = 0;

        try {
            if (content == null) {
                content = "";
                // the declaration still goes out and is counted
                dataLength = TAG_XML_START.getBytes().length;
            } else {
                // With a charset name, both parts are counted in that encoding rather than the
                // default one; for example, é counts as two bytes in UTF-8.
                if (charSet != null) {
                    Log.d("CHARSET", "chat set is not null" + charSet);
                    dataLength = TAG_XML_START.getBytes(charSet).length
                            + content.getBytes(charSet).length;
                } else {
                    Log.d("CHARSET", "chat set is null");
                    dataLength = TAG_XML_START.getBytes().length + content.getBytes().length;
                }

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder(1000);
        sb.append(String.format(cmdFormat, getCommand()));
        sb.append(contentTypeHeader);
        sb.append(String.format(contentLengthFormat, dataLength));
        sb.append(TAG_XML_START);
        sb.append(content);

        return sb.toString();
    }
}
