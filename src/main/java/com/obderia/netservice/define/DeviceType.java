/*
 * Device kinds; ControlMessage's constructor picks Tablet or SmartPhone, never WeWork.
 */
package com.obderia.netservice.define;

public enum DeviceType
{
    SmartPhone,
    Tablet,
    WeWork
}
