/*
 * Defines the schema of a local contact table in one place: column name constants, the projection
 * array COLUMNS used for reading rows, fixed positions into that array, and the SQL that creates
 * the table. Each contact carries up to ten phone numbers stored as type and value pairs, plus
 * three email columns and several text fields. The index constants stay correct only while COLUMNS
 * keeps its current order, so a column added or moved ahead of a phone or email column shifts them
 * all.
 */
package com.obderia.wecontacts.util;

import android.provider.BaseColumns;

/**
 * This class defines contact table's columns 
 * 
 */
class ContactColumns implements BaseColumns {
    public static final String TABLE_NAME = "contact";
    /**
     * Uses the standard _id name from BaseColumns, which cursor-based adapters expect.
     */
    public static final String ID = _ID;
    public static final String CONTACT_TYPE = "contact_type";
    public static final String NAME = "name";
    public static final String THUMBNAIL = "thumnail";
    public static final String TELNUM1_TYPE = "telnum1_type";
    public static final String TELNUM1_VAL = "telnum1_val";
    public static final String TELNUM2_TYPE = "telnum2_type";
    public static final String TELNUM2_VAL = "telnum2_val";
    public static final String TELNUM3_TYPE = "telnum3_type";
    public static final String TELNUM3_VAL = "telnum3_val";
    public static final String TELNUM4_TYPE = "telnum4_type";
    public static final String TELNUM4_VAL = "telnum4_val";
    public static final String TELNUM5_TYPE = "telnum5_type";
    public static final String TELNUM5_VAL = "telnum5_val";
    public static final String TELNUM6_TYPE = "telnum6_type";
    public static final String TELNUM6_VAL = "telnum6_val";
    public static final String TELNUM7_TYPE = "telnum7_type";
    public static final String TELNUM7_VAL = "telnum7_val";
    public static final String TELNUM8_TYPE = "telnum8_type";
    public static final String TELNUM8_VAL = "telnum8_val";
    public static final String TELNUM9_TYPE = "telnum9_type";
    public static final String TELNUM9_VAL = "telnum9_val";
    public static final String TELNUM10_TYPE = "telnum10_type";
    public static final String TELNUM10_VAL = "telnum10_val";
    public static final String EMAIL1 = "email1";
    public static final String EMAIL2 = "email2";
    public static final String EMAIL3 = "email3";
    public static final String MEMO = "memo";
    public static final String BELL = "bell";
    public static final String GROUP_NAME = "group_name";
    public static final String NAME_INITIAL = "name_initial";
    public static final String USERNAME = "username";
    
    /**
     * Position of TELNUM1_TYPE in COLUMNS: _ID 0, CONTACT_TYPE 1, NAME 2, THUMBNAIL 3, so 4. With
     * ten type and value pairs filling positions 4 to 23, the last phone value sits at 23, EMAIL1
     * follows at 24 and EMAIL3 at 26.
     */
    public static final int TELNUM1_TYPE_INDEX = 4;
    public static final int TELNUM10_VAL_INDEX = 23;
    public static final int EMAIL1_INDEX = 24;
    public static final int EMAIL3_INDEX = 26;
    
    /**
     * Lists the columns in the same order as the create statement, so a cursor from this
     * projection exposes each column at its table position; USERNAME is created in the table but
     * left out here, so queries using this array don't return it.
     */
    public static final String[] COLUMNS = new String[] {
        ID,
        CONTACT_TYPE,
        NAME,
        THUMBNAIL,
        TELNUM1_TYPE,
        TELNUM1_VAL,
        TELNUM2_TYPE,
        TELNUM2_VAL,
        TELNUM3_TYPE,
        TELNUM3_VAL,
        TELNUM4_TYPE,
        TELNUM4_VAL,
        TELNUM5_TYPE,
        TELNUM5_VAL,
        TELNUM6_TYPE,
        TELNUM6_VAL,
        TELNUM7_TYPE,
        TELNUM7_VAL,
        TELNUM8_TYPE,
        TELNUM8_VAL,
        TELNUM9_TYPE,
        TELNUM9_VAL,
        TELNUM10_TYPE,
        TELNUM10_VAL,
        EMAIL1,
        EMAIL2,
        EMAIL3,
        MEMO,
        BELL,
        GROUP_NAME,
        NAME_INITIAL
    };
    
    /**
     * The "if not exists" clause makes reruns harmless but also leaves an existing table's columns
     * unchanged. The composite key on _id and contact type lets one id appear once per contact
     * type; NAME is required, and every phone type defaults to 0.
     */
    public static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " " +
            "(" +
                ID + " integer, " +
                CONTACT_TYPE + " integer, " +
                NAME + " text not null, " +
                THUMBNAIL + " text, " +
                TELNUM1_TYPE + " integer not null default 0, " +
                TELNUM1_VAL + " text, " +
                TELNUM2_TYPE + " integer not null default 0, " + 
                TELNUM2_VAL + " text, " +
                TELNUM3_TYPE + " integer not null default 0, " + 
                TELNUM3_VAL + " text, " +
                TELNUM4_TYPE + " integer not null default 0, " +
                TELNUM4_VAL + " text, " +
                TELNUM5_TYPE + " integer not null default 0, " +
                TELNUM5_VAL + " text, " +
                TELNUM6_TYPE + " integer not null default 0, " +
                TELNUM6_VAL + " text, " + 
                TELNUM7_TYPE + " integer not null default 0, " +
                TELNUM7_VAL + " text, " + 
                TELNUM8_TYPE + " integer not null default 0, " +
                TELNUM8_VAL + " text, " +
                TELNUM9_TYPE + " integer not null default 0, " +
                TELNUM9_VAL + " text, " + 
                TELNUM10_TYPE + " integer not null default 0, " +
                TELNUM10_VAL + " text, " +
                EMAIL1 + " text, " +
                EMAIL2 + " text, " +
                EMAIL3 + " text, " +
                MEMO + " text, " +
                BELL + " text, " +
                GROUP_NAME + " text, " +
                NAME_INITIAL + " text, " +
                USERNAME + " text, " +
                "primary key (" + ID + "," + CONTACT_TYPE + ")" +
            ");";
    
    /**
     * Private Constructor
     */
    private ContactColumns() {

    }
}
