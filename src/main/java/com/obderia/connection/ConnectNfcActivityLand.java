package com.obderia.connection;

/**
 * Subclasses ConnectNfcActivity without adding or overriding anything, so it behaves exactly as
 * its parent.
 */
public class ConnectNfcActivityLand extends ConnectNfcActivity {
}
