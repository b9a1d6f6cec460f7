/*
 * Builds the same dimmed translucent dialog as CustomDialog, plus a middle button whose taps reach
 * onMiddleButtonClick on an OnTripleButtonClickListener. The three-argument constructor picks one
 * of three layouts, runs setLayout, then looks up and wires the middle button. The one-argument
 * constructor uses the default layout and never assigns middleButton, so the middle-button setters
 * need the other constructor. All three buttons pass the checkbox state and typed text to the
 * listener before the optional dismiss, and dismiss clears the input.
 */
package com.obderia.aom.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderia.wecontacts.R;
import com.obderia.aom.listener.OnTripleButtonClickListener;

import java.util.ArrayList;

public class CustomDialogTriple extends Dialog implements OnClickListener {

	public enum InputStyle {
		Text, PasswordText, Web
	};

	public enum TitleIcon {
		Alarm, Delete, Save
	};

	private LinearLayout titleLayout, messageListLayout, buttonLayout;

	private TextView titleText, messageText, deskPhoneMessage, additionalText;

	private ListView listView;

	private EditText inputText;

	private Button leftButton, rightButton, middleButton;

	private ProgressBar progressCircle;

	private View additionalLayout;

	private CheckBox additionalCheckBox;

	private RelativeLayout additionalCheckLayout;

	private ImageView titleIcon;

	private boolean dismissOnClick = true;

	private boolean dismissOnKeyDown = true;

	private OnTripleButtonClickListener buttonClickListener;

	public CustomDialogTriple(Context context) {
		// Same 0.6 dim-behind window setup as the three-argument constructor, without the
		// middle-button lookup.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		WindowManager.LayoutParams lpBackground = new WindowManager.LayoutParams();
		lpBackground.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpBackground.dimAmount = 0.6f;
		this.getWindow().setAttributes(lpBackground);

		setContentView(R.layout.custom_dialog);

		// Wires only the left and right buttons and the checkbox row; middleButton is left
		// unassigned on this path.
		setLayout();
	}

	/**
	 * Both flags true select quick_dialog_triple, and isQuick alone selects quick_dialog. With
	 * isQuick false, custom_dialog is used whatever isTriple is; for example, (false, true) gives
	 * custom_dialog.
	 */
	public CustomDialogTriple(Context context, boolean isQuick,
			boolean isTriple) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		WindowManager.LayoutParams lpBackground = new WindowManager.LayoutParams();
		lpBackground.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpBackground.dimAmount = 0.6f;
		this.getWindow().setAttributes(lpBackground);

		if (isQuick && isTriple) {
			setContentView(R.layout.quick_dialog_triple);
		} else if (isQuick) {
			setContentView(R.layout.quick_dialog);
		} else {
			setContentView(R.layout.custom_dialog);
		}

