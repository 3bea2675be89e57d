package com.fenreria.sdk.core.activity;

import android.content.Intent;

/**
 * Gets the result of an activity that a ResultActivity started on its behalf.
 */
public interface ActivityLifecycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
