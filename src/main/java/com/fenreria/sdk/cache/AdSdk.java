/*
 * Process-wide singleton that starts the SDK once and reports when it is ready. init stores the
 * Application under the class lock, registers an ActivityTracker whose background event flushes
 * and uploads stats, and starts an AdInitializer. Its ready callback sets the ready flag, writes
 * any pending user id, starts the offline cache and posts NotifyReadyTask to the main thread.
 * Callbacks given before ready wait in initCallback or pendingCallbacks until notifyCallbacks runs
 * them; callbacks given after ready run at once.
 */
package com.fenreria.sdk.cache;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.OfflineManager;
import com.fenreria.sdk.StatsReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

/**
 * SDK初始化管理
 */
public class AdSdk  {
    public static final int NO_FLAG=0;
    private static final SdkConfig config=SdkConfig.getInstance();
    private boolean ready;
    private AdInitializer initTask;
    private ReadyCallback initCallback;
    private final List<ReadyCallback> pendingCallbacks=new LinkedList<>();
    private String pendingUid;
    private Application application;
    private ActivityTracker activityTracker;
    private final ForegroundListener foregroundListener=new DefaultCallback();
    private String processName;

    public static void init(final Application app, final InitParams params, ReadyCallback cb) {
        synchronized (AdSdk.class) {
            // A non-null application marks the SDK as already initialized, so a second init only
            // registers its callback instead of starting again.
            if (getInstance().application == null) {
                getInstance().startInit(app, params, cb);
            } else {
                AppUtils.log("FenreRia","don't repeat initialize!");
                getInstance().addInitCallback(cb);
            }
        }
    }
    /**
     * The app's own user id. Before the Application is known, or while init is still running, it is
     * kept in pendingUid and written then; once ready it is written at once.
     */
    public static void setCustomUserId(String uid) {
        synchronized (AdSdk.class) {
            AdSdk sdk = getInstance();
            if (sdk.application != null && sdk.ready) {
                // An empty id is ignored, as the pending path ignores it at ready.
                if (!TextUtils.isEmpty(uid)) {
                    UidStore.saveUid(sdk.application, uid);
                }
            } else {
                sdk.pendingUid = uid;
            }
        }
    }
    public static boolean isReady(){
        return getInstance().ready;
    }
    public String getProcessName() {
        // A null result is not cached, so a failed /proc read is tried again on the next call.
        if (processName == null) {
            String procName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                procName = Application.getProcessName();
            } else {
                procName = null;
                try {
                    File cmdFile = new File("/proc/" + Process.myPid() + "/cmdline");
                    BufferedReader reader = new BufferedReader(new FileReader(cmdFile));
                    // cmdline holds the process name followed by NUL bytes; trim strips them
                    // because it drops every character up to U+0020.
                    procName = reader.readLine().trim();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            processName = procName;
        }
        return processName;
    }
    private AdSdk(){}
    private void startInit(Application app, InitParams params, ReadyCallback cb) {
        this.application=app;
        initCallback =cb;
        // A uid given before init is written here; one given while init is still running is
        // written in the ready callback below.
        if (!TextUtils.isEmpty(pendingUid)) {
            UidStore.saveUid(app, pendingUid);
            pendingUid = null;
        }

        activityTracker = new ActivityTracker(app);
        app.registerActivityLifecycleCallbacks(activityTracker);
        activityTracker.addListener(foregroundListener);

        initTask = new AdInitializer(app, params, new ReadyCallback() {
            public void onReady() {
                // ready is set before the notify task is posted, so from this point
                // addInitCallback runs each callback at once instead of queueing it.
                ready = true;
                if(config.publisherFlag != null && "1".equals(config.publisherFlag.toString())){
                    AppUtils.log("FenreRia","Please setCustomUserId.");
                }
                if (!TextUtils.isEmpty(pendingUid)) {
                    UidStore.saveUid(app, pendingUid);
                    pendingUid = null;
                }
                OfflineManager.getInstance(app.getApplicationContext()).startFreeCache();
                // Posting to the main looper runs the notification on the main thread, whichever
                // thread AdInitializer calls back on.
                new Handler(Looper.getMainLooper()).post(new NotifyReadyTask(AdSdk.this));
            }
        });
        initTask.start(activityTracker);
    }

    public static AdSdk getInstance(){
        return SdkHolder.instance;
    }
    /**
     * Passing the callback given to init clears that slot, so notifyCallbacks does not call it a
     * second time.
     */
    public void addInitCallback(ReadyCallback cb) {
        if (cb == initCallback) {
            initCallback = null;
        }
        if(isReady()){
            cb.onReady();
        }else {
            pendingCallbacks.add(cb);
        }

    }
    @Nullable
    public Context getContext(){
       return application==null?null:application.getApplicationContext();
    }
    @Nullable
    public ActivityTracker getActivityTracker(){
        return activityTracker;
    }
    @Nullable
    public Application getApplication(){
        return application;
    }
    static void notifyCallbacks(AdSdk t) {
        // The init callback runs once and its slot is then cleared, so a later call cannot repeat
        // it.
        if (t.initCallback != null) {
            t.initCallback.onReady();
            t.initCallback = null;
        }
        // Iterates over a copy, so callbacks can be removed one by one as they run without
        // disturbing the loop.
        for (ReadyCallback cb : t.pendingCallbacks.toArray(new ReadyCallback[0])) {
            cb.onReady();
            t.pendingCallbacks.remove(cb);
        }

    }
    /**
     * Only affects queued callbacks; the callback given to init is held separately and is not
     * removed here.
     */
    public void removeInitCallback(ReadyCallback cb) {
        pendingCallbacks.remove(cb);
    }

    public void retryInit() {
        if (!ready && initTask != null) {
            initTask.onResume();
        }
    }
    static class DefaultCallback implements ForegroundListener {
        public void onForeground() {
        }

        /**
         * Runs each time the last started Activity stops, flushing queued stats and starting an
         * upload.
         */
        public void onBackground() {
            StatsReporter.flush();
            StatsReporter.startUpload();
        }
    }
    static class SdkHolder {
        /**
         * Lazy holder: the instance is built on the first getInstance call, and class
         * initialization makes that thread-safe.
         */
        static final AdSdk instance=new   AdSdk();
    }
}
