package com.obderia.wecontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderia.wecontacts.ui.widget.DontPressWithParentImageView;
import com.obderia.wecontacts.ui.widget.LinkedTextView;

/**
 * Holds the child views of one call log row, one field per view. The class itself has no behavior.
 */
public final class  RecentCallsListActivity$RecentCallsListItemViews
{
  CheckBox selectCheckBox;
  DontPressWithParentImageView callButton;
  RelativeLayout contentLayout;
  DontPressWithParentImageView detailButton;
  View dividerView;
  TextView nameView;
  LinkedTextView numberView;
  ImageView photoView;
  View rootView;
  DontPressWithParentImageView messageButton;
  TextView timeView;
  ImageView typeIcon;
}
