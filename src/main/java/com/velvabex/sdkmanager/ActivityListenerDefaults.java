/*
 * Holds the bodies that the default methods of SDKManager.ActivityListener delegate to. Each one
 * ignores its arguments, so an implementer only overrides the callbacks it uses.
 */
package com.velvabex.sdkmanager;

import android.app.Activity;
import android.content.Intent;

public final class ActivityListenerDefaults {
    /**
     * Returning false tells SDKManager.onBackPressed that this listener did not consume the press,
     * so it asks the next listener.
     */
    public static boolean backPressed(SDKManager.ActivityListener activityListener, Activity activity) {
        // Do nothing default.
        return false;
    }

    public static void resume(SDKManager.ActivityListener activityListener, Activity activity) {
    }

    public static void pause(SDKManager.ActivityListener activityListener, Activity activity) {
    }

    public static void activityResult(
            SDKManager.ActivityListener activityListener,
            Activity activity, int requestCode, int resultCode, Intent intent) {
    }
}
