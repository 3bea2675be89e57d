/*
 * Tracks Activity lifecycle events to tell when the app enters and leaves the foreground, and
 * which Activity is resumed. Once registered with the Application, it receives every callback
 * here. The started-activity list works as a counter: ForegroundListeners hear onForeground when
 * it goes from empty to one entry, and onBackground when it empties again. The resumed Activity is
 * held weakly so a finished Activity is not kept alive.
 */
package com.fenreria.sdk.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks  {

    private final List<Activity> createdActivities = new LinkedList<>();
    private final List<Activity> startedActivities = new LinkedList<>();
    private final List<ForegroundListener> listeners = new LinkedList<>();
    /**
     * Set on resume and cleared on pause, so getResumedActivity returns null while no Activity is
     * resumed.
     */
    private WeakReference<Activity> resumedActivity;
    long createdAt;

    public ActivityTracker(Context appContext){
        appContext=appContext.getApplicationContext();
    }
    public Activity getResumedActivity() {
        return resumedActivity != null ? resumedActivity.get() : null;
    }
    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }
    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }
    public boolean hasStartedActivities() {
        return startedActivities.size() > 0;
    }
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdAt = System.currentTimeMillis();
        createdActivities.add(activity);
    }

    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);

        // Fires only on the 0 to 1 transition, so starting A and then B notifies once. Listeners
        // are copied to an array first so one can remove itself during the loop.
        if (startedActivities.size() == 1) {
            for (ForegroundListener l : listeners.toArray(new ForegroundListener[0])) {
                l.onForeground();
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<Activity>(activity);
    }

    public void onActivityPaused(Activity activity) {
        if (resumedActivity != null) {
            resumedActivity.clear();
        }
    }

    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);

        if (startedActivities.size() <= 0) {
            for (ForegroundListener l : listeners.toArray(new ForegroundListener[0])) {
                l.onBackground();
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        createdActivities.remove(activity);
    }
}
