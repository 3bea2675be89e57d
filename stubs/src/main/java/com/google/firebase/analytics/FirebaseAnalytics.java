// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase:firebase-analytics):
// keeps what it is sent (events with the default parameters merged in, user id, user properties)
// so a test or the example can read it back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> eventNames = new ArrayList<>();
    private final List<Bundle> eventParams = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private Bundle defaultParams = new Bundle();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle logged = new Bundle(defaultParams);
        if (params != null) {
            logged.putAll(params);
        }
        eventNames.add(name);
        eventParams.add(logged);
    }

    public synchronized void setDefaultEventParameters(Bundle params) {
        defaultParams = params == null ? new Bundle() : new Bundle(params);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    /** Stand-in only: the names of the events logged so far, in order. */
    public synchronized List<String> getLoggedEventNames() {
        return new ArrayList<>(eventNames);
    }

    /** Stand-in only: the parameters the index-th logged event was stored with. */
    public synchronized Bundle getLoggedEventParams(int index) {
        return eventParams.get(index);
    }

    /** Stand-in only. */
    public synchronized String getUserId() {
        return userId;
    }

    /** Stand-in only. */
    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }
}
