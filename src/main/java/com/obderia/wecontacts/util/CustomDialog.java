/*
 * Builds title-free dialogs from one shared layout. A private constructor sets the title, and each
 * public constructor makes visible only the parts its form uses: the icon, message and two
 * buttons, or a list of strings.
 */
package com.obderia.wecontacts.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obderia.wecontacts.R;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A confirm dialog (icon, title, message, two buttons; a null listener closes the dialog) or a
 * list dialog (title and items).
 */
public class CustomDialog extends Dialog {
	Timer timer;
	CheckBox checkBox;

	private CustomDialog(Context context, String title) {
		super(context);
		// The window feature must be requested before setContentView, or Dialog throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.util_custom_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public CustomDialog(Context context, int iconRes, int titleRes, int messageRes, int leftTextRes,
			View.OnClickListener leftListener, int rightTextRes, View.OnClickListener rightListener) {
		this(context, context.getString(titleRes));
		((ImageView) findViewById(R.id.dialog_title_image)).setImageResource(iconRes);
		TextView message = (TextView) findViewById(R.id.dialog_message);
		message.setText(messageRes);
		message.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_button_layout).setVisibility(View.VISIBLE);

		Button left = (Button) findViewById(R.id.dialog_left_button);
		left.setText(leftTextRes);
		// The two fallbacks are different classes, both built on this dialog: CloseClickListener
		// for the left button and DismissClickListener for the right.
		left.setOnClickListener(leftListener != null ? leftListener : new CloseClickListener(this));
		Button right = (Button) findViewById(R.id.dialog_right_button);
		right.setText(rightTextRes);
		right.setOnClickListener(rightListener != null ? rightListener : new DismissClickListener(this));
	}

	public CustomDialog(Context context, String title, ArrayList<String> items, AdapterView.OnItemClickListener listener) {
		this(context, title);
		// The list form has no icon, so its image view is removed from the layout.
		findViewById(R.id.dialog_title_image).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(R.id.dialog_list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// An item click goes only to the given listener. The dialog does not close on its own, so
		// the listener must dismiss it if needed.
		list.setOnItemClickListener(listener);
		list.setVisibility(View.VISIBLE);
	}
}
