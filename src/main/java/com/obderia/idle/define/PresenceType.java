/*
 * Six presence states, one enum constant each.
 */
package com.obderia.idle.define;

/**
 * In the order of the desk phone's tags ONLINE, MEETING, EATING, WORKING, OFFLINE, DND.
 */
public enum PresenceType {
	Online, Meeting, Eating, Working, Offline, DND
}
