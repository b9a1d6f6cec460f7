/*
 * Shows photo bytes passed in the starting intent as a full-screen image and closes on any tap.
 */
package com.obderia.wecontacts.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * The contact's photo over the whole screen (extra_contact_photo_bytes); a tap closes it.
 */
public class ViewContactPhotoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] bytes = getIntent().getByteArrayExtra("extra_contact_photo_bytes");
		// Without bytes there is nothing to show, so the activity ends before any view is set.
		if (bytes == null) {
			finish();
			return;
		}
		ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// decodeByteArray returns null for data it cannot decode, which leaves the view empty
		// instead of failing.
		view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		view.setOnClickListener(this);
		setContentView(view);
	}

	public void onClick(View v) {
		finish();
	}
}
