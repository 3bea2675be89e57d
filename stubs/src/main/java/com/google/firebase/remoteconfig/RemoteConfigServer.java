// Stand-in for the Firebase Remote Config server (the console): holds the values a test or the
// example publishes, which FirebaseRemoteConfig.fetchAndActivate() fetches; while unreachable,
// fetches fail.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigServer {
    private static final Map<String, String> published = new HashMap<>();
    private static boolean reachable = true;

    private RemoteConfigServer() {
    }

    public static synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    public static synchronized void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    static synchronized Map<String, String> fetch() throws Exception {
        if (!reachable) {
            throw new Exception("Remote config server unreachable");
        }
        return new HashMap<>(published);
    }
}
