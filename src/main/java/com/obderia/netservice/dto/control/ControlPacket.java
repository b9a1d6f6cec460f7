/*
 * Holds one received control packet: its command, content length, content type and message text.
 * Each is filled in through a setter and read back by the result parsers.
 */
package com.obderia.netservice.dto.control;

public class ControlPacket
{
    private String command;
    private int contentLength;
    private String contentType;
    private String message;

    public String getCommand()
    {
        return command;
    }

    public int getContentLength()
    {
        return contentLength;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getMessage()
    {
        return message;
    }

    public void setCommand(final String command)
    {
        this.command = command;
    }

    public void setContentLength(final int contentLength)
    {
        this.contentLength = contentLength;
    }

    public void setContentType(final String contentType)
    {
        this.contentType = contentType;
    }

    public void setMessage(final String message)
    {
        this.message = message;
    }

    public void setMessage(final char[] buffer, final int receivedLength)
    {
        // Only a length from 1 up to the buffer size is used. Otherwise the message keeps its
        // earlier value, which starts out null.
        if (receivedLength > 0 && receivedLength <= buffer.length)
        {
            this.message = new String(buffer, 0, receivedLength);
        }
    }
}
