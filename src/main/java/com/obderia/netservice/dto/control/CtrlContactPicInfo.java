/*
 * Reads a picture request that names a contact either by numeric id or by user name, depending on
 * the picture element's source attribute. parse returns null when the source is neither recognized
 * value, when there is no picture element, or when any exception occurs.
 */
package com.obderia.netservice.dto.control;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CtrlContactPicInfo {
  public static final String COMMAND = "PictureRequest";

  private long id;
  private String source;
  private String username;

  public CtrlContactPicInfo(long id, String username, String source) {
    this.id = id;
    this. username = username;
    this.source = source;
  }

  public static CtrlContactPicInfo parse(String xml) {
     try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      Document document = ControlMessage.newDocumentBuilder(factory).parse(new InputSource(new StringReader(xml)));
      document.getDocumentElement().normalize();
      Element pictureElement = (Element) document.getElementsByTagName("picture").item(0);
      String source = pictureElement.getAttribute("source");

      // For this source the id attribute must be a decimal long, or NumberFormatException is
      // caught and null is returned; for the other source the same attribute is kept as the user
      // name with id 0.
      if (source.equals("SmartPhone")) {
        long id = Long.valueOf(pictureElement.getAttribute("id")).longValue();
         return new CtrlContactPicInfo(id, "", source);
       } else if (source.equals("WeWork")) {
        String username = pictureElement.getAttribute("id");

        return new CtrlContactPicInfo(0L, username, source);
       }

    } catch (Exception exception) {
      exception.printStackTrace();
    }

    return null;
  }

  public long getId() {
    return id;
  }

  public String getSource() {
    return source;
  }

  public String getUsername() {
    return username;
  }
}
