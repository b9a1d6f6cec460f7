/*
 * Reads a contacts sync reply. GetXORContent XORs the entity body back, the result is parsed into
 * a DOM, and the Result, Session and FreeId values are stored in fields. Every Add, Update, Status
 * and Delete element then becomes a GroupItem, ContactItem, SyncStatus or DeleteItem and is put
 * into content under its CmdID. Because content is a TreeMap with Integer keys, it is walked in
 * ascending CmdID order rather than document order, and a later element with the same CmdID
 * replaces an earlier one. parse fills the fields as a side effect, and content is created once
 * per instance and never cleared, so parsing twice into one object merges both replies.
 */
package com.obderia.netservice.dto.data;

import android.text.TextUtils;

import com.obderia.netservice.define.DataMessageType;
import com.obderia.netservice.dto.control.ControlMessage;
import com.obderia.netservice.dto.xml.ContactItem;
import com.obderia.netservice.dto.xml.DeleteItem;
import com.obderia.netservice.dto.xml.GroupItem;
import com.obderia.netservice.dto.xml.SyncStatus;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataContactResult extends DataMessageResult {
    /**
     * Result codes compared against the Result text; parse compares only RESPONSE_CORRECT, which
     * lets the command lists be read even when the reply carries a Final element.
     */
    public static final String RESPONSE_CORRECT = "S0000";
    public static final String RESPONSE_INCORRECT = "S0001";
    private static final String ADD_TAG = "Add";
    private static final String BELL_TAG = "bell";
    private static final String BELL_TAG_2 = "bell";
    private static final String BUDDY_ID_TAG = "buddyId";
    private static final String CMD_ID_TAG = "CmdID";
    private static final String CMD_REF_TAG = "CmdRef";
    private static final String CMD_TAG = "Cmd";
    private static final String CONTACT_TAG = "contact";
    private static final String DATA_TAG = "Data";
    private static final String DELETE_TAG = "Delete";
    private static final String EMAIL_TAG = "email";
    private static final String FINAL_TAG = "Final";
    private static final String FREE_ID_TAG = "FreeId";
    private static final String GROUP_TAG = "group";
    private static final String GROUP_TYPE_VALUE = "group";
    private static final String ID_ATTR = "id";
    private static final String KIND_ATTR = "kind";
    private static final String LOC_URI_TAG = "LocURI";
    private static final String MEMO_TAG = "memo";
    private static final String NAME_TAG = "name";
    private static final String NAME_TAG_2 = "name";
    private static final String PHONE_TAG = "phone";
    private static final String PICTURE_TAG = "picture";
    private static final String RESULT_TAG = "Result";
    private static final String SESSION_TAG = "Session";
    private static final String STATUS_TAG = "Status";
    private static final String TYPE_ATTR = "type";
    private static final String UPDATED_ATTR = "updated";
    private static final String UPDATE_TAG = "Update";
    /**
     * Command objects keyed by Integer CmdID and filled by parse; GroupItem, ContactItem,
     * SyncStatus and DeleteItem values sit side by side, so each value's type must be checked when
     * it is read.
     */
    private TreeMap content;
    /**
     * Both free ids stay 0 when the reply has no matching FreeId or its text is empty or not all
     * digits.
     */
    private int contactFreeId;
    private int groupFreeId;
    /**
     * Raw text of the first Result and Session found anywhere under the root; empty when the tag
     * is absent, null until parse reaches that line.
     */
    private String result;
    private String session;

    public DataContactResult() {
        super(DataMessageType.Contacts);
        content = new TreeMap();
    }

    public int getContactFreeId() {
        return contactFreeId;
    }

    public TreeMap getContent() {
        return content;
    }

    public int getGroupFreeId() {
        return groupFreeId;
    }

    public String getResult() {
        return result;
    }

    public String getSession() {
        String sessionResult;
       
        // Maps null to an empty string, so callers never see null, for example before parse has
        // run or when it failed before reading Session.
        if (session == null)
            sessionResult = "";
        else
            sessionResult = session;
        return sessionResult;
    }

    @Override
    public boolean parse(HttpEntity httpEntity) {
        // Defaults the charset to EUC-KR, but the two-argument parse never uses charSet: the
        // parser gets a byte stream, so the XML declaration or the parser's default decides the
        // encoding.
        return parse(httpEntity, "EUC-KR");
    }

    @Override
    public boolean parse(HttpEntity httpEntity, String charSet) {
        boolean parseSuccess = false;
        try {
            
            // A zero-length body fails at once; an unknown length (-1) still goes on to
            // GetXORContent, which then reads to the end of the stream.
            if (httpEntity.getContentLength() == 0L)
                parseSuccess = false;
            else{
                
            	DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = ControlMessage.newDocumentBuilder(docBuilderFactory);        
                // The body arrives XOR-encoded; GetXORContent reads all of it and XORs it back
                // before the parser sees any byte.
                InputSource inputSource = new InputSource(GetXORContent(httpEntity));              
               	Document doc = docBuilder.parse (inputSource);
                doc.getDocumentElement().normalize();
                // GetString searches all descendants, so the first Result at any depth wins; a
                // missing tag gives an empty string rather than null, which keeps result.equals
                // below from throwing.
                result = GetString(doc.getDocumentElement(), RESULT_TAG);                
                session = GetString(doc.getDocumentElement(), SESSION_TAG);
                // The first FreeId of any type becomes the contact free id; the loop then
                // overwrites it for a FreeId typed contact, and only a group-typed one sets
                // groupFreeId. Example: group 7 then contact 12 first sets contactFreeId to 7,
                // then the loop sets groupFreeId to 7 and contactFreeId to 12.
                contactFreeId = GetInt(doc.getDocumentElement(), FREE_ID_TAG);
                // a reply with a free id of each kind tells them apart by their type
                NodeList freeIds = doc.getElementsByTagName(FREE_ID_TAG);
                for (int i = 0; i < freeIds.getLength(); i++) {
                    Element freeId = (Element) freeIds.item(i);
                    String count = freeId.getTextContent();
                    // Empty or non-digit text gives 0, as in GetInt; isDigitsOnly does not bound
                    // the length, so more digits than an int holds make parseInt throw and the
                    // whole parse fail.
                    int value = !TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count) ? Integer.parseInt(count) : 0;
                    // A FreeId typed neither group nor contact changes neither field here, though
                    // as the first element it already fed contactFreeId above.
                    if (GROUP_TYPE_VALUE.equals(freeId.getAttribute(TYPE_ATTR)))
                        groupFreeId = value;
                    else if ("contact".equals(freeId.getAttribute(TYPE_ATTR)))
                        contactFreeId = value;
                }

                // Contact Final정보를 불러온다.
                boolean isFinal;
                // Any Final element anywhere in the document sets isFinal, whatever its content.
                if (doc.getElementsByTagName(FINAL_TAG).getLength() > 0)
                    isFinal = true;
                else
                    isFinal = false;

                // The lists are read when the code equals RESPONSE_CORRECT or when there is no
                // Final; a Final reply with any other code returns false and leaves content
                // untouched.
                if (result.equals(RESPONSE_CORRECT) || !isFinal) {
                    
                	// Contact List 중 추가된 정보를 불러온다.
                    NodeList addList = doc.getElementsByTagName(ADD_TAG);
                    for (int i = 0; i < addList.getLength(); i++) {
                        Element item = (Element) addList.item(i);
                        int cmdId = GetInt(item, CMD_ID_TAG);
                        long localId = GetLong(item, LOC_URI_TAG);
                        String type = item.getAttribute(TYPE_ATTR);
                        // getAttribute gives an empty string for a missing attribute, so an
                        // untyped Add is treated as a contact; only the exact value group selects
                        // the group branch.
                        if (type != null && type.equals(GROUP_TYPE_VALUE)) {
                            // Only the first group element under the command is read; if there is
                            // none, item(0) is null, the next GetString throws, and the whole
                            // parse ends as failed.
                            Element group = (Element) item.getElementsByTagName(GROUP_TAG).item(0);
                            String groupName = GetString(group, NAME_TAG);
                            String bellSound = GetString(group, BELL_TAG);
                            // Passing false here and true in the Update loop is the only thing
                            // that tells added GroupItems from updated ones.
                            GroupItem groupItem = new GroupItem(localId, groupName, bellSound, false);
                            
                            // 최종 결과
                            content.put(Integer.valueOf(cmdId), groupItem);
                        } else {
                            Element contact = (Element) item.getElementsByTagName(CONTACT_TAG).item(0);
                            String contactName = GetString(contact, NAME_TAG);
                            String pictureId = GetString(contact, PICTURE_TAG);
                            // Phones keep their kind as text/kind, so <phone kind="2">123</phone>
                            // becomes 123/2; emails stay plain text; groups hold their id
                            // attribute, so an empty <group id="4"/> becomes 4.
                            ArrayList Phones = GetStrings(contact, PHONE_TAG, KIND_ATTR);
                            ArrayList Emails = GetStrings(contact, EMAIL_TAG, null);
                            String Memo = GetString(contact, MEMO_TAG);
                            String bellSound = GetString(contact, BELL_TAG_2);
                            String BuddyId = GetString(contact, BUDDY_ID_TAG);
                            ArrayList groups = GetStrings(contact, GROUP_TAG, ID_ATTR);
                            boolean isExistPicture;
                            // For an Add, a picture counts as present whenever the picture element
                            // has any text; the Update branch uses the updated attribute instead.
                            if (pictureId == null || pictureId.length() <= 0)
                                isExistPicture = false;
                            else
                                isExistPicture = true;
                            ContactItem contactItem = new ContactItem(localId, contactName, pictureId, Phones, Emails, Memo, bellSound, BuddyId, groups, isExistPicture, false);
                            content.put(Integer.valueOf(cmdId), contactItem);
                        }
                    }

                    NodeList updateList = doc.getElementsByTagName(UPDATE_TAG);
                    for (int i = 0; i < updateList.getLength(); i++) {
                        Element item = (Element) updateList.item(i);
                        int cmdId = GetInt(item, CMD_ID_TAG);
                        long localId = GetLong(item, LOC_URI_TAG);
                        String type = item.getAttribute(TYPE_ATTR);
                        if (type != null && type.equals(GROUP_TYPE_VALUE)) {
                            Element group = (Element) item.getElementsByTagName(GROUP_TAG).item(0);
                            String groupName = GetString(group, NAME_TAG);
                            String bellSound = GetString(group, BELL_TAG);
                            GroupItem groupItem = new GroupItem(localId, groupName, bellSound, true);
                            content.put(Integer.valueOf(cmdId), groupItem);
                        } else {
                            Element contact = (Element) item.getElementsByTagName(CONTACT_TAG).item(0);
                            String contactName = GetString(contact, NAME_TAG);
                            String pictureId = GetString(contact, PICTURE_TAG);
                            // GetAttribute returns an empty string when there is no picture
                            // element, so isExistPicture below is true only when updated is
                            // exactly 1.
                            String isPictureUpdate = GetAttribute(contact, PICTURE_TAG, UPDATED_ATTR);
                            ArrayList Phones = GetStrings(contact, PHONE_TAG, KIND_ATTR);
                            ArrayList Emails = GetStrings(contact, EMAIL_TAG, null);
                            String Memo = GetString(contact, MEMO_TAG);
                            String bellSound = GetString(contact, BELL_TAG_2);
                            String BuddyId = GetString(contact, BUDDY_ID_TAG);
                            ArrayList groups = GetStrings(contact, GROUP_TAG, ID_ATTR);
                            boolean isExistPicture;
                            if (isPictureUpdate == null || !isPictureUpdate.equals("1"))
                                isExistPicture = false;
                            else
                                isExistPicture = true;
                            // The final true marks the ContactItem as an update, in contrast to
                            // the false passed for Add.
                            ContactItem contactItem = new ContactItem(localId, contactName, pictureId, Phones, Emails, Memo, bellSound, BuddyId, groups, isExistPicture, true);
                            content.put(Integer.valueOf(cmdId), contactItem);
                        }
                    }

                    // Status entries share the CmdID key space with Add, Update and Delete, so a
                    // Status with the same CmdID as an earlier command replaces it in content.
                    NodeList statusList = doc.getElementsByTagName(STATUS_TAG);
                    for (int i = 0; i < statusList.getLength(); i++) {
                        Element item = (Element) statusList.item(i);
                        String type = item.getAttribute(TYPE_ATTR);
                        int cmdId = GetInt(item, CMD_ID_TAG);
                        int cmdRef = GetInt(item, CMD_REF_TAG);
                        String cmd = GetString(item, CMD_TAG);
                        long localId = GetLong(item, LOC_URI_TAG);
                        int data = GetInt(item, DATA_TAG);
                        // Type code 1 means group and 2 anything else, the same codes DeleteItem
                        // receives below; a non-digit Data text becomes 0 through GetInt.
                        int intType = 2;
                        if (type != null && type.equals(GROUP_TYPE_VALUE))
                            intType = 1;
                        SyncStatus syncStatus = new SyncStatus(cmdRef, cmd, intType, localId, data);
                        content.put(Integer.valueOf(cmdId), syncStatus);
                    }

                    NodeList deleteList = doc.getElementsByTagName(DELETE_TAG);
                    for (int i = 0; i < deleteList.getLength(); i++) {
                        Element item = (Element) deleteList.item(i);
                        int cmdId = GetInt(item, CMD_ID_TAG);
                        long localID = GetLong(item, LOC_URI_TAG);
                        String type = item.getAttribute(TYPE_ATTR);
                        DeleteItem deleteItem;
                        // An untyped Delete counts as a contact (code 2), as in the Add and Update
                        // loops.
                        if (type != null && type.equals(GROUP_TYPE_VALUE)) {
                            deleteItem = new DeleteItem(localID, 1);
                        } else {
                            deleteItem = new DeleteItem(localID, 2);
                        }
                        content.put(Integer.valueOf(cmdId), deleteItem);
                    }

                    // Success means the lists were read and there was no Final, so a Final reply
                    // with RESPONSE_CORRECT returns false even though content was filled; only
                    // getResult tells that case from an error.
                    parseSuccess = !isFinal;
                    
           
                }else {
                    parseSuccess = false;
                }
            }
        } catch (Exception e) {
            // Any parse, read or conversion failure is logged and reported as false, including
            // IOExceptions rethrown unchecked by GetXORContent; fields set before the failure keep
            // their new values.
            e.printStackTrace();
            parseSuccess = false;
        }
        return parseSuccess;
    }
}
