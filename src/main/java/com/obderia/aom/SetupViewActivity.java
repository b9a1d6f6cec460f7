/*
 * Binds three checkboxes to boolean preferences in PreferencesManager. The public static
 * bindSettings does the work, so any activity whose layout has the same view ids can use it;
 * onCreate here just calls it after setting the layout.
 */
package com.obderia.aom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.R;

/**
 * AOM settings on the phone: wake the screen on AOM events (aom_lock_alarm), keep the screen on
 * while the AOM screen shows (aom_display_lock) and reconnect automatically (reconnection).
 */
public class SetupViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aom_setup_view);
		// Must follow setContentView, since bindSettings looks the checkboxes up by id.
		bindSettings(this);
	}

	/** Ties the setting rows of a setup screen (phone or tablet) to their preferences. */
	public static void bindSettings(final Activity activity) {
		bind(activity, R.id.aom_setting_lock_alarm_check, PreferencesManager.KEY_AOM_LOCK_ALARM);
		bind(activity, R.id.aom_setting_display_lock_check, PreferencesManager.KEY_AOM_DISPLAY_LOCK);
		bind(activity, R.id.aom_setting_auto_reconnect_check, PreferencesManager.KEY_RECONNECTION);
		activity.findViewById(R.id.aom_setup_action_bar_prev_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	private static void bind(Activity activity, int checkId, final String key) {
		CheckBox check = (CheckBox) activity.findViewById(checkId);
		// The initial state is set before the listener is attached, so loading it does not write
		// the preference back.
		check.setChecked(PreferencesManager.getPrefBooleanValue(key));
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle is stored at once; there is no separate save step.
				PreferencesManager.setPrefBooleanValue(key, isChecked);
			}
		});
	}
}
