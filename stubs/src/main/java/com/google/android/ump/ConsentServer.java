// Stand-in for the consent server the User Messaging Platform asks: while a test or the example
// makes it unreachable, consent requests and form loads fail with an internet error.
package com.google.android.ump;

public final class ConsentServer {
    private static boolean reachable = true;

    private ConsentServer() {
    }

    public static synchronized void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    static synchronized boolean isReachable() {
        return reachable;
    }
}
