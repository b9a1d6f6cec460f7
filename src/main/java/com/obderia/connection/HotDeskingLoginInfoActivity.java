/*
 * Lets the user edit the hot-desking ID and password kept in the separate hot-desking preferences.
 * onCreate fills both fields from those stored values. Save stores the pair only when neither
 * field is empty and then closes the screen. Back closes it without saving.
 */
package com.obderia.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obderia.common.PreferencesManager;
import com.obderia.netservice.SocketService;
import com.obderia.wecontacts.R;

public class HotDeskingLoginInfoActivity extends Activity implements View.OnClickListener{

	private Context context;
	View rootView;

	private EditText idInput;
	private EditText pwInput;
	private Button saveButton;

	private Handler handler = new HotDeskingLoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hot_desking_login_info_activity);

		context = this;
		rootView = findViewById(R.id.main_layout);

		idInput = (EditText) findViewById(R.id.id_input);
		pwInput = (EditText) findViewById(R.id.password_input);

		String user_name = PreferencesManager.getHotDeskingPrefValue("hot_desking_id");
		String user_pw = PreferencesManager.getHotDeskingPrefValue("hot_desking_pw");

		// A missing stored value shows as an empty field rather than being passed to setText as
		// null.
		if(user_name == null) {
			user_name = "";
		}
		if(user_pw == null) {
			user_pw = "";
		}

		idInput.setText(user_name);
		pwInput.setText(user_pw);

		saveButton = (Button)findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);

		handler.sendEmptyMessage(MSG_UNUSED);
		Intent intent = getIntent();
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed before the handler reference is dropped.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. Other keys keep their default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		String hotDeskingId;
		String hotDeskingPw;
		Intent intent = new Intent(this, SocketService.class);

		switch(v.getId()) {
			case R.id.save_btn:
				hotDeskingId = idInput.getText().toString();
				hotDeskingPw = pwInput.getText().toString();

				// The ID is checked before the password, so only the first problem is shown. break
				// leaves without saving or finishing, and the screen stays open for correction.
				if(hotDeskingId.length() == 0) {
					Toast.makeText(context, R.string.toast_wrong_user_id, Toast.LENGTH_SHORT).show();
					break;
				} else if(hotDeskingPw.length() == 0) {
					Toast.makeText(context, R.string.toast_wrong_password, Toast.LENGTH_SHORT).show();
					break;
				}

				// Both values are written together, and only after both passed the checks. Then
				// the screen closes.
				PreferencesManager.setHotDeskingPrefValue("hot_desking_id", hotDeskingId);
				PreferencesManager.setHotDeskingPrefValue("hot_desking_pw", hotDeskingPw);
				finish();

				break;
		}
	}

	private static final int MSG_UNUSED = 0;
}
