/*
 * Stand-in for QMUI's QMUIDisplayHelper (com.qmuiteam:qmui): the screen measure the SDK reads.
 */
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
