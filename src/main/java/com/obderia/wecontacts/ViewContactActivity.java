/*
 * Shows one contact's details from one of three stores chosen by the required extra_device_type
 * extra: "1" uses the platform ContactsContract URIs, "3" the app's WePhoneContract provider, "2"
 * an external provider keyed by username. onCreate fixes the static URIs and section order.
 * onResume runs loadContact, which fills the header and starts an async query, and onQueryComplete
 * hands the cursor to LoadEntitiesTask to fill entities. updateAdapter then sorts those rows into
 * section lists through buildSections. Menu actions edit, delete, regroup, copy to platform
 * contacts, or send the contact to SyncService, whose reply ViewContactActivity$HttpReceiver
 * applies through saveContact or deleteContact.
 */
package com.obderia.wecontacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.SyncService;
import com.obderia.wecontacts.model.ContactsSource;
import com.obderia.wecontacts.model.ContactsSource.DataKind;
import com.obderia.wecontacts.model.Sources;
import com.obderia.wecontacts.providers.WePhoneContract;
import com.obderia.wecontacts.ui.ViewContactPhotoActivity;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.util.CustomDialog;
import com.obderia.wecontacts.util.NotifyingAsyncQueryHandler;
import com.obderia.wecontacts.util.NotifyingAsyncQueryHandler.AsyncQueryListener;
import com.obderia.wecontacts.util.OptionMenu;
import com.obderia.wecontacts.util.PhoneType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ViewContactActivity extends BindActivity implements OnClickListener, AsyncQueryListener {

    private static final String LOG_TAG = "ViewContact";
    private static final boolean DEBUG = false;
    public static final int MENU_ITEM_MAKE_DEFAULT = 1;
    public static final int MENU_ITEM_CALL = 2;
    /**
     * Static and assigned in onCreate from the device type, so the most recently created instance
     * decides them for every instance. For "2", onCreate sets only DATA_URI.
     */
    private static Uri CONTACTS_URI;
    static Uri DATA_URI;
    private static Uri RAW_CONTACTS_ENTITY_URI;
    private ContentResolver resolver;
    private ContactDetailAdapter adapter;
    /**
     * Structured-name row captured by buildSections. saveContact and exportToContacts copy their
     * name insert from it, and they skip the name row while it is still null.
     */
    private ContentValues nameValues;
    Cursor contactCursor;
    private NotifyingAsyncQueryHandler queryHandler;
    /**
     * Group row ids of the current raw contact, rebuilt by updateGroupsText except for device type
     * "2". They are passed unchanged to the group list screen.
     */
    private ArrayList groupIds;
    /**
     * Required intent extra. onCreate throws unless it is "1", "2" or "3", so every later equals
     * check can assume it is non-null.
     */
    String deviceType;
    private CheckBox starredCheckBox;
    private ImageView photoView;
    /**
     * Bytes of the photo currently shown, which the photo tap hands to ViewContactPhotoActivity.
     * onQueryComplete clears it. buildSections, setLargePhotoIfAvailable, saveContact and
     * exportToContacts overwrite it.
     */
    private byte[] photoBytes;
    /**
     * String resource ids offered by OptionMenu. loadContact rebuilds them, and onClick dispatches
     * on the same ids through the tapped row's tag.
     */
    private ArrayList menuItems;
    private View emptyView;
    private ListView listView;
    private boolean showAltIcons;
    /**
     * A new instance is registered in every onResume and unregistered in onPause, so replies that
     * come while the screen is paused are never seen.
     */
    private ViewContactActivity$HttpReceiver syncReceiver;
    private ProgressDialog progressDialog;
    protected boolean mAllRestricted;
    private static final int DELETE_CONFIRM_DIALOG = 1;
    /**
     * Counts of writable and read-only raw contacts, recomputed from scratch on each buildSections
     * pass.
     */
    protected int mReadOnlySourcesCnt;
    protected int mWritableSourcesCnt;
    private static final int MODE_PRIMARY = 1;
    private static final int MODE_NONE = 0;
    protected LayoutInflater mInflater;
    /**
     * For device types "1" and "3", the intent data, which queryLookupCursor expects as four path
     * segments ending in lookup key and contact id. For "2", onCreate replaces it with the
     * external provider's contacts URI.
     */
    protected Uri mLookupUri;
    private Context context = this;
    /**
     * Distinct raw contact ids seen by buildSections. The contains check keeps a repeated entity
     * id from being added twice.
     */
    private ArrayList rawContactIds = new ArrayList();
    /**
     * Each list is one display section. onCreate puts them into sections in the order phone,
     * second, email, IM, address, nickname, organization, eighth, other, and that order is the
     * on-screen order.
     */
    ArrayList phoneItems = new ArrayList();
    ArrayList secondSectionItems = new ArrayList();
    ArrayList emailItems = new ArrayList();
    ArrayList addressItems = new ArrayList();
    ArrayList imItems = new ArrayList();
    ArrayList nicknameItems = new ArrayList();
    ArrayList organizationItems = new ArrayList();
    ArrayList eighthSectionItems = new ArrayList();
    ArrayList otherItems = new ArrayList();
    /**
     * Holds the same list objects as the fields above, so clearing sections in buildSections also
     * empties phoneItems and the rest.
     */
    ArrayList sections = new ArrayList();
    protected Uri mPrimaryPhoneUri = null;
    protected ArrayList mWritableRawContactIds = new ArrayList();
    /**
     * loadContact resets it to false, and refreshIfNeeded rebuilds the adapter only while it is
     * true.
     */
    boolean needsRefresh = false;
    /**
     * Raw contact that supplies the display name, read from name_raw_contact_id. It is -1 before a
     * load and after a failed load, and group, edit and number lookups all use it.
     */
    long rawContactId = -1;
    /**
     * Where the display name came from. buildSections uses it to hide an organization or nickname
     * row that only repeats the title.
     */
    private int displayNameSource = ContactsContract.DisplayNameSources.UNDEFINED;
    /**
     * Raw contact entities filled by LoadEntitiesTask. buildSections, saveContact,
     * exportToContacts and addToSync all read them. The first three also write RAW_CONTACT_ID into
     * each data row.
     */
    ArrayList entities = new ArrayList();
    /**
     * Delete confirmation dialog, kept in a field so that deleteContact can dismiss it after
     * finishing.
     */
    private CustomDialog dialog = null;
    /**
     * Set only for device type "2". It forms the path of every external provider query and the
     * selection of the async query.
     */
    private String username = null;
    /**
     * Registered on contactCursor by loadContact and removed in closeContactCursor, so it watches
     * only the currently open header cursor.
     */
    private ContentObserver contactObserver = new ContactObserver(this, new Handler());
    /**
     * Set by addToSync once a request is sent. ViewContactActivity$HttpReceiver clears it after
     * the first broadcast it gets.
     */
    boolean pendingSync = false;
    /**
     * From the isOnlySearch extra. It hides the menu button and star, and lets the menu key fall
     * through to the default handling.
     */
    boolean onlySearch = false;
    
    /**
     * Turns the external provider's rows for username into one Entity with null account and raw id
     * 0. Data ids count up from 1 in insert order: name, phones, department, emails, photo. With
     * two phones, a department, one email and a thumbnail, the ids run name 1, phones 2 and 3,
     * department 4, email 5, photo 6. A null or empty cursor gives an entity with no data rows.
     */
    Entity buildEntity(Cursor resultsCursor) {
        ContentValues contentValues = new ContentValues();
        contentValues.putNull(RawContacts.ACCOUNT_NAME);
        contentValues.putNull(RawContacts.ACCOUNT_TYPE);
        contentValues.put(RawContacts._ID, 0);
        Entity entity = new Entity(contentValues);
        if (resultsCursor != null) {
            if (resultsCursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                int id = 1;
                values.put(Data._ID, id++);
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                values.put(Data.IS_SUPER_PRIMARY, 0);
                // Only the first result row is read, and only its display name. Every other field
                // comes from separate per-username queries below.
                values.put(StructuredName.DISPLAY_NAME, resultsCursor.getString(resultsCursor.getColumnIndex("dispname")));
                //put into entity
                entity.addSubValue(WePhoneContract.Data.CONTENT_URI, values);
                // Phones come back sorted by content_type. Rows with an empty number are skipped,
                // and the label is mapped to a platform phone type by PhoneType.getSmartPhoneType.
                Uri phoneUri = Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/phones");
                Cursor phoneCursor = getContentResolver().query(phoneUri, null, null, null, "content_type");
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        String label = phoneCursor.getString(phoneCursor.getColumnIndex("content_type"));
                        String number = phoneCursor.getString(phoneCursor.getColumnIndex("data"));
                        if (number != null && number.length() > 0) {
                            values = new ContentValues();
                            values.put(Data._ID, id++);
                            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            values.put(Phone.NUMBER, number);
                            values.put(Phone.TYPE, PhoneType.getSmartPhoneType(label));
                            values.put(Data.IS_SUPER_PRIMARY, 0);
                            entity.addSubValue(WePhoneContract.Data.CONTENT_URI, values);
                        }
                    }
                    phoneCursor.close();
                }
                Uri departmentUri = Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/departments");
                Cursor departmentCursor = getContentResolver().query(departmentUri, null, null, null, null);
                if (departmentCursor != null) {
                    // Only the first department row is used. It becomes an Organization row whose
                    // title is the department and whose company is a single space.
                    if (departmentCursor.moveToFirst()) {
                        String department = departmentCursor.getString(departmentCursor.getColumnIndex("data1"));
                        if (department != null && department.length() > 0) {
                            values = new ContentValues();
                            values.put(Data._ID, id++);
                            values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                            values.put(Organization.TITLE, department);
                            values.put(Organization.COMPANY, " ");
                            values.put(Data.IS_SUPER_PRIMARY, 0);
                            entity.addSubValue(WePhoneContract.Data.CONTENT_URI, values);
                        }
                    }
                    departmentCursor.close();
                }
                Uri emailUri = Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/emails");
                Cursor emailCursor = getContentResolver().query(emailUri, null, null, null, null);
                if (emailCursor != null) {
                    while (emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor.getColumnIndex("data"));

                        if (email != null && email.length() > 0) {
                            values = new ContentValues();
                            values.put(Data._ID, id++);
                            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                            values.put(Email.DATA, email);
                            values.put(Data.IS_SUPER_PRIMARY, 0);
                            entity.addSubValue(WePhoneContract.Data.CONTENT_URI, values);
                        }
                    }
                    emailCursor.close();
                }
                Uri thumbnailUri = Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/thumbnails");
                try {
                    Cursor tumbnailCursor = getContentResolver().query(thumbnailUri, null, null, null, null);
                    if (tumbnailCursor != null) {
                        byte[] data = null;
                        // The loop keeps only the last row's blob, so with several thumbnails only
                        // the final one is added as the photo.
                        while (tumbnailCursor.moveToNext()) {
                            data = tumbnailCursor.getBlob(tumbnailCursor.getColumnIndex("thumb_data"));
                        }
                        if (data != null && data.length > 0) {
                            values = new ContentValues();
                            values.put(Data._ID, id++);
                            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                            values.put(Photo.PHOTO, data);
                            values.put(Data.IS_SUPER_PRIMARY, 0);
                            entity.addSubValue(WePhoneContract.Data.CONTENT_URI, values);
                        }
                        tumbnailCursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return entity;
    }

    /**
     * Delegates straight to buildEntity. The declared RemoteException is never thrown by the shown
     * code.
     */
    Entity buildSimRawContact(Cursor resultsCursor) throws RemoteException {
        return buildEntity(resultsCursor);
    }

    
    /**
     * Returns the header cursor positioned on its first row, or null. The URI must have exactly
     * four path segments: segment 3 parses as the contact id and segment 2 is the lookup key. For
     * a path contacts/lookup/k1/42, the id is 42 and the key is "k1".
     */
    private static Cursor queryLookupCursor(ContentResolver cr, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }

        final List<String> segments = contactUri.getPathSegments();
        // Any other segment count, such as a plain contacts/42 URI, yields null, and loadContact
        // then retries with the canonical lookup URI.
        if (segments.size() == 4) {
            final long contactId = Long.parseLong(segments.get(3));
            final String lookupKey = Uri.encode(segments.get(2));
            Cursor cursor = cr.query(Uri.withAppendedPath(ContentUris.withAppendedId(CONTACTS_URI, contactId),
                    Contacts.Data.CONTENT_DIRECTORY),
                    new String[] {
                    	"name_raw_contact_id", "display_name_source", Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.STARRED
                    }, null, null, null);

            if (cursor == null) {
                return null;
            } else if (cursor.moveToFirst()) {
                // The row's lookup key must equal the re-encoded key from the URI. On a mismatch
                // or an empty result the cursor is closed here so the caller never has to close a
                // rejected one.
                if (!cursor.getString(cursor.getColumnIndex("lookup")).equals(lookupKey)) {
                    cursor.close();
                    cursor = null;
                }
            } else {
                cursor.close();
                cursor = null;
            }
            return cursor;
        }
        return null;
    }

    /**
     * Inflates the kind's action body template against the row values. It returns null when the
     * kind has no template or the inflation yields nothing.
     */
    static String getActionBody(DataKind kind, ContentValues values, Context context) {
        String res = null;
        if (kind.actionBody != null) {
            CharSequence actionBody = kind.actionBody.inflateUsing(context, values);
            if (actionBody != null) {
                res = actionBody.toString();
            }
        }
        return res;
    }

    /**
     * Same as getActionBody for the header template. lowerCase lowers the text with the default
     * locale.
     */
    static String getActionHeader(DataKind kind, ContentValues values, boolean lowerCase, Context context) {
        String res = null;
        if (kind.actionHeader != null) {
            CharSequence actionHeader = kind.actionHeader.inflateUsing(context, values);
            if (actionHeader != null) {
                res = lowerCase ? actionHeader.toString().toLowerCase() : actionHeader.toString();
            }
        }
        return res;
    }
    
    /**
     * Encodes at JPEG quality 100 entirely in memory. The result replaces photoBytes, so the photo
     * viewer receives a re-encoded copy rather than the stored bytes.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return os.toByteArray();
    }
    
    /**
     * Builds the selection args matching getDataSelection: the raw contact id and the
     * group-membership MIME type. Both device-type branches give the same MIME string.
     */
    private String[] groupMembershipArgs(long raw_id) {
        String[] strArr = new String[2];
        strArr[0] = String.valueOf(raw_id);
        if(deviceType.equals("3")) {
            strArr[1] = "vnd.android.cursor.item/group_membership";
        } else {
            strArr[1] = "vnd.android.cursor.item/group_membership";
        }
        return strArr;
    }
    
    /**
     * Copies the loaded contact into the app's provider in one applyBatch, using the id returned
     * by the sync reply as the raw contact _ID. That id is cast to int, so values beyond int range
     * are truncated. Nothing runs when mLookupUri is null. Remote or apply failures are only
     * printed and no toast appears.
     */
    void saveContact(final long contactId) {
        Sources sources = Sources.getInstance(this);
        ArrayList operationList = new ArrayList();
        try {
            if(mLookupUri != null) {
                // The list is empty here, so backRefId is 0, and every later insert takes its raw
                // contact id from the result of this first insert.
                final int backRefId = operationList.size();            
                //Create contact
                operationList.add(ContentProviderOperation.newInsert(WePhoneContract.RawContacts.CONTENT_URI)
                        .withValue(RawContacts._ID, (int)contactId)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .build());
                //Put group id
                operationList.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, backRefId)
                        .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                        .withValue(GroupMembership.GROUP_ROW_ID, "1")
                        .build());
                //Put name
                if (nameValues != null) {
                    // Name parts are copied one by one from nameValues, so any other name column
                    // it holds is not saved.
                    String prefix = nameValues.getAsString(StructuredName.PREFIX);
                    String family = nameValues.getAsString(StructuredName.FAMILY_NAME);
                    String middle = nameValues.getAsString(StructuredName.MIDDLE_NAME);
                    String given = nameValues.getAsString(StructuredName.GIVEN_NAME);
                    String suffix = nameValues.getAsString(StructuredName.SUFFIX);
                    String displayName = nameValues.getAsString(StructuredName.DISPLAY_NAME);
                    operationList.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
                            .withValueBackReference(StructuredName.RAW_CONTACT_ID, backRefId)
                            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(StructuredName.PREFIX, prefix)
                            .withValue(StructuredName.FAMILY_NAME, family)
                            .withValue(StructuredName.MIDDLE_NAME, middle)
                            .withValue(StructuredName.GIVEN_NAME, given)
                            .withValue(StructuredName.SUFFIX, suffix)
                            .withValue(StructuredName.DISPLAY_NAME, displayName)
                            .build());
                }
                Iterator<Entity> iterator = entities.iterator();
                while (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    ContentValues entityValues = entity.getEntityValues();
                    String accountType = entityValues.getAsString(RawContacts.ACCOUNT_TYPE);
                    long id = entityValues.getAsLong(RawContacts._ID);
                    ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    Iterator<NamedContentValues> iterator2 = subValues.iterator();
                    while (iterator2.hasNext()) {
                        NamedContentValues namedContentValues = iterator2.next();
                        ContentValues subValues2 = namedContentValues.values;
                        // Writes the entity's raw id into the shared row, which also changes what
                        // buildSections and addToSync later see.
                        subValues2.put(Data.RAW_CONTACT_ID, id);
                        long dataId = subValues2.getAsLong(Data._ID);
                        String mimeType = subValues2.getAsString(Data.MIMETYPE);
                        if (mimeType != null) {
                            // Kinds that Sources cannot resolve are dropped. Only photo, phone,
                            // email and note rows are inserted, and ringtone and every other kind
                            // are skipped.
                            DataKind kind = sources.getKindOrFallback(accountType, mimeType, this, 3);
                            if (kind != null) {
                                ContactDataItem item = ContactDataItem.create(this, mimeType, kind, id, dataId, subValues2);
                                boolean hasData = !TextUtils.isEmpty(item.data);
                                if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                                    // Overwrites the displayed photo bytes as a side effect. An
                                    // OutOfMemoryError while building the insert drops only the
                                    // photo row.
                                    photoBytes = subValues2.getAsByteArray(Photo.PHOTO);
                                    if(photoBytes != null) {
                                        try {
                                            operationList.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
                                                    .withValueBackReference(Photo.RAW_CONTACT_ID, backRefId)
                                                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                                                    .withValue(Photo.PHOTO, photoBytes)
                                                    .build());
                                        } catch (OutOfMemoryError e) {
                                        }
                                    }
                                    continue;
                                }
                                if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                    operationList.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
                                            .withValueBackReference(Phone.RAW_CONTACT_ID, backRefId)
                                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                            .withValue(Phone.NUMBER, item.data)
                                            .withValue(Phone.TYPE, item.type)
                                            .build());
                                    continue;
                                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                    operationList.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
                                            .withValueBackReference(Email.RAW_CONTACT_ID, backRefId)
                                            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                            .withValue(Email.DATA, item.data)
                                            .build());
                                    continue;
                                } else if (("vnd.bns.cursor.item/ringtone".equals(mimeType) && hasData)) {
                                    continue;
                                } else {
                                    if (Note.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                        operationList.add(ContentProviderOperation.newInsert(WePhoneContract.Data.CONTENT_URI)
                                                .withValueBackReference(Note.RAW_CONTACT_ID, backRefId)
                                                .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                                                .withValue(Note.NOTE, item.data)
                                                .build());
                                    }
                                }
                                continue;
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                }
                // All inserts apply together under the app's own authority, so one failing
                // operation raises OperationApplicationException and the confirmation toast is
                // skipped.
                getContentResolver().applyBatch("com.obderia.wecontacts", operationList);
                Toast.makeText(this,  R.string.copy_confirm, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the platform's full-size display photo only for device type "1" and only when
     * EnvironmentCheck reports a maximum photo size of at least 256. It returns false otherwise,
     * or when no photo loads, so buildSections falls back to the thumbnail.
     */
    private boolean setLargePhotoIfAvailable(long contactId) {
        boolean hasLargePhoto = false;
        if(deviceType.equals("1")) {
            int maxPhotoSize = EnvironmentCheck.getMaxContactPhotoSize(this);
            if(maxPhotoSize >= 256) {
                Bitmap bitmap = getLargePhoto(Long.valueOf(contactId));
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoBytes = compressBitmap(bitmap);
                    hasLargePhoto = true;
                }
            }
        }
        return hasLargePhoto;
    }

    /**
     * Closing the cursor first removes contactObserver, so the deletion's change notification does
     * not reach it. The contact is then deleted by its lookup URI and RESULT_OK is returned to the
     * caller.
     */
    final void deleteContact() {
        closeContactCursor();
        getContentResolver().delete(mLookupUri, null, null);
        Toast.makeText(this, R.string.delete_confirm, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
        // The dialog is dismissed after finish so the field does not keep a dialog tied to a
        // finishing activity.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Refreshes the header and menu and starts the async entity query. It runs on every onResume.
     * For device types "1" and "3", a contact that cannot be found even after canonicalising the
     * lookup URI ends the screen with an invalidContactMessage toast.
     */
    final synchronized void loadContact() {
        if(!deviceType.equals("2")) {
            closeContactCursor();
            contactCursor = queryLookupCursor(resolver, mLookupUri);
            if (contactCursor == null) {
                // The lookup uri wasn't found. Refresh the lookup uri back to its
                // canonical path and try again.
                mLookupUri = WePhoneContract.Contacts.getLookupUri(getContentResolver(), mLookupUri);
                contactCursor = queryLookupCursor(resolver, mLookupUri);
            }
            if (contactCursor == null) {
                rawContactId = -1;
                displayNameSource = ContactsContract.DisplayNameSources.UNDEFINED;
                Toast toast = Toast.makeText(this, R.string.invalidContactMessage, Toast.LENGTH_SHORT);
                toast.show();
                Log.e(LOG_TAG, "invalid contact uri: " + mLookupUri);
                finish();
                return;
            }
            // parseId takes the last path segment, which for a four-segment lookup URI is the
            // contact id.
            final long contactId = ContentUris.parseId(mLookupUri);
            rawContactId = contactCursor.getLong(contactCursor.getColumnIndex("name_raw_contact_id"));
            
            displayNameSource = contactCursor.getInt(contactCursor.getColumnIndex("display_name_source"));
            String contactName = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
            TextView nameTextView = (TextView)findViewById(R.id.contactName_TextView);
            nameTextView.setText(contactName);
    
            boolean isStarred = (contactCursor.getInt(contactCursor.getColumnIndex(Contacts.STARRED)) != 0);
            starredCheckBox.setChecked(isStarred);
            
            // The observer stays attached until closeContactCursor, which runs in onPause,
            // onDestroy, deleteContact and at the start of the next load.
            contactCursor.registerContentObserver(contactObserver);
            updateGroupsText();
            needsRefresh = false;
            // The result arrives in onQueryComplete with token 0. It covers every raw contact
            // entity joined to this contact id.
            queryHandler.startQuery(0, null, RAW_CONTACTS_ENTITY_URI, null, RawContacts.CONTACT_ID + "=?", new String[]{
                    String.valueOf(contactId)
            }, null);
        } else {              
            String[] selArgs = new String[]{username};
            // Device type "2" skips the header query, so rawContactId keeps its current value and
            // the name comes from the entity rows instead.
            queryHandler.startQuery(0, null, mLookupUri, null, "username = ?", selArgs, null);
        }
        menuItems.clear();
        // Only device type "3" gets edit, delete and groups. The other types can at most add the
        // contact.
        if(deviceType.equals("3")) {
            menuItems.add(R.string.edit_string);
            menuItems.add(R.string.delete_string);
            menuItems.add(R.string.contacts_groups_string);
        }
        
        // One flag for both lookups: any number already known hides the add menu
        boolean isAddContactMenuEnable = true;
        // Device types "2" and "3" look their known numbers up in the platform contacts. For "2"
        // the numbers come from getWeWorkNumbers instead of the raw contact.
        if(!deviceType.equals("1")) {
            ArrayList<String> wePhoneNumbers = ContactsUtils.getWePhoneNumbers(this, rawContactId);
            if(deviceType.equals("2")) {
                wePhoneNumbers.clear();
                wePhoneNumbers = ContactsUtils.getWeWorkNumbers(this, username);
            }
            for(String phone: wePhoneNumbers) {
                Cursor cursor = getContentResolver().query(
                        Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                        null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        isAddContactMenuEnable = false;
                    }
                    cursor.close();
                }
            }
        }
        
        // Device types "1" and "2" look their numbers up in the app's store. The add entry appears
        // only when at least one number exists and neither loop found a match. For device type "3"
        // this block never runs, so it never offers add.
        if(!deviceType.equals("3")) {
            ArrayList<String> numbers = ContactsUtils.getPhoneNumbers(this, rawContactId);
            if(deviceType.equals("2")) {
                numbers.clear();
                numbers = ContactsUtils.getWeWorkNumbers(this, username);
            }
            
            for(String phoneNumber: numbers) {
                Cursor cursor = getContentResolver().query(
                        Uri.withAppendedPath(WePhoneContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                        null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        isAddContactMenuEnable = false;
                    }
                    cursor.close();
                }
            }
            
            if(numbers.size() > 0 && isAddContactMenuEnable) {
                menuItems.add(R.string.addContactMenu);
            }
        }
        
        // An empty menu hides the button. It is never shown again on this screen, even if a later
        // load adds items.
        if(menuItems.size() == 0) {
            View menuButton = findViewById(R.id.optionMenuBtn);
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Safe to call repeatedly. The null check makes a second call a no-op.
     */
    private void closeContactCursor() {
        if (contactCursor != null) {
            contactCursor.unregisterContentObserver(contactObserver);
            contactCursor.close();
            contactCursor = null;
        }
    }

    /**
     * Rebuilds the adapter only when needsRefresh is true.
     */
    final void refreshIfNeeded() {
        if(needsRefresh) {
            updateAdapter();
        }
    }
    
    /**
     * Rebuilds the section lists, then collapses the phone, second, email, address and IM lists
     * with Collapser. Nickname, organization and other rows are shown as built. The first call
     * creates and attaches the adapter, and later calls only hand it the same sections.
     */
    private void updateAdapter() {
        buildSections();
        Collapser.collapseList(phoneItems);
        Collapser.collapseList(secondSectionItems);
        Collapser.collapseList(emailItems);
        Collapser.collapseList(addressItems);
        Collapser.collapseList(imItems);
        if (adapter == null) {
            adapter = new ContactDetailAdapter(this, this, sections);
            listView.setAdapter(adapter);
        } else {
            adapter.setSections(sections, false);
        }
        listView.setEmptyView(emptyView);
    }
    
    /**
     * Fills the group line with comma-joined group titles. For device type "2", it takes column 1
     * of each row from the per-username groups path. Otherwise it reads the membership rows of
     * rawContactId, then the title of each group that is not deleted. With ids 4 and 7 titled A
     * and B, the line reads "A,B".
     */
    private void updateGroupsText() {
        StringBuffer groups = new StringBuffer(100);
        if(deviceType.equals("2")) {
            Uri uri = Uri.parse("content://com.sec.weclient.provider/contacts/" + username + "/groups");
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    // A buffer that is still empty is replaced by the row value instead of
                    // appended to, so no leading comma appears.
                    if(groups.toString().length() == 0) {
                        groups = new StringBuffer(cursor.getString(1));
                    } else {
                        groups.append("," + cursor.getString(1));
                    } 
                }
                cursor.close();
            }
        } else {
            Uri dataUri = getDataUri();
            String selection = getDataSelection();
            String[] projection = getDataProjection();
            String[] args = groupMembershipArgs(rawContactId);
            groupIds = new ArrayList();
            Cursor cursor = getContentResolver().query(dataUri, projection, selection, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    groupIds.add(cursor.getString(0));
                }

                cursor.close();
            }
            Uri uri = deviceType.equals("3") ? WePhoneContract.Groups.CONTENT_URI
                    : ContactsContract.Groups.CONTENT_URI;
            Iterator<String> iterator = groupIds.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                // The id is concatenated straight into the selection. A group with no row or no
                // live row is silently left out of the line.
                selection = "_id = " + id + " and deleted= 0";
                projection = new String[] {
                    Groups.TITLE
                };
                cursor = getContentResolver().query(uri, projection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (groups.toString().length() == 0) {
                        groups.append(cursor.getString(0));
                    } else {
                        groups.append("," + cursor.getString(0));
                    }
                }
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        TextView textView = ((TextView)findViewById(R.id.contactGroup_TextView));
        textView.setText(groups.toString());
    }
    
    /**
     * Membership rows live in the app's Data table for device type "3" and in the platform Data
     * table otherwise.
     */
    private Uri getDataUri() {
        return deviceType.equals("3") ? WePhoneContract.Data.CONTENT_URI
                : ContactsContract.Data.CONTENT_URI;
    }
      
    /**
     * Both branches project data1, which holds the group row id of a membership row.
     */
    private String[] getDataProjection() {
        String[] projection = new String[1];
        projection[0] = deviceType.equals("3") ? "data1"
                : "data1";
        return projection;
    }

    /**
     * Both constants name the mimetype column, so the selection is always raw contact id plus MIME
     * type, filled in by groupMembershipArgs.
     */
    private String getDataSelection() {
        String dataMimeType = deviceType.equals("3") ? Data.MIMETYPE
                : GroupMembership.MIMETYPE;
        String selection = Data.RAW_CONTACT_ID + " = ? AND " + dataMimeType + " = ?";
        return selection;
    }
    
    /**
     * Rebuilds every section from entities in place. Photo and name rows update the header
     * directly. Each data row with a resolvable kind becomes a ContactDataItem in the section for
     * its MIME type, and the first matching branch ends that row's handling. Counts, primary phone
     * and writable ids are reset first, so a pass never adds to the previous one.
     */
    private final void buildSections() {
        int sectionCount = sections.size();
        for (int section = 0; section < sectionCount; section++) {
            ((ArrayList)sections.get(section)).clear();
        }
        rawContactIds.clear();
        mReadOnlySourcesCnt = 0;
        mWritableSourcesCnt = 0;
        mAllRestricted = true;
        mPrimaryPhoneUri = null;
        mWritableRawContactIds.clear();
        final Sources sources = Sources.getInstance(this);

        if(mLookupUri != null) {
            Iterator<Entity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                Entity entity = iterator.next();
                ContentValues entityValues = entity.getEntityValues();
                String accountType = entityValues.getAsString(RawContacts.ACCOUNT_TYPE);
                long id = entityValues.getAsLong(RawContacts._ID);
                mAllRestricted = false;
                if (!rawContactIds.contains(id)) {
                    rawContactIds.add(id);
                }
                ContactsSource contactSource = sources.getInflatedSource(accountType, 1);
                // A source that cannot be inflated counts as writable.
                if(contactSource == null || !contactSource.readOnly) {
                    mWritableSourcesCnt++;
                    mWritableRawContactIds.add(id);
                } else {
                    mReadOnlySourcesCnt++;
                }
                ArrayList data = entity.getSubValues();
                for (Iterator iterator2 = data.iterator(); iterator2.hasNext();) {
                    NamedContentValues subValue = (NamedContentValues)iterator2.next();
                    ContentValues subValues = subValue.values;
                    subValues.put(Data.RAW_CONTACT_ID, id);
                    long dataId = subValues.getAsLong(Data._ID);
                    String mimeType = subValues.getAsString(Data.MIMETYPE);
                    if (mimeType != null) {
                        // onQueryComplete clears photoBytes, so the first photo row is always
                        // taken. Later photo rows replace it only when marked super primary.
                        if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                            boolean isSuperPrimary = subValues.getAsInteger(Data.IS_SUPER_PRIMARY) == 1;
                            if (photoBytes != null && !isSuperPrimary) {
                                continue;
                            }
                            photoBytes = subValues.getAsByteArray(Photo.PHOTO);
                            if(photoBytes != null) {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, null);
                                    // The large photo is tried only outside device type "2". If it
                                    // loads, it replaces the thumbnail decoded above.
                                    boolean isLargePhotoSet = !deviceType.equals("2") && setLargePhotoIfAvailable(ContentUris.parseId(mLookupUri));
                                    if(!isLargePhotoSet) {
                                        photoView.setImageBitmap(bitmap);
                                    }
                                } catch (OutOfMemoryError e) {
                                }
                            }
                        }
                        if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                            nameValues = subValues;
                            TextView textView = (TextView)findViewById(R.id.contactName_TextView);
                            textView.setText(subValues.getAsString(StructuredName.DISPLAY_NAME));
                        }
                        // Rows whose kind cannot be resolved still update the photo and name
                        // above, but they are not listed.
                        DataKind kind = sources.getKindOrFallback(accountType, mimeType, this, 2);
                        if (kind != null) {
                            ContactDataItem item = ContactDataItem.create(this, mimeType, kind, id, dataId, subValues);
                            boolean hasData = !TextUtils.isEmpty(item.data);
                            Integer isSuperPrimary = subValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                            boolean isPrimary = isSuperPrimary != 0;
                            if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                item.rawData = item.data;
                                if (isPrimary) {
                                    mPrimaryPhoneUri = item.uri;
                                }
                                item.primary = isPrimary;
                                phoneItems.add(item);
                                // showAltIcons is set true in onCreate, so any phone row whose
                                // kind has an alternate icon gets it, not only mobile numbers.
                                if ((item.type == Phone.TYPE_MOBILE || showAltIcons) && (kind.iconAltRes > 0)) {
                                    item.iconAltRes = kind.iconAltRes;
                                }
                                continue;
                            }
                            if (Email.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                item.primary = isPrimary;
                                emailItems.add(item);
                                continue;
                            }
                            if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                item.maxLines = 4;
                                addressItems.add(item);
                                continue;
                            }
                            if (Im.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                if (TextUtils.isEmpty(item.label)) {
                                    // An IM row without a label gets the lowercased othersLabel
                                    // string.
                                    item.label = getString(R.string.othersLabel).toLowerCase(Locale.getDefault());
                                }
                                imItems.add(item);
                                continue;
                            }
                            // An organization with only a label or only data is kept. When it
                            // belongs to the raw contact that supplies the display name, and that
                            // name came from the organization, it is dropped as a repeat of the
                            // title. With no label, the data moves into the label: data X and no
                            // label shows as label X and empty data.
                            if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)
                                    && (hasData || !TextUtils.isEmpty(item.label))) {
                                boolean duplicatesTitle = (rawContactId == id && displayNameSource == ContactsContract.DisplayNameSources.ORGANIZATION)
                                        && (!hasData || TextUtils.isEmpty(item.label));
                                if (!duplicatesTitle) {
                                    item.uri = null;
                                    if (TextUtils.isEmpty(item.label)) {
                                        item.label = item.data;
                                        item.data = "";
                                    }
                                    organizationItems.add(item);
                                }
                                continue;
                            }
                            if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                // A nickname that the display name already comes from is not
                                // repeated in the list.
                                boolean duplicatesTitle = rawContactId == id && displayNameSource == ContactsContract.DisplayNameSources.NICKNAME;
                                if (!duplicatesTitle) {
                                    item.uri = null;
                                    nicknameItems.add(item);
                                }
                                continue;
                            }
                            if ("vnd.bns.cursor.item/ringtone".equals(mimeType) && hasData) {
                                // Device type "1" shows the ringtone's title, or the
                                // defaultRingtoneTitle string when it is the default ringtone URI.
                                // A tone the RingtoneManager cannot resolve is left out.
                                if (deviceType.equals("1")) {
                                    Ringtone tone = RingtoneManager.getRingtone(this, Uri.parse(item.data));
                                    if (tone != null) {
                                        Uri defaultToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                                        if (defaultToneUri.equals(Uri.parse(item.data))) {
                                            item.data = getString(R.string.defaultRingtoneTitle);
                                        } else {
                                            item.data = tone.getTitle(this);
                                        }
                                        item.uri = null;
                                        otherItems.add(item);
                                    }
                                } else if (deviceType.equals("3")) {
                                    // Device type "3" shows the file name without its extension:
                                    // "/x/bell.mp3" gives "bell". A path with no dot after the
                                    // last slash, or a name that starts with the dot, is left out.
                                    // Device type "2" never lists ringtones.
                                    String ringPath = item.data;
                                    if (ringPath != null && ringPath.length() > 0) {
                                        int start = ringPath.lastIndexOf("/");
                                        item.uri = null;
                                        int end = ringPath.lastIndexOf(".");
                                        if (end > start + 1) {
                                            start = start + 1;
                                            item.data = ringPath.substring(start, end);
                                            otherItems.add(item);
                                        }
                                    }
                                }
                                continue;
                            }
                            if (Note.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                item.uri = null;
                                // Line limits per kind: notes allow 100, websites 10, SIP
                                // addresses 1, and postal addresses 4.
                                item.maxLines = 100;
                                otherItems.add(item);
                                continue;
                            }
                            if (Website.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                item.uri = null;
                                item.maxLines = 10;
                                otherItems.add(item);
                                continue;
                            }
                            if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                item.uri = null;
                                item.maxLines = 1;
                                otherItems.add(item);
                                continue;
                            }
                            // Any other kind with data goes to the other section with its default
                            // settings.
                            if (hasData) {
                                otherItems.add(item);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Asks SyncService to add this contact to the server-side list. It refuses with
     * contact_full_toast once the app's store already holds 500 or more contacts.
     */
    private void addToSync() {
        int count = ContactsUtils.getCount(this, WePhoneContract.Contacts.CONTENT_URI);
        if(count >= 500) {
            Toast.makeText(this, R.string.contact_full_toast, Toast.LENGTH_SHORT).show();
        } else {
            // The payload is the entities list's toString text with the group-membership and
            // ringtone mimetype markers removed. The service receives it as a one-element string
            // array.
            String resultStr = entities.toString().replaceAll("mimetype=vnd.android.cursor.item/group_membership", "")
                    .replaceAll("mimetype=vnd.bns.cursor.item/ringtone", "");
            
            Intent intent = new Intent(getApplicationContext(), SyncService.class);
            intent.putExtra("type", 2);
            intent.putExtra("cmd", "Add");
            intent.putExtra("subtype", 2);
            intent.putExtra("data", new String[] {
                    resultStr
            });
            startService(intent);
            // Set after startService, so ViewContactActivity$HttpReceiver applies the next "sync"
            // broadcast through saveContact or deleteContact.
            pendingSync = true;
        }
    }

    /**
     * Copies the loaded contact into the platform contacts with the same row selection as
     * saveContact. It differs in three ways: the provider assigns the raw contact id, no group
     * membership is written, and the batch uses the platform authority.
     */
    private void exportToContacts() {
        Sources sources = Sources.getInstance(this);
        ArrayList operationList = new ArrayList();
        try {
            if(mLookupUri != null) {
                final int backRefId = operationList.size();            
                //Create contact
                operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .build());
                //Put name
                if (nameValues != null) {
                    String prefix = nameValues.getAsString(StructuredName.PREFIX);
                    String family = nameValues.getAsString(StructuredName.FAMILY_NAME);
                    String middle = nameValues.getAsString(StructuredName.MIDDLE_NAME);
                    String given = nameValues.getAsString(StructuredName.GIVEN_NAME);
                    String suffix = nameValues.getAsString(StructuredName.SUFFIX);
                    String displayName = nameValues.getAsString(StructuredName.DISPLAY_NAME);
                    operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(StructuredName.RAW_CONTACT_ID, backRefId)
                            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(StructuredName.PREFIX, prefix)
                            .withValue(StructuredName.FAMILY_NAME, family)
                            .withValue(StructuredName.MIDDLE_NAME, middle)
                            .withValue(StructuredName.GIVEN_NAME, given)
                            .withValue(StructuredName.SUFFIX, suffix)
                            .withValue(StructuredName.DISPLAY_NAME, displayName)
                            .build());
                }
                Iterator<Entity> iterator = entities.iterator();
                while (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    ContentValues entityValues = entity.getEntityValues();
                    String accountType = entityValues.getAsString(RawContacts.ACCOUNT_TYPE);
                    long id = entityValues.getAsLong(RawContacts._ID);
                    ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    Iterator<NamedContentValues> iterator2 = subValues.iterator();
                    while (iterator2.hasNext()) {
                        NamedContentValues namedContentValues = iterator2.next();
                        ContentValues subValues2 = namedContentValues.values;
                        subValues2.put(Data.RAW_CONTACT_ID, id);
                        long dataId = subValues2.getAsLong(Data._ID);
                        String mimeType = subValues2.getAsString(Data.MIMETYPE);
                        if (mimeType != null) {
                            DataKind kind = sources.getKindOrFallback(accountType, mimeType, this, 3);
                            if (kind != null) {
                                ContactDataItem item = ContactDataItem.create(this, mimeType, kind, id, dataId, subValues2);
                                boolean hasData = !TextUtils.isEmpty(item.data);
                                if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                                    photoBytes = subValues2.getAsByteArray(Photo.PHOTO);
                                    if(photoBytes != null) {
                                        try {
                                            operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                                    .withValueBackReference(Photo.RAW_CONTACT_ID, backRefId)
                                                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                                                    .withValue(Photo.PHOTO, photoBytes)
                                                    .build());
                                        } catch (OutOfMemoryError e) {
                                        }
                                    }
                                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                    operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                            .withValueBackReference(Phone.RAW_CONTACT_ID, backRefId)
                                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                            .withValue(Phone.NUMBER, item.data)
                                            .withValue(Phone.TYPE, item.type)
                                            .build());
                                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                    operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                            .withValueBackReference(Email.RAW_CONTACT_ID, backRefId)
                                            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                                            .withValue(Email.DATA, item.data)
                                            .build());
                                } else if (!"vnd.bns.cursor.item/ringtone".equals(mimeType) || !hasData) {
                                    if (Note.CONTENT_ITEM_TYPE.equals(mimeType) && hasData) {
                                        operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                                .withValueBackReference(Note.RAW_CONTACT_ID, backRefId)
                                                .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                                                .withValue(Note.NOTE, item.data)
                                                .build());
                                    }
                                }
                            }
                        }
                    }
                }
                getContentResolver().applyBatch(android.provider.ContactsContract.AUTHORITY, operationList);
                Toast.makeText(this,  R.string.copy_confirm, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * While the option menu is open, any touch is consumed just to close it and never reaches the
     * views below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(OptionMenu.isShowing()) {
            OptionMenu.hide();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Opens the platform display photo of the given contact id. Any IOException, including no
     * display photo, gives null, which setLargePhotoIfAvailable treats as no large photo.
     */
    public Bitmap getLargePhoto(Long person) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, person);
        Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);
        AssetFileDescriptor fd;
        Bitmap bitmap = null;
        try {
            fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
            InputStream photoDataStream = fd.createInputStream();
            bitmap = BitmapFactory.decodeStream(photoDataStream);
            fd.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
    
    /**
     * Decodes the contact's photo stream as opened by the app's contract helper for the platform
     * contact URI.
     */
    public Bitmap getPhoto(Long person) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, person);
        InputStream photoDataStream = com.obderia.wecontacts.providers.WePhoneContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                contactUri);
        Bitmap bitmap = BitmapFactory.decodeStream(photoDataStream);
        return bitmap;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1: a cancel closes the screen. A result replaces mLookupUri and closes the
        // screen when it carries no URI.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                mLookupUri = data.getData();
                if (mLookupUri == null) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open option menu and only leaves the screen when no menu is
        // showing.
        if(OptionMenu.isShowing()) {
            OptionMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBindComplete() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn: {
            finish();
            break;
        }
        // Shows the current menuItems, whatever the last loadContact built.
        case R.id.optionMenuBtn: {   
            OptionMenu.show(this, menuItems, true);
            break;
        }
        case R.id.contactPhoto_ImageView: {
            // Without loaded photo bytes, tapping the photo does nothing.
            if(photoBytes != null) {
                Intent intent = new Intent(this, ViewContactPhotoActivity.class);
                intent.putExtra("extra_contact_photo_bytes", photoBytes);
                startActivity(intent);
            }
            break;
        }
        case R.id.starredCheckBox: {
            // Only device type "3" stores the star. The progress dialog also blocks a second tap
            // while the synchronous update runs. For other types the click only toggles the
            // checkbox on screen.
            if(deviceType.equals("3") && !progressDialog.isShowing()) {
                progressDialog.show();
                boolean isStarred = ((CheckBox) v).isChecked();
                ContentValues values = new ContentValues(1);
                values.put(Contacts.STARRED, isStarred);
                ((CheckBox) v).setChecked(isStarred);
                getContentResolver().update(mLookupUri, values, null, null);
                progressDialog.dismiss();
            }
            break;
        }
        default: {
            // Option menu rows arrive here as LinearLayouts tagged with the string resource id of
            // their label.
            if (v instanceof LinearLayout && v.getTag() != null && v.getTag() instanceof Integer) {
                int id = (Integer)v.getTag();
                switch (id) {
                case R.string.delete_string: {
                    showDialog(DELETE_CONFIRM_DIALOG);
                    OptionMenu.hide();
                    break;
                }
                case R.string.edit_string: {
                    Uri uri = null;
                    if (deviceType.equals("3")) {
                        uri = WePhoneContract.RawContacts.CONTENT_URI;
                    } else if (deviceType.equals("1")) {
                        uri = ContactsContract.RawContacts.CONTENT_URI;
                    } else {
                        // No edit target exists for device type "2". This break leaves the inner
                        // switch without starting an editor.
                        break;
                    }
                    // The editor receives the raw contact that supplies the display name, not the
                    // aggregate contact.
                    uri = ContentUris.withAppendedId(uri, rawContactId);
                    Intent intent = new Intent("com.obderia.action.CONTACT_EDIT", uri);
                    intent.putExtra("extra_device_type", deviceType);
                    startActivity(intent);
                    break;
                }
                case R.string.contacts_groups_string: {
                    OptionMenu.hide();
                    Intent intent = new Intent("com.obderia.action.GROUP_LIST_DEFAULT");
                    intent.putExtra("extra_raw_contact_id", rawContactId);
                    intent.putExtra("extra_device_type", deviceType);
                    // Passes the group ids found by the last updateGroupsText call.
                    intent.putExtra("extra_group_id", groupIds);
                    startActivity(intent);
                    break;
                }
                case R.string.button_copyToWegotContacts: {
                    OptionMenu.hide();
                    exportToContacts();
                    break;
                }
                case R.string.addContactMenu: {
                    OptionMenu.hide();
                    addToSync();
                    break;
                }
                }
            }
        }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        onlySearch = intent.getBooleanExtra("isOnlySearch", false);
        mLookupUri = uri;
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_detail_activity);
        queryHandler = new NotifyingAsyncQueryHandler(this, this);
        listView = (ListView)findViewById(R.id.contactListView);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        emptyView =  findViewById(android.R.id.empty);
        resolver = this.getContentResolver();
        sections.add(phoneItems);
        sections.add(secondSectionItems);
        sections.add(emailItems);
        sections.add(imItems);
        sections.add(addressItems);
        sections.add(nicknameItems);
        sections.add(organizationItems);
        sections.add(eighthSectionItems);
        sections.add(otherItems);
        showAltIcons = true;
        deviceType = intent.getStringExtra("extra_device_type");
        // A missing or unknown device type ends creation with IllegalAccessError instead of
        // letting later equals checks fail.
        if(deviceType == null) {
            throw new IllegalAccessError("mCurrentDeviceType is null");
        }
        if (deviceType.equals("3")) {
            CONTACTS_URI = WePhoneContract.Contacts.CONTENT_URI;
            DATA_URI = WePhoneContract.Data.CONTENT_URI;
            RAW_CONTACTS_ENTITY_URI = WePhoneContract.RawContactsEntity.CONTENT_URI;
        } else if (deviceType.equals("1")) {
            CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
            DATA_URI = ContactsContract.Data.CONTENT_URI;
            RAW_CONTACTS_ENTITY_URI = ContactsContract.RawContactsEntity.CONTENT_URI;
        } else if(deviceType.equals("2")) {
            // Device type "2" always queries the external provider's base URI. The contact is then
            // picked by the username selection in loadContact.
            mLookupUri = Uri.parse("content://com.sec.weclient.provider/contacts");
            DATA_URI = WePhoneContract.Data.CONTENT_URI;
            username = intent.getStringExtra("username");
        } else {
            throw new IllegalAccessError("mCurrentDeviceType is unknown");
        }
        View backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        View menuButton = findViewById(R.id.optionMenuBtn);
        menuButton.setOnClickListener(this);
        starredCheckBox = (CheckBox)findViewById(R.id.starredCheckBox);
        starredCheckBox.setOnClickListener(this);
        photoView = (ImageView)findViewById(R.id.contactPhoto_ImageView);
        photoView.setOnClickListener(this);
        menuItems = new ArrayList();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.sync_toast));
        progressDialog.setCancelable(false);
        // Search-only mode hides the menu button and the star, though their click listeners stay
        // attached.
        if(onlySearch) {
            final View _menuButton = findViewById(R.id.optionMenuBtn);
            _menuButton.setVisibility(View.INVISIBLE);
            final View _starredCheckBox = findViewById(R.id.starredCheckBox);
            _starredCheckBox.setVisibility(View.INVISIBLE);
        }
        // While SyncService reports a contact sync, device type "3" refuses to open and shows
        // sync_toast.
        if(deviceType.equals("3") && SyncService.isContactSyncing()) {
            Toast.makeText(this, R.string.sync_toast, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog2 = null;
        switch (id) {
        case DELETE_CONFIRM_DIALOG: {
            // Kept in the dialog field so deleteContact can dismiss it. ContactActionListener
            // handles the OK button.
            dialog = new CustomDialog(this, R.drawable.ic_dialog_alert,
                    R.string.delete_confirmation_title, R.string.delete_confirmation_message,
                    android.R.string.cancel, null, android.R.string.ok,
                    new ContactActionListener(this));
            dialog2 = dialog;
            return dialog;
        }
        }
        return dialog2;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeContactCursor();
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onFmcSvcConnected() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the option menu and is consumed. Outside search-only mode, every
        // other key goes to the default handling.
        if(!onlySearch && keyCode == KeyEvent.KEYCODE_MENU) {
            if(OptionMenu.isShowing()) {
                OptionMenu.hide();
            } else {
                OptionMenu.show(this, menuItems, true);
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Closing the cursor here means no content changes are observed while paused. onResume
        // reloads everything through loadContact.
        closeContactCursor();
        OptionMenu.hide();
        if(syncReceiver != null) {
            unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor result) {
        // Clearing the photo here lets the next buildSections pass take the first photo row of the
        // new result.
        photoView.setImageBitmap(null);
        photoBytes = null;
        // LoadEntitiesTask gets the result cursor and the shared entities list that the other
        // methods read.
        new LoadEntitiesTask(this, result, entities).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the contact, so edits made in other screens show up on return.
        loadContact();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sync");
        syncReceiver = new ViewContactActivity$HttpReceiver(this);
        // Only the "sync" action is registered, matching the action the receiver checks.
        registerReceiver(syncReceiver, filter);
    }
}
