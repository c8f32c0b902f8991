package com.ralbelia.client.base.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class WindowSizeUtil {
    /** @return the screen height in pixels */
    public static int getHeight(Context context) {
        // The height in the current orientation, in pixels.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
