package com.obderia.connection;

/**
 * The hot-desking screen that the connect screen, the idle screen and the caller-ID settings open:
 * the hot-desking login info screen under the name its callers use.
 */
public class ConnectHotDeskingActivity extends HotDeskingLoginInfoActivity {
}
