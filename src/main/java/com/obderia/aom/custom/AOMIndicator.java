/*
 * Draws count dots centred in the view, spaced by a fixed gap, with the dot at position in the on
 * colour and the rest in the off colour; each setter triggers a redraw.
 */
package com.obderia.aom.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obderia.aom.util.DisplayUtil;
import com.obderia.wecontacts.R;

/**
 * Row of page dots under the AOM panels; the dot of the current page is highlighted.
 */
public class AOMIndicator extends View {

	private static final float DOT_RADIUS_DP = 4f;
	private static final float DOT_GAP_DP = 12f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int position;

	public AOMIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicatorCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setIndicatorPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = DisplayUtil.dipToPixel(getContext(), DOT_RADIUS_DP);
		float gap = DisplayUtil.dipToPixel(getContext(), DOT_GAP_DP);
		// Starts at the first dot so the row is centred: with a width of 200 px, a 36 px gap and 3
		// dots, x is (200 - 72) / 2 = 64 and the dots fall at 64, 100 and 136.
		float x = (getWidth() - (count - 1) * gap) / 2f;
		for (int i = 0; i < count; i++) {
			// A position outside 0 to count - 1 leaves every dot off; a count of 0 draws nothing.
			paint.setColor(getResources().getColor(i == position ? R.color.aom_indicator_on : R.color.aom_indicator_off));
			canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
		}
	}
}
