package com.obderia.wecontacts;

/**
 * These fields are resource IDs, not the integers themselves. Read the actual values through
 * Resources.getInteger().
 */
public final class R$integer
{

    /**
     * The max ID 2131361793 being one above the min ID 2131361792 says nothing about the
     * configured bounds themselves.
     */
    public static final int config_export_file_max_index = 2131361793;
    public static final int config_export_file_min_index = 2131361792;
}
