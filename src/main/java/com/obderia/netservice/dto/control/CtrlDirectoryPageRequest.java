/*
 * Builds a directory page request carrying a timestamp, a path and a page number, each set by the
 * caller before makeXMLMessage runs.
 */
package com.obderia.netservice.dto.control;

import com.obderia.netservice.define.CtrlMessageType;

public class CtrlDirectoryPageRequest extends ControlMessage {
  public static final String COMMAND = "DirectoryPageRequest";
  private int page;
  private String path;
  private long timeStamp;

  public CtrlDirectoryPageRequest() {
    super(CtrlMessageType.DirectoryPageRequest, COMMAND);
  }

  public int getPage() {
    return page;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  protected String makeXMLMessage() {
    // Unset fields go out as 0 or the text null. With timestamp 5, path a/b and page 2, the body
    // is <Request><timestamp>5</timestamp><path>a/b</path><page>2</page></Request>.
    StringBuilder builder = new StringBuilder(1000);
    builder.append("<Request>");
    builder.append("<timestamp>").append(timeStamp).append("</timestamp>");
    builder.append("<path>").append(path).append("</path>");
    builder.append("<page>").append(page).append("</page>");
    builder.append("</Request>");

    return builder.toString();
  }

  public void setPage(int page) {
    this.page = page;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
  }
}
