/*
 * Builds a popup menu from a list of string resource ids and keeps the last popup shown in a
 * static field that hide and isShowing use. Each row shows one string, carries its id as the view
 * tag and sends clicks to the context. The context must therefore be an Activity that implements
 * OnClickListener. isShowing reports false when no popup is stored.
 */
package com.obderia.wecontacts.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obderia.wecontacts.R;

import java.util.ArrayList;

public class OptionMenu {
	
	static PopupWindow popup;
	
	public static void hide() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
	
	public static boolean isShowing() {
		if (popup == null) {
			return false;
		}
		else {
			return popup.isShowing();
		}
	}
	
	public static void show(Context context, ArrayList<Integer> stringIdxArray, boolean isSubMenu) {
		// Height in dp is 50 per row plus 17, converted to pixels with rounding; 3 rows give 167
		// dp, which becomes 334 px at density 2.0.
		int height = stringIdxArray.size() * 50 + 12 + 5;
		height = (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
		
		// A fixed width of 233 dp, rounded to pixels the same way.
		int width = 233;
		width = (int) (width * context.getResources().getDisplayMetrics().density + 0.5f);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.layout_option_menu, null);
		
		final LinearLayout rootLayout = (LinearLayout) baseLayout.findViewById(R.id.layout_root);
		if (isSubMenu) {
			rootLayout.setBackgroundResource(R.drawable.detail_menu_area_bg);
		}
		else {
			rootLayout.setBackgroundResource(R.drawable.menu_area_bg);
		}

		// Values (Item) 를 표시
		for (int i = 0; i < stringIdxArray.size(); i++) {
			Integer stringIdx = stringIdxArray.get(i);
			
			LinearLayout l = (LinearLayout) inflater.inflate(R.layout.layout_option_menu_item, null, false);

			TextView tv = (TextView) l.findViewById(R.id.tv_value);
			tv.setText(stringIdx.intValue());
			// The tag lets the context's onClick tell which string id was tapped.
			l.setTag(stringIdx);
			l.setOnClickListener((OnClickListener) context);
			rootLayout.addView(l);
			
			// The last row hides its divider.
			if (i == stringIdxArray.size() - 1) {
				l.findViewById(R.id.divider).setVisibility(View.GONE);
			}
		}

		// Replaces the stored reference; hide and isShowing act on this latest popup.
		popup = new PopupWindow(baseLayout, width, height);
		popup.setAnimationStyle(R.style.AnimationPopup);
		
		int marginUpY;
		// A submenu is anchored at the top, 75 dp down, and the main menu at the bottom, 52 dp up;
		// both use the popup width as the x offset.
		if (isSubMenu) {
			marginUpY = 75;
			marginUpY = (int) (marginUpY * context.getResources().getDisplayMetrics().density + 0.5f);
			popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP, width, marginUpY);
		}
		else {
		
			marginUpY = 52;
			marginUpY = (int) (marginUpY * context.getResources().getDisplayMetrics().density + 0.5f);
			popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, width, marginUpY);
		}
	}
}
