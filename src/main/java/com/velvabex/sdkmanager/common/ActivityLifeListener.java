package com.velvabex.sdkmanager.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvabex.sdkmanager.KLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Detects when the app as a whole goes to the foreground or background. Resume callbacks fire when
 * the count of resumed, not yet stopped activities goes from 0 to 1, and hide callbacks fire when
 * it drops back to 0.
 */
public class ActivityLifeListener implements Application.ActivityLifecycleCallbacks {
    /**
     * These are sets, so registering the same callback twice keeps one entry, and the firing order
     * is unspecified.
     */
    private final Set<Callback> resumeCallbacks = new HashSet<>();
    private final Set<Callback> hideCallbacks = new HashSet<>();
    private final Set<Activity> resumedActivities = new HashSet<>();

    public interface Callback{
        void onCallback();
    }

    /**
     * This only logs the first activity. It is not added to resumedActivities until its own
     * onActivityResumed runs.
     */
    public ActivityLifeListener(Activity firstActivity){
        this.onActivityCreated(firstActivity, null);
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        KLog.d( "ActivityLifeListener", "Activity %s created." , activity.getLocalClassName() );
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        KLog.d( "ActivityLifeListener", "Activity %s paused." , activity.getLocalClassName() );
    }

    /**
     * An activity leaves the set when it stops, not when it pauses: on a switch the next activity
     * resumes before the previous one stops, so the set never empties and no hide fires.
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The check uses the set after removal. If the set is already empty, hide callbacks fire
        // even for an activity that was never recorded as resumed.
        resumedActivities.remove(activity);
        if( resumedActivities.size() == 0 ){
            for (Callback callback : hideCallbacks) {
                // A throwing callback is printed and skipped, so the rest still run.
                try{
                    callback.onCallback();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        KLog.d( "ActivityLifeListener", "Activity %s resumed." , activity.getLocalClassName() );
        // Resuming a second activity, or the same one again, does not fire the callbacks again.
        if( resumedActivities.add(activity) && resumedActivities.size() == 1 ){
            for (Callback callback : resumeCallbacks) {
                try{
                    callback.onCallback();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        KLog.d( "ActivityLifeListener", "Activity %s started." , activity.getLocalClassName() );
    }

    public void registerAppHideCallback(Callback callback){
        hideCallbacks.add( callback );
    }

    public void registerAppResumeCallback(Callback callback){
        resumeCallbacks.add( callback );
    }

    public void unregisterAppHideCallback(Callback callback){
        hideCallbacks.remove( callback );
    }

    public void unregisterAppResumeCallback(Callback callback){
        resumeCallbacks.remove( callback );
    }
}
