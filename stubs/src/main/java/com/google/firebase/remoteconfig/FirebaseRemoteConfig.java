// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config):
// fetchAndActivate() copies what RemoteConfigServer holds into the active values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fetches here always reach the server, so the minimum fetch interval has nothing to throttle. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** True when the activated values differ from the ones active before. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        try {
            fetched = RemoteConfigServer.fetch();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    private FirebaseRemoteConfigValue value(String key) {
        return new FirebaseRemoteConfigValue(active.containsKey(key) ? active.get(key) : "");
    }

    /** Missing keys and values of another type give the static default (false, 0, ""), as in Firebase. */
    public synchronized boolean getBoolean(String key) {
        try {
            return value(key).asBoolean();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public synchronized double getDouble(String key) {
        try {
            return value(key).asDouble();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public synchronized long getLong(String key) {
        try {
            return value(key).asLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public synchronized String getString(String key) {
        return value(key).asString();
    }
}
