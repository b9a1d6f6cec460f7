/*
 * Converts between pixels and dip against the 160 dpi baseline, and detaches a view's background
 * drawable callback.
 */
package com.obderia.aom.util;

import android.content.Context;
import android.view.View;

public class DisplayUtil {

    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
    }

    /**
     * For example, densityDpi 320 gives 160/320 = 0.5, so 100 pixels become 50 dip.
     */
    public static float pixelToDIP(Context context, float pixels) {
        return 160.0f / context.getResources().getDisplayMetrics().densityDpi * pixels;
    }

    public static float dipToPixel(Context context, float dip) {
        return dip / (160.0f / context.getResources().getDisplayMetrics().densityDpi);
    }
}
