/*
 * Lists the kinds of data message; each constant's position gives its ordinal.
 */
package com.obderia.netservice.define;

public enum DataMessageType
{
    AomModuleQuery,
    AomButtonQuery,
    CallHistory,
    Contacts,
    PresenceQuery,
    PhotoDown,
    Bell
}
