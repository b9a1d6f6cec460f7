/*
 * A row view for one PresenceInfo, built from its layout's child views. setPresenceInfo redraws it
 * at once: the title gets the presence name and small icon, and the second line gets the names of
 * the functions in use, joined by the comma string and a space. btnIdx only stores a position, and
 * setDividerVisible chooses the top divider, the bottom divider or neither.
 */
package com.obderia.idle.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderia.idle.define.DividerType;
import com.obderia.idle.dto.PresenceFunction;
import com.obderia.idle.dto.PresenceInfo;
import com.obderia.wecontacts.R;

import java.util.ArrayList;

/**
 * One row per presence: its icon and name, and the functions in use.
 */
public class PresenceButton extends LinearLayout {
	private PresenceInfo presenceInfo;
	/**
	 * -1 marks a button whose index was never set.
	 */
	private int btnIdx = -1;

	public PresenceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PresenceInfo getPresenceInfo() {
		return presenceInfo;
	}

	public void setPresenceInfo(PresenceInfo presenceInfo) {
		this.presenceInfo = presenceInfo;
		updateUI();
	}

	public int getBtnIdx() {
		return btnIdx;
	}

	public void setBtnIdx(int btnIdx) {
		this.btnIdx = btnIdx;
	}

	public void setDividerVisible(DividerType type) {
		// Both dividers are set on every call, so switching type never leaves a stale one visible.
		findViewById(R.id.presence_button_divider_top).setVisibility(type == DividerType.Top ? View.VISIBLE : View.GONE);
		findViewById(R.id.presence_button_divider_bottom).setVisibility(type == DividerType.Bottom ? View.VISIBLE : View.GONE);
	}

	public void updateUI() {
		// Without a PresenceInfo there is nothing to draw, and the views keep whatever they showed
		// before.
		if (presenceInfo == null)
			return;
		TextView title = (TextView) findViewById(R.id.presence_button_title_text);
		title.setText(presenceInfo.getPresenceName());
		title.setCompoundDrawablesWithIntrinsicBounds(presenceInfo.getSmallIconResID(), 0, 0, 0);

		ArrayList functions = presenceInfo.getUseFunctionList();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < functions.size(); i++) {
			if (i > 0)
				text.append(getContext().getString(R.string.comma)).append(' ');
			text.append(((PresenceFunction) functions.get(i)).getPresenceFunctionName());
		}
		((TextView) findViewById(R.id.presence_button_function_text)).setText(text.length() > 0 ? text.toString() : getContext().getString(R.string.empty_function));
	}
}