		setLayout();
		// Runs after setLayout, which wires only the left and right buttons. Every branch above
		// reaches this lookup, so the chosen layout needs a middle_button id or the
		// setOnClickListener call throws on null.
		middleButton = (Button) findViewById(R.id.middle_button);
		middleButton.setOnClickListener(this);
	}

	/**
	 * Clearing happens here so the instance reopens with an empty box. The click handlers read the
	 * text before calling this.
	 */
	@Override
	public void dismiss() {
		inputText.setText(null);
		super.dismiss();
	}

	/**
	 * Each button notifies its own listener method with the checkbox state and current text, then
	 * closes the dialog while dismissOnClick is true. Tapping the checkbox row toggles the box.
	 * Unknown ids fall through with no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if (buttonClickListener != null) {
				buttonClickListener.onLeftButtonClick(this,
						additionalCheckBox.isChecked(), inputText.getText()
								.toString());
			}
			if (dismissOnClick) {
				dismiss();
			}
			break;
		case R.id.right_button:
			if (buttonClickListener != null) {
				buttonClickListener.onRightButtonClick(this,
						additionalCheckBox.isChecked(), inputText.getText()
								.toString());
			}
			if (dismissOnClick) {
				dismiss();
			}
			break;
		// Only views wired by the three-argument constructor can arrive with this id.
		case R.id.middle_button:
			if (buttonClickListener != null) {
				buttonClickListener.onMiddleButtonClick(this,
						additionalCheckBox.isChecked(), inputText.getText()
								.toString());
			}
			if (dismissOnClick) {
				dismiss();
			}
			break;
		case R.id.additional_check_layout:
			additionalCheckBox.toggle();
			break;
		}
	}

	/**
	 * Every key is reported as handled by returning true. Back closes the dialog only while
	 * dismissOnKeyDown is true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (dismissOnKeyDown) {
				dismiss();
			}
			break;
		}
		return true;
	}

	public void setAdditionalCheck(boolean status) {
		additionalCheckBox.setChecked(status);
	}

	public void setAdditionalText(int id) {
		additionalText.setText(id);
	}

	public void setAdditionalText(String text) {
		additionalText.setText(text);
	}

	/**
	 * The text row and the checkbox row are always toggled as a pair.
	 */
	public void setAdditionalVisible(boolean visible) {
		if (visible) {
			additionalLayout.setVisibility(View.VISIBLE);
			additionalCheckLayout.setVisibility(View.VISIBLE);
		} else {
			additionalLayout.setVisibility(View.GONE);
			additionalCheckLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides or shows all three buttons at once through their shared bar.
	 */
	public void setButtonVisible(boolean visible) {
		if (visible) {
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}
	}

	public void setDeskPhoneMessageGravity(int gravity) {
		deskPhoneMessage.setGravity(gravity);
	}

	/**
	 * The value is passed to TextView.setTextSize, which reads it as scaled pixels.
	 */
	public void setDeskPhoneMessageSize(int size) {
		deskPhoneMessage.setTextSize(size);
	}

	public void setDeskPhoneMessageText(int id) {
		deskPhoneMessage.setText(id);
	}

	public void setDeskPhoneMessageText(SpannableStringBuilder text) {
		deskPhoneMessage.setText(text);
	}

	/**
	 * Shows the desk-phone message with its container and hides the list, or the reverse;
	 * messageText keeps its last visibility.
	 */
	public void setDeskPhoneMessageVisible(boolean visible) {
		if (visible) {
			messageListLayout.setVisibility(View.VISIBLE);
			deskPhoneMessage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			messageListLayout.setVisibility(View.GONE);
			deskPhoneMessage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	public void setInputText(String text) {
		inputText.setText(text);
	}

	/**
	 * A one-entry filter array discards any filters set earlier. For example, max 8 caps the box
	 * at eight characters.
	 */
	public void setInputTextMaxLength(int max) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(max);

		inputText.setFilters(FilterArray);
	}

	/**
	 * PasswordText both sets the password variation and applies the dot transformation so typed
	 * characters are masked.
	 */
	public void setInputTextType(InputStyle style) {
		switch (style) {
		case Text:
			inputText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case PasswordText:
			inputText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			inputText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			break;
		case Web:
			inputText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			break;
		}
	}

	public void setInputTextVisible(boolean visible) {
		if (visible) {
			inputText.setVisibility(View.VISIBLE);
		} else {
			inputText.setVisibility(View.GONE);
		}
	}

	/**
	 * false makes Back do nothing; see onKeyDown.
	 */
	public void setKeyDown(boolean dismiss) {
		dismissOnKeyDown = dismiss;
	}

	public void setLeftButtonText(int id) {
		leftButton.setText(id);
	}

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}

	public void setLeftButtonVisible(boolean visible) {
		if (visible) {
			leftButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Each element is rendered through its toString in item_list, whose root this ArrayAdapter
	 * constructor expects to be a TextView.
	 */
	public void setListArray(ArrayList listData) {
		ArrayAdapter adapter = new ArrayAdapter(getContext(),
				R.layout.item_list, listData);
		listView.setAdapter(adapter);
	}

	/**
	 * Showing the list hides the whole message container; hiding the list restores the container
	 * but not the individual message views.
	 */
	public void setListVisible(boolean visible) {
		if (visible) {
			messageListLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			messageListLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	public void setMessageText(int id) {
		messageText.setText(id);
	}

	public void setMessageText(SpannableStringBuilder text) {
		messageText.setText(text);
	}

	public void setMessageText(String text) {
		messageText.setText(text);
	}

	/**
	 * Shares the area with the list: visible brings the container and message in and hides the
	 * list, and hidden does the reverse.
	 */
	public void setMessageVisible(boolean visible) {
		if (visible) {
			messageListLayout.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			messageListLayout.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs the three-argument constructor, which is the only one that assigns middleButton.
	 */
	public void setMiddleButtonText(int id) {
		middleButton.setText(id);
	}

	public void setMiddleButtonText(String text) {
		middleButton.setText(text);
	}

	/**
	 * Needs the three-argument constructor as well, for the same reason as the text setters.
	 */
	public void setMiddleButtonVisible(boolean visible) {
		if (visible) {
			middleButton.setVisibility(View.VISIBLE);
		} else {
			middleButton.setVisibility(View.GONE);
		}
	}

	/**
	 * May be null; onClick checks before each listener call.
	 */
	public void setOnButtonClickListener(OnTripleButtonClickListener listener) {
		buttonClickListener = listener;
	}

	/**
	 * With false, the caller must dismiss after handling a button tap.
	 */
	public void setOnClickDismiss(boolean dismiss) {
		dismissOnClick = dismiss;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setProgressCircleVisible(boolean visible) {
		if (visible) {
			progressCircle.setVisibility(View.VISIBLE);
		} else {
			progressCircle.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocks taps from reaching onClick without hiding or disabling the right button.
	 */
	public void setRightButtonClickable(boolean clickable) {
		rightButton.setClickable(clickable);
	}

	public void setRightButtonText(int id) {
		rightButton.setText(id);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setRightButtonVisible(boolean visible) {
		if (visible) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes CustomDialog's TitleIcon rather than this class's own enum, so callers pass
	 * CustomDialog.TitleIcon values.
	 */
	public void setTitleIcon(CustomDialog.TitleIcon icon) {
		switch (icon) {
		case Alarm:
			titleIcon.setImageResource(R.drawable.icon_alarm);
			break;
		case Delete:
			titleIcon.setImageResource(R.drawable.icon_delete);
			break;
		case Save:
			titleIcon.setImageResource(R.drawable.icon_save);
			break;
		}
	}

	public void setTitleIconVisible(boolean visible) {
		if (visible) {
			titleIcon.setVisibility(View.VISIBLE);
		} else {
			titleIcon.setVisibility(View.GONE);
		}
	}

	public void setTitleText(int id) {
		titleText.setText(id);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setTitleVisible(boolean visible) {
		if (visible) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the shared views and routes the checkbox row and left/right taps to onClick. A view
	 * whose type differs from its cast throws ClassCastException.
	 */
	private void setLayout() {
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		progressCircle = (ProgressBar) findViewById(R.id.progress_circle);
		titleIcon = (ImageView) findViewById(R.id.title_icon_image);
		titleText = (TextView) findViewById(R.id.title_text);
		messageListLayout = (LinearLayout) findViewById(R.id.message_list_layout);
		messageText = (TextView) findViewById(R.id.message_text);
		deskPhoneMessage = (TextView) findViewById(R.id.deskphone_message);
		listView = (ListView) findViewById(R.id.list_layout);
		additionalLayout = findViewById(R.id.additional_text_layout);
		additionalCheckLayout = (RelativeLayout) findViewById(R.id.additional_check_layout);
		additionalCheckBox = (CheckBox) findViewById(R.id.additional_check_box);
		additionalText = (TextView) findViewById(R.id.additional_text);
		additionalCheckLayout.setOnClickListener(this);
		inputText = (EditText) findViewById(R.id.input_text);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		leftButton = (Button) findViewById(R.id.left_button);
		rightButton = (Button) findViewById(R.id.right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
}
