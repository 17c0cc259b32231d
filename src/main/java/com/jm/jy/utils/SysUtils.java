/*
 * Reads the screen width and converts dp to pixels, both from the display metrics.
 */
package com.jm.jy.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具。
 */
public class SysUtils {

    /** 屏幕宽度，像素 */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp 转像素，四舍五入 */
    public static int Dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 1.5 gives 15.5, which truncates to 15.
        return (int) (dp * scale + 0.5f);
    }
}
