package com.sec.weclient.provider;

public final class DataTables {

    /**
     * Column names for contacts. USER_NAME, THUMB_DATA_URL and THUMB_DATA_LONGBLOB use the same
     * strings as the THUMBNAILS columns, and "username" also matches ContactColumns.USERNAME.
     */
    public static interface CONTACTS {

        /**
         * The name which should be displayed
         */
        String DISPLAY_NAME = "dispname";

        /**
         * The user's real name
         */
        String REAL_NAME = "realname";

        /**
         * The user's unique ID. Use for synchronizing
         */
        String USER_NAME = "username";

        /**
         * The display position of the contact
         */
        String POSITION = "position";

        /**
         * Describe the user's job
         */
        String JOB_DESC = "job_desc";

        /**
         * The contact's WeWork phone status
         */
        String PHONE_STATUS = "phone_status";

        /**
         * The caller ringtones
         */
        String RINGTONS = "ringtons";

        /**
         * The url of the contact's photo
         */
        String PHOTO_URL = "photo_url";

        /**
         * The url of the contact's thumbnail
         */
        String THUMBNAIL_URL = "thumbnail_url";

        /**
         * whether the contact is WeWork phone user
         */
        String IS_PHONE = "is_phone";

        /**
         * The key used to save thumbnail in url format
         */
        String THUMB_DATA_URL = "thumb_data_url";

        /**
         * The id of the group which contact belongs to
         */
        String GROUP_ID = "group_id";

        /**
         * whether the contact is a favorite contact
         */
        String IS_FAVORITE = "is_favorite";

        /**
         * The key used to save thumbnail in byte format
         */
        String THUMB_DATA_LONGBLOB = "thumb_data";
    }

    /**
     * Group columns carry the "roster_group_" prefix, while CONTACTS.GROUP_ID is plain "group_id".
     */
    public static interface GROUPS {

        /**
         * group id column
         */
        String GROUP_ID = "roster_group_id";

        /**
         * group name column
         */
        String GROUP_NAME = "roster_group_name";
    }

    /**
     * PHONES, DEPARTMENTS and EMAILS reuse the generic names "data" and "data1". A column's
     * meaning depends on the data set queried: "data" is a phone number here but a department id
     * in DEPARTMENTS.
     */
    public static interface PHONES {

        /**
         * phone type such as home, mobile and office. The valid number of this field ranges from 1 to 3
         * The detail information about the types of phone number can be viewed in
         * {@link ConstantValues.PhoneTypes}
         */
        String PHONE_TYPE = "content_type";

        /**
         * phone number column
         */
        String PHONE_NUMBER = "data";
    }

    public static interface DEPARTMENTS {

        /**
         * id of the department to which the contact belongs
         */
        String DEPARTMENT_ID = "data";

        /**
         * name of the department to which the contact belongs
         */
        String DEPARTMENT_NAME = "data1";
    }

    public static interface EMAILS {

        /**
         * email address column
         */
        String EMAIL_ADDRESS = "data";
    }

    /**
     * Thumbnails are keyed by username and held either as a URL or as raw bytes.
     */
    public static interface THUMBNAILS {

        /**
         * The user's unique ID. Use for synchronizing
         */
        String USER_NAME = "username";

        /**
         * The key used to save thumbnail in url format
         */
        String THUMB_DATA_URL = "thumb_data_url";

        /**
         * The key used to save thumbnail in byte format
         */
        String THUMB_DATA_BLOB = "thumb_data";
    }
}
