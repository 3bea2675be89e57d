/*
 * Stand-in for QMUI's QMUIDisplayHelper (com.qmuiteam:qmui): the screen measure the SDK reads.
 */
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.content.res.Resources;

public class QMUIDisplayHelper {
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
