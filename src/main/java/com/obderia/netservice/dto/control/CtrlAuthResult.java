/*
 * Turns the XML reply to a registration command into a CtrlAuthResult. As a side effect, it saves
 * most received values into shared preferences and passes upgrade details to UpgradeManager. parse
 * is the only way to get an instance. It walks every Result element and calls the setter for each
 * known child element. Those setters both store the field and persist it, so preferences change
 * while parsing is still running. Values the reply omits stay null and leave their preferences
 * untouched. Callers then read the getters, and getCodeMsgResId turns the Code into a string
 * resource for display.
 */
package com.obderia.netservice.dto.control;

import android.text.TextUtils;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.define.CtrlMessageType;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.R;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CtrlAuthResult {
  public static final String COMMAND = "Register";

  /**
   * Compared case-sensitively with the Message text to decide success; the Code text plays no part
   * in that decision.
   */
  private static final String SUCCESS_STATUS = "SUCCESS";
  private String code;
  private String command;
  private String connectionInfo;
  private String displayName;
  private String hotDeskingID;
  private String hotDeskingPW;
  private String lineName;
  private String lineNum;
  private String message;
  private String modelName;
  private String onlyHttps;
  private boolean success;
  private String system;
  private CtrlMessageType type;
  /**
   * Numeric form of the Upgrade version attribute, or -1 when it cannot be parsed; see
   * setUpgradeVersion.
   */
  private int upgradeVersion;
  private String upgradeURL;
  private String upgradeVersionText;
  private String webAdminPort;
  private String webAdminPostFix;
  private String webUserID;
  private String webUserPW;
  private String webUserPort;
  private String webUserPostFix;

  /**
   * Private, so instances come only from parse; the type starts as Auth, though the public setType
   * can change it later.
   */
  private CtrlAuthResult() {
    setType(CtrlMessageType.Auth);
  }

  private void setCommand(String command) {
    this.command = command;
  }

  /**
   * Never returns null. Any parse failure, or any runtime failure inside the loops, is caught and
   * printed, and the result is returned with whatever had been set before the failure. success
   * stays false unless a SUCCESS message was already seen. The command argument is stored as given
   * and is not read from the XML.
   */
  public static CtrlAuthResult parse(String command, String xml) {
    NodeList resultNodes;
    CtrlAuthResult authResult = new CtrlAuthResult();
    authResult.setCommand(command);
    try {
      Document document = ControlMessage.newDocumentBuilder(DocumentBuilderFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
      document.getDocumentElement().normalize();
      // getElementsByTagName searches all descendants, not only direct children. When several
      // Result elements or several children with the same tag exist, each setter call overwrites
      // the previous one, so the last in document order wins and is the one left in preferences.
      resultNodes = document.getElementsByTagName("Result");

      for (int i = 0; i < resultNodes.getLength(); i++) {
        Element resultElement = (Element) resultNodes.item(i);
        NodeList codeNodes = resultElement.getElementsByTagName("Code");

        for (int j = 0; j < codeNodes.getLength(); j++) {
          Element codeElement = (Element) codeNodes.item(j);
          // getTextContent joins all descendant text, so any markup nested inside Code is
          // flattened into one string.
          String codeText = codeElement.getTextContent();
          authResult.setCode(codeText);
        }

        NodeList messageNodes = resultElement.getElementsByTagName("Message");

        for (int j = 0; j < messageNodes.getLength(); j++) {
          Element messageElement = (Element) messageNodes.item(j);
          String messageText = messageElement.getTextContent();
          // Each Message both sets success and is kept as text; with two Message elements, SUCCESS
          // then FAIL, the result ends unsuccessful.
          authResult.setSuccess(messageText);
          authResult.setMessage(messageText);
        }

        NodeList webUserNodes = resultElement.getElementsByTagName("WebUser");

        for (int j = 0; j < webUserNodes.getLength(); j++) {
          Element webUserElement = (Element) webUserNodes.item(j);
          String onlyHttpsValue = webUserElement.getAttribute("onlyhttps");
          String userId = webUserElement.getAttribute("id");
          String userPw = webUserElement.getAttribute("pw");
          String userPort = webUserElement.getAttribute("port");
          // The postfix is the element's text, not an attribute. getAttribute returns an empty
          // string for a missing attribute, so an absent id, pw or port is persisted as an empty
          // string rather than null.
          String userPostFix = webUserElement.getTextContent();
          authResult.setOnlyHttps(onlyHttpsValue);
          authResult.setWebUserID(userId);
          authResult.setWebUserPW(userPw);
          authResult.setWebUserPort(userPort);
          authResult.setWebUserPostFix(userPostFix);
        }

        NodeList webAdminNodes = resultElement.getElementsByTagName("WebAdmin");

        for (int j = 0; j < webAdminNodes.getLength(); j++) {
          Element webAdminElement = (Element) webAdminNodes.item(j);
          webAdminElement.getAttribute("onlyhtts");
          String adminPort = webAdminElement.getAttribute("port");
          String adminPostFix = webAdminElement.getTextContent();
          authResult.setWebAdminPort(adminPort);
          authResult.setWebAdminPostFix(adminPostFix);
        }

        NodeList hotDeskingNodes = resultElement.getElementsByTagName("hotdesking");

        for (int j = 0; j < hotDeskingNodes.getLength(); j++) {
          Element hotDeskingElement = (Element) hotDeskingNodes.item(j);
          String hotDeskingId = hotDeskingElement.getAttribute("id");
          String hotDeskingPw = hotDeskingElement.getAttribute("pw");
          authResult.setHotDeskingID(hotDeskingId);
          authResult.setHotDeskingPW(hotDeskingPw);
        }

        NodeList lineNodes = resultElement.getElementsByTagName("line");

        for (int j = 0; j < lineNodes.getLength(); j++) {
          Element lineElement = (Element) lineNodes.item(j);
          String lineNumber = lineElement.getAttribute("num");
          String lineTitle = lineElement.getAttribute("name");
          authResult.setLineNum(lineNumber);
          authResult.setLineName(lineTitle);
        }

        NodeList connectionInfoNodes = resultElement.getElementsByTagName("ConnectionInfo");
        for (int j = 0; j < connectionInfoNodes.getLength(); j++) {
          Element connectionInfoElement = (Element) connectionInfoNodes.item(j);
          String connectionInfoText = connectionInfoElement.getTextContent();
          authResult.setConnectionInfo(connectionInfoText);
        }

        // Only the first Upgrade element is used; item(0) is null when there is none, which the
        // check below guards.
        Element upgradeElement = (Element) resultElement.getElementsByTagName("Upgrade").item(0);

        if (upgradeElement != null) {
          String version = upgradeElement.getAttribute("version");
          String url = upgradeElement.getTextContent();
          // The version is parsed before the notify call so UpgradeManager receives the numeric
          // value, which is -1 if the attribute was unparsable or missing.
          authResult.setUpgradeVersion(version);
          authResult.setUpgradeURL(url);
          UpgradeManager.updateReceiveInfo(authResult.getUpgradeVersion(), authResult.getUpgradeURL());
        }

        NodeList displayNameNodes = resultElement.getElementsByTagName("DisplayName");
        for (int j = 0; j < displayNameNodes.getLength(); j++) {
          Element displayNameElement = (Element) displayNameNodes.item(j);
          String displayNameText = displayNameElement.getTextContent();
          authResult.setDisplayName(displayNameText);
        }
        NodeList modelNodes = resultElement.getElementsByTagName("Model");

        for (int j = 0; j < modelNodes.getLength(); j++) {
          Element modelElement = (Element) modelNodes.item(j);
          // The kind attribute is what ends up in system.
          String modelNameText = modelElement.getAttribute("name");
          String kind = modelElement.getAttribute("kind");
          authResult.setModelName(modelNameText);
          authResult.setSystem(kind);
        }
      }
    } catch (Exception exception) {
      // On failure, fields set so far stay set and their preferences stay written, so stored
      // values can mix old and new replies.
      exception.printStackTrace();
    }

    return authResult;
  }

  public String getCode() {
    return code;
  }

  // Maps the server's result code to a string resource id.
  public int getCodeMsgResId() {
    // Unknown codes fall through to this default, and E0201 maps to the same resource.
    int resId = R.string.connection_fail_text;

    // a reply without a code is a failure of no known kind
    if (code == null) {
      return resId;
    }

    // Comparison ignores case, so e0202 matches E0202 and yields id_fail.
    if (code.equalsIgnoreCase("E0000")) {
      resId = R.string.desk_phone_connection;
    } else if (code.equalsIgnoreCase("E0201")) {
      resId = R.string.connection_fail_text;
    } else if (code.equalsIgnoreCase("E0202")) {
      resId = R.string.id_fail;
    } else if (code.equalsIgnoreCase("E0203")) {
      resId = R.string.pw_fail;
    } else if (code.equalsIgnoreCase("E0204")) {
      resId = R.string.connection_is_full;
    } else if (code.equalsIgnoreCase("E0205")) {
      resId = R.string.easy_conn_min_mismatch;
    }

    return resId;
  }

  public String getCommand() {
    return command;
  }

  public String getConnectionInfo() {
    return connectionInfo;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getHotDeskingID() {
    return hotDeskingID;
  }

  public String getHotDeskingPW() {
    return hotDeskingPW;
  }

  public String getLineName() {
    return lineName;
  }

  public String getLineNum() {
    return lineNum;
  }

  public String getModelName() {
    return modelName;
  }

  public String getSystem() {
    return system;
  }

  public CtrlMessageType getType() {
    return type;
  }

  public String getUpgradeURL() {
    return upgradeURL;
  }

  public int getUpgradeVersion() {
    return upgradeVersion;
  }

  public String getWebAdminPort() {
    return webAdminPort;
  }

  public String getWebAdminPostFix() {
    return webAdminPostFix;
  }

  public String getWebOnlyHttps() {
    return onlyHttps;
  }

  public String getWebUserID() {
    return webUserID;
  }

  public String getWebUserPW() {
    return webUserPW;
  }

  public String getWebUserPort() {
    return webUserPort;
  }

  public String getWebUserPostFix() {
    return webUserPostFix;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setConnectionInfo(String connectionInfo) {
    // Persists before storing the field, so the preference is written even for an empty value, and
    // every parse that finds ConnectionInfo overwrites the saved one.
    PreferencesManager.setPrefValue("connection_info", connectionInfo);
    this.connectionInfo = connectionInfo;
  }

  public void setDisplayName(String displayName) {
    PreferencesManager.setPrefValue("display_name", displayName);
    this.displayName = displayName;
  }

  public void setHotDeskingID(String hotDeskingID) {
    // Hot-desking values go through setHotDeskingPrefValue, a different PreferencesManager method
    // from the one the other fields use.
    PreferencesManager.setHotDeskingPrefValue("hot_desking_id", hotDeskingID);
    this.hotDeskingID = hotDeskingID;
  }

  public void setHotDeskingPW(String hotDeskingPW) {
    PreferencesManager.setHotDeskingPrefValue("hot_desking_pw", hotDeskingPW);
    this.hotDeskingPW = hotDeskingPW;
  }

  public void setLineName(String lineName) {
    PreferencesManager.setPrefValue("line_name", lineName);
    this.lineName = lineName;
  }

  public void setLineNum(String lineNum) {
    PreferencesManager.setPrefValue("line_num", lineNum);
    this.lineNum = lineNum;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setModelName(String modelName) {
    this.modelName = modelName;
  }

  public void setOnlyHttps(String onlyHttps) {
    PreferencesManager.setPrefValue("web_only_https", onlyHttps);
    this.onlyHttps = onlyHttps;
  }

  public void setSuccess(String status) {
    // TextUtils.equals accepts null, so a null status gives false; the match is case-sensitive, so
    // lowercase success also gives false.
    success = TextUtils.equals(SUCCESS_STATUS, status);
  }

  public void setSystem(String system) {
    this.system = system;
  }

  public void setType(CtrlMessageType type) {
    this.type = type;
  }

  public void setUpgradeURL(String upgradeURL) {
    this.upgradeURL = upgradeURL;
  }

  public void setUpgradeVersion(String version) {
    try {
      upgradeVersionText = version;
      // The SDM-V and SDM-T prefixes are removed before any lone V or T. If V were removed first,
      // SDM-V1.2 would leave SDM-12 and fail. With this order, SDM-V1.2.3 becomes 123 and SDM-T2.0
      // becomes 20. A missing attribute arrives as an empty string, throws NumberFormatException
      // and yields -1. A null version would throw NullPointerException, which this catch does not
      // handle.
      upgradeVersion = Integer.parseInt(upgradeVersionText.replace("SDM-V", "").replace("SDM-T", "").replace(".", "").replace("V", "").replace("T", ""));
    } catch (NumberFormatException exception) {
      upgradeVersion = -1;
    }
  }

  public void setWebAdminPort(String webAdminPort) {
    PreferencesManager.setPrefValue("web_admin_port", webAdminPort);
    this.webAdminPort = webAdminPort;
  }

  public void setWebAdminPostFix(String webAdminPostFix) {
    PreferencesManager.setPrefValue("web_admin_postfix", webAdminPostFix);
    this.webAdminPostFix = webAdminPostFix;
  }

  public void setWebUserID(String webUserID) {
    PreferencesManager.setPrefValue("web_user_id", webUserID);
    this.webUserID = webUserID;
  }

  public void setWebUserPW(String webUserPW) {
    PreferencesManager.setPrefValue("web_user_pw", webUserPW);
    this.webUserPW = webUserPW;
  }

  public void setWebUserPort(String webUserPort) {
    PreferencesManager.setPrefValue("web_user_port", webUserPort);
    this.webUserPort = webUserPort;
  }

  public void setWebUserPostFix(String webUserPostFix) {
    PreferencesManager.setPrefValue("web_user_postfix", webUserPostFix);
    this.webUserPostFix = webUserPostFix;
  }
}
