/*
 * Converts dp to pixels, rounding: 3 dp at density 1.5 is 4.5 + 0.5, so 5 px.
 */
package com.ralbelia.client.base.util;

import android.content.Context;

/**
 * 单位换算
 */
public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
