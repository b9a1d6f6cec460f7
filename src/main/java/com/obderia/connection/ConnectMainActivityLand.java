/*
 * Landscape subclass picked for tablets; it inherits all of ConnectMainActivity's behaviour.
 */
package com.obderia.connection;

public class ConnectMainActivityLand extends ConnectMainActivity {

}
