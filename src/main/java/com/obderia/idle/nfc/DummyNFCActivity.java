/*
 * A trampoline activity: it starts NFCRegisterCallMoveActivity with OutFinish set to true and
 * finishes at once, so it never stays on the back stack.
 */
package com.obderia.idle.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the connection notification when call move is on: goes straight to the call-move
 * screen and closes.
 */
public class DummyNFCActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, NFCRegisterCallMoveActivity.class);
		intent.putExtra("OutFinish", true);
		startActivity(intent);
		finish();
	}
}
