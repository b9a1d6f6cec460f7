/*
 * Holds the content provider authority, the base path segments under it, and the integer codes for
 * phone-number types; the codes 1 to 3 are the range documented for the phones table's type
 * column.
 */
package com.sec.weclient.provider;

public final class ConstantValues {

    public static final String AUTHORITY = "com.sec.weclient.provider";

    public static final String CONTACTS_BASE_PATH = "contacts";

    public static final String PHONES_BASE_PATH = "phones";

    public static final String GROUPS_BASE_PATH = "groups";

    public static final String DEPARTMENTS_BASE_PATH = "departments";

    public static final String EMAILS_BASE_PATH = "emails";

    public static final String THUMBNAILS_BASE_PATH = "thumbnails";

    public static interface PhoneTypes {

        /**
         * Home telephone number
         */
        int HOME_TYPE = 1;

        /**
         * Mobile telephone number
         */
        int MOBILE_TYPE = 2;

        /**
         * Office telephone number
         */
        int OFFICE_TYPE = 3;
    }

}
