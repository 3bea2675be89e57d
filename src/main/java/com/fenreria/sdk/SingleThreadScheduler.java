/*
 * Scheduled executor with one core thread; tasks it rejects are dropped silently by DiscardPolicy,
 * and SchedulerHolder creates the shared instance the first time the holder class is used.
 */
package com.fenreria.sdk;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

final class SingleThreadScheduler extends ScheduledThreadPoolExecutor {
    public static final int DEFAULT_MODE = 0;

    SingleThreadScheduler() {
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }

    static final class SchedulerHolder {
        static final SingleThreadScheduler INSTANCE = new SingleThreadScheduler();
    }

}
