package app.ads.listener;

import android.app.Activity;

/**
 * Interface for listening to activity events.
 */
public interface ActivityCallback {
    /**
     * Receives only the activity; nothing says which event fired.
     */
    void onActivity(Activity activity);
}
