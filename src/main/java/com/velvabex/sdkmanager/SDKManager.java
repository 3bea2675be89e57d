/*
 * Static entry point of the SDK. The host activity calls onActivityCreated, which checks the app's
 * signing certificate, sets up the shared state once (activity, application, lifecycle listener,
 * MMKV store), probes for optional integrations by reflection and then runs the startup flow. That
 * flow waits for an age answer and a stored user agreement, then starts tracking, game services,
 * purchases and ads, and finally a splash and game-center step that hands control to JavaScript.
 * Most methods read the static fields, so they expect onActivityCreated to have finished. Activity
 * events are passed on to registered ActivityListener objects.
 */
package com.velvabex.sdkmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.common.ActivityLifeListener;
import com.velvabex.sdkmanager.common.ApiCallback;
import com.velvabex.sdkmanager.event.EventManager;
import com.velvabex.sdkmanager.gs.GameServiceManager;
import com.velvabex.sdkmanager.iap.IAPManager;
import com.velvabex.sdkmanager.policy.PolicyManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class SDKManager {
    /**
     * Lets other code receive the host activity's events. Each default does nothing and the back
     * default returns false, so an implementer overrides only what it needs.
     */
    public interface ActivityListener {
        default boolean onBackPressed(Activity activity) {
            return ActivityListenerDefaults.backPressed(this, activity);
        }
        default void onPause(Activity activity) {
            ActivityListenerDefaults.pause(this, activity);
        }
        default void onResume(Activity activity) {
            ActivityListenerDefaults.resume(this, activity);
        }
        default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            ActivityListenerDefaults.activityResult(this, activity, requestCode, resultCode, data);
        }
    }

    /**
     * Called by runStartupFlow once the user agreement is stored, before any SDK is started.
     */
    public interface Callback {
        void onResult();
    }

    public interface JSCodeRunner {
        void run(String code);
    }

    /**
     * Set by afterUserAgreement and called each time runStartupFlow passes the agreement check;
     * any exception it throws is swallowed.
     */
    private static Callback callback;
    @SuppressLint("StaticFieldLeak")
    protected static Activity gameActivity;
    /**
     * Non-null only after init; init and onActivityCreated use it as the flag that the SDK is
     * already set up.
     */
    protected static Application application;
    private static MMKV mmkv;
    /**
     * Starts as true and is overwritten by initChannelSdks, where the last probe that matches
     * wins. It decides whether the age prompt can be skipped, whether the analytics helper starts
     * and which policy variant is shown.
     */
    private static boolean inChinaMainland = true;
    /**
     * Set by needAskAge, which has to be called before onActivityCreated for the age prompt to
     * take effect.
     */
    private static boolean askAge = false;
    private static boolean firstLaunch;

    /**
     * A HashSet, so registering one listener twice keeps a single entry, and the order of dispatch
     * is unspecified.
     */
    private static final Set<ActivityListener> activityListeners = new HashSet<>();

    private static ActivityLifeListener lifeListener;
    /**
     * Cleared by skipSignatureCheck, which only has an effect before onActivityCreated runs the
     * check.
     */
    private static boolean checkSignature = true;

    public static void enableLog(boolean enable) {
        KLog.enableLog(enable);
    }

    /**
     * Only stores the callback. If the agreement is already stored, onActivityCreated calls it
     * right away, so it must be registered before then.
     */
    public static void afterUserAgreement(Callback cb) {
        callback = cb;
    }

    /**
     * Builds the colon-separated uppercase hex SHA-1 of the first signing certificate, hashes that
     * string with MD5 and compares the hex result with a fixed list. A missing package or hash
     * algorithm counts as a failed check.
     */
    private static boolean verifySignature(Context context) {
        if (checkSignature) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                byte[] cert = info.signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] publicKey = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte b : publicKey) {
                    if (hexString.length() > 0) hexString.append(":");
                    // OR-ing with 0x100 always gives three hex digits, so substring(1,3) keeps a
                    // zero-padded byte: 0x0A becomes "10a", then "0a", then "0A".
                    String h = Integer.toHexString(0x100 | (b & 0xff)).substring(1, 3);
                    h = h.toUpperCase();
                    if (h.length() == 1) hexString.append("0");
                    hexString.append(h);
                }
                String res = hexString.toString();
                byte[] digest = MessageDigest.getInstance("MD5").digest(res.getBytes());
                // BigInteger.toString(16) drops leading zero digits, so a digest that starts with
                // a zero byte gives fewer than 32 characters.
                res = new BigInteger(1, digest).toString(16).toUpperCase();
                if (res.equals("8480C7363B1E30E02CCDA1A8F5360217")
                || res.equals("348E669E92A0B14B1175217E3F80C0C6")
                || res.equals("37E069E2A410377E441746C4A0171F2F")
                ) {
                    return true;
                }
                return false;
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Probes optional integrations by loading fixed class names. A missing class is only logged,
     * so any combination of integrations can be present. The probes run in a fixed order, and the
     * last one that writes a value decides the stored DISTRIBUTION_CHANNEL and inChinaMainland.
     * Only the listed reflection exceptions are caught; any other exception reaches
     * onActivityCreated. It needs mmkv and gameActivity, so it runs after init.
     */
    private static void initChannelSdks() {
        // Google GSSDK
        try {
            Class cls = Class.forName("com.velvabex.googleservice.GSSDK");
            Method m = cls.getMethod("initWithJavaScript", Activity.class);
            // invoke with a null receiver works only because the target method is static.
            m.invoke(null, gameActivity);
            mmkv.putString("DISTRIBUTION_CHANNEL", "GooglePlay");
            inChinaMainland = false;
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            KLog.i("SDKManager", e.toString());
        }
        // Xiaomi
        try {
            Class.forName("com.velvabex.xiaomi.xiaomigamecenter.XiaomiGameCenter");
            mmkv.putString("DISTRIBUTION_CHANNEL", "XiaoMi");
            inChinaMainland = true;
        } catch (ClassNotFoundException e) {
            KLog.i("SDKManager", e.toString());
        }
        // Transsion
        try {
            Class.forName("com.velvabex.sdk.transsionadapter.TranssionAdapter");
            mmkv.putString("DISTRIBUTION_CHANNEL", "Transsion");
            inChinaMainland = false;
        } catch (ClassNotFoundException e) {
            KLog.i("SDKManager", e.toString());
        }
        // Ironsource
        try {
            // This probe only clears the region flag and stores no channel.
            Class.forName("com.velvabex.ironsourceadapter.IronSourceAdapter");
            inChinaMainland = false;
        } catch (ClassNotFoundException e) {
            KLog.i("SDKManager", e.toString());
        }
        // HuaWei
        try {
            // This probe stores a channel but leaves inChinaMainland as it is.
            Class.forName("com.velvabex.huawei.hmshelper.HMSIAPHelper");
            mmkv.putString("DISTRIBUTION_CHANNEL", "HuaweiGlobal");
        } catch (ClassNotFoundException e) {
            KLog.i("SDKManager", e.toString());
        }
        // AppsFlyer
        try {
            Class<?> enabledClass = Class.forName("com.velvabex.appsflyerhelper.AppsFlyerHelper");
            Method init =enabledClass.getMethod("init", Application.class);
            init.invoke(null, gameActivity.getApplication());
            // start is looked up only if init was found and invoked without throwing, because both
            // steps share one try block.
            Method start =enabledClass.getMethod("start", Context.class);
            start.invoke(null, gameActivity);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            KLog.i("SDKManager", e.toString());
        }
    }

    /**
     * Finishes every activity in the game activity's task and then ends the process, so nothing
     * after System.exit runs.
     */
    public static void exitApplication() {
        gameActivity.finishAffinity();
        System.exit(0);
    }

    /**
     * Re-entered after each user step. If an age answer is still needed it shows the age dialog;
     * otherwise, if no agreement is stored, it shows the policy; only when both are settled does
     * it start the SDKs. Each dialog calls this method again when it completes, so the checks are
     * made afresh each time.
     */
    private static void runStartupFlow() {
        // Example: with inChinaMainland false, askAge true and no stored USER_AGE (-1), all three
        // tests fail and the age dialog opens. Any stored age of 0 or more passes this test.
        if (inChinaMainland || !askAge || mmkv.getInt("USER_AGE", -1) >= 0) {
            if (mmkv.getBoolean("USER_AGREEMENT", false)) {
                if (callback != null) {
                    try {
                        // Swallowing exceptions from the host callback keeps them from stopping
                        // the SDK startup below.
                        callback.onResult();
                    } catch (Exception e) {}
                }
                // UMeng
                if (isInChianMainland()) {
                    try {
                        Class cls = Class.forName("com.velvabex.sdk.umenghelper.UMengHelper");
                        Method m = cls.getMethod("init", Application.class);
                        m.invoke(null, gameActivity.getApplication());
                    } catch (ClassNotFoundException
                            | NoSuchMethodException
                            | IllegalAccessException
                            | InvocationTargetException e) {
                        KLog.i("SDKManager", e.toString());
                    }
                }
                AdTracking.initSDK(application, AdTrackingInitCallback.INSTANCE);
                // The callback only logs the result, so a failure here does not stop the flow.
                GameServiceManager.init(gameActivity, new GameServiceManager.InitCallback() {
                    @Override
                    public void onResult(boolean success, String err) {
                        KLog.d("SDKManager", "Init GameServiceManager %s %s", success ? "success" : "fail", err);
                    }
                });
                // Init IAP
                IAPManager.init(gameActivity);

                // Init AdAdapters
                AdManager.init(gameActivity);
                // Show splash ad unless this is the first launch
                if (firstLaunch) {
                    initGameCenter();
                } else {
                    // initGameCenter runs only when the splash ad calls its completion callback.
                    AdManager.showSplashAd(gameActivity, () -> {
                        initGameCenter();
                    });
                }
            } else {
                KLog.d("SDKManager", "show User Agreement");
                // The policy dialog is given the region flag. Agreeing stores USER_AGREEMENT and
                // re-enters the flow, which then takes the SDK branch; refusing exits the app.
                PolicyManager.showPolicy(
                        inChinaMainland,
                        gameActivity, isAgreed -> {
                    if (isAgreed) {
                        mmkv.putBoolean("USER_AGREEMENT", true);
                        runStartupFlow();
                    } else {
                        exitApplication();
                    }
                });
            }
        } else {
            // Ask the user's age first
            Dialog dialog = new Dialog(gameActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_neutral_age_screen);
            dialog.show();
            Button btnSubmit = dialog.findViewById(R.id.btn_submit);
            // On submit, maps the picker position (1 to 6) to an age, stores it, passes it to
            // AdManager and re-enters the flow, which now passes the age check. Example: position
            // 4 stores 14 and position 6 stores 20.
            btnSubmit.setOnClickListener(v -> {
                KLog.d("SDKManager", "Select age is %s", ((NumberPicker)dialog.findViewById(R.id.age_picker)).getValue());
                switch (((NumberPicker)dialog.findViewById(R.id.age_picker)).getValue()) {
                    case 1: mmkv.putInt("USER_AGE", 5); break;
                    case 2: mmkv.putInt("USER_AGE", 7); break;
                    case 3: mmkv.putInt("USER_AGE", 10); break;
                    case 4: mmkv.putInt("USER_AGE", 14); break;
                    case 5: mmkv.putInt("USER_AGE", 16); break;
                    case 6: mmkv.putInt("USER_AGE", 20); break;
                }
                AdManager.setAge(mmkv.getInt("USER_AGE", 0));
                dialog.dismiss();
                // Continue run startup process
                runStartupFlow();
            });
            // The range 1 to 6 matches the six labels and the switch cases above.
            // setDisplayedValues needs at least as many labels as there are values in the range.
            NumberPicker picker = dialog.findViewById(R.id.age_picker);
            final String[] displayedValues = {
                    gameActivity.getString(R.string.age_picker_1),
                    gameActivity.getString(R.string.age_picker_2),
                    gameActivity.getString(R.string.age_picker_3),
                    gameActivity.getString(R.string.age_picker_4),
                    gameActivity.getString(R.string.age_picker_5),
                    gameActivity.getString(R.string.age_picker_6)
            };
            picker.setDisplayedValues(displayedValues);
            picker.setMinValue(1);
            picker.setMaxValue(6);
            picker.setValue(1);
            // With no wrapping, the wheel stops at the first and the last label.
            picker.setWrapSelectorWheel(false);
            // Blocking focus on the picker's text field means the value can only be scrolled, not
            // typed.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Tries the first game-center class. If it loads and init is invoked without throwing, that
     * path gets SplashCallback and nothing else here runs. Only when that reflection fails does it
     * try the second class, attach the JavaScript purchase listener if a purchase adapter exists,
     * and tell JavaScript the splash phase is over.
     */
    private static void initGameCenter() {
        try {
            Class cls = Class.forName("com.velvabex.oppo.oppogamecenter.OppoGameCenter");
            Method m = cls.getMethod("init", Context.class, ApiCallback.class);
            m.invoke(null, gameActivity, SplashCallback.INSTANCE);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            KLog.i("SDKManager", e.toString());
            // Xiaomi
            try {
                Class cls = Class.forName("com.velvabex.xiaomi.xiaomigamecenter.XiaomiGameCenter");
                Method m = cls.getMethod("init", Activity.class);
                m.invoke(null, gameActivity);
            } catch (ClassNotFoundException
                    | NoSuchMethodException
                    | IllegalAccessException
                    | InvocationTargetException exception) {
                KLog.i("SDKManager", exception.toString());
            }
            if (IAPManager.getIAPAdapter() != null) {
                IAPManager.setIAPListener(new JavaScriptIAPListener());
            }
            // This runs even if the second game-center init failed.
            JavaScriptProxy.runJSCode("AppProxy.afterSplashAd();console.log('Splash is end.');");
        }
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static MMKV getMMKV() {
        return mmkv;
    }

    /**
     * Returns an empty string when no id is stored. It reads mmkv, so init must have run.
     */
    public static String getUserId() {
        return mmkv.getString("USER_ID", "");
    }

    @SuppressLint("StaticFieldLeak")
    public static void init(final Activity activity) {
        // Because application doubles as the set-up flag, repeat calls, for example from a
        // recreated activity, keep the first activity and store.
        if (application != null) {
            return;
        }

        gameActivity = activity;
        application = gameActivity.getApplication();
        lifeListener = new ActivityLifeListener(activity);
        // The register and unregister callback methods below use lifeListener, so they only work
        // once this has run.
        application.registerActivityLifecycleCallbacks(lifeListener);

        // MMKV.initialize has to run before defaultMMKV.
        String rootDir = MMKV.initialize(application);
        KLog.d("SDKManager", "MMKV root dir is " + rootDir);

        mmkv = MMKV.defaultMMKV();
        // Both branches write FirstLaunch, so this block runs at most once per store. firstLaunch
        // becomes true only when count() is not positive, and it lives only in memory.
        if (!mmkv.contains("FirstLaunch")) {
            if (mmkv.count() > 0) {
                mmkv.putLong("FirstLaunch", 0L);
            } else {
                firstLaunch = true;
                mmkv.putLong("FirstLaunch", System.currentTimeMillis());
            }
        }
        // Init http
        HttpUtils.init(application);
        // The placeholder is written only when no APPID exists, so a stored id survives restarts.
        // setVelvabexAppid has no effect before init, because mmkv is still null then.
        if (!mmkv.contains("APPID")) {
            mmkv.putString("APPID", "DefaultAppId");
        }

        // Delete downloaded remote assets when the app version changed.
        String oldVersion = mmkv.getString("APP_VERSION", "");
        String newVersion = Utils.getAppVersion(activity);
        KLog.d("SDKManager", "Old Version is %s, new version is %s.", oldVersion, newVersion);
        // On the first run the stored version is empty, so this branch also runs and the current
        // version gets recorded.
        if (!oldVersion.equals(newVersion)) {
            KLog.d("SDKManager", " will delete game-remote-assets folder.");
            mmkv.putString("APP_VERSION", Utils.getAppVersion(activity));
            String resPath = gameActivity.getFilesDir().getAbsolutePath() + "/game-remote-assets";
            Utils.deleteDir(new File(resPath));
        }
    }

    public static boolean isInChianMainland() {
        return inChinaMainland;
    }

    public static void needAskAge(boolean enabled) {
        askAge = enabled;
    }

    /**
     * A failed signature check skips init and the whole startup flow, leaving mmkv and
     * lifeListener null. A recreated Activity (e.g. on rotation) finds the SDK running, so the
     * channel SDKs and the startup flow run only on the first call.
     */
    public static synchronized void onActivityCreated(Activity activity) {
        if (verifySignature(activity)) {
            boolean started = application != null;
            SDKManager.init(activity);
            if (started) {
                return;
            }
            initChannelSdks();
            runStartupFlow();
        }
    }

    public static synchronized void onActivityPause(Activity activity) {
        // Keep-screen-on is cleared while the activity is paused and added again in
        // onActivityResume.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        for (ActivityListener listener : activityListeners) {
            listener.onPause(activity);
        }
    }

    public static synchronized void onActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityListener listener : activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static synchronized void onActivityResume(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        for (ActivityListener listener : activityListeners) {
            listener.onResume(activity);
        }
    }

    /**
     * Stops at the first listener that returns true. Because the set has no order, which of
     * several consuming listeners gets the press is unspecified.
     */
    public static boolean onBackPressed(Activity activity) {
        for (ActivityListener listener : activityListeners) {
            if (listener.onBackPressed(activity)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void registActivityListener(ActivityListener listener) {
        // Adding a listener that is already registered changes nothing.
        activityListeners.add(listener);
    }

    public static void registerAppHideCallback(ActivityLifeListener.Callback callback) {
        // Throws NullPointerException before init, because lifeListener is created there.
        lifeListener.registerAppHideCallback(callback);
    }

    public static void registerAppResumeCallback(ActivityLifeListener.Callback callback) {
        lifeListener.registerAppResumeCallback(callback);
    }

    public static void runOnUIThread(Runnable runnable) {
        // Needs gameActivity from init. Activity.runOnUiThread runs the task right away when
        // called on the UI thread and posts it otherwise.
        gameActivity.runOnUiThread(runnable);
    }

    public static void setVelvabexAppid(String appid) {
        // Does nothing before init, because mmkv is still null then.
        if (mmkv != null) {
            mmkv.putString("APPID", appid);
        }
    }

    /**
     * Has no null check, so it needs init first. It stores the id, passes it to EventManager and,
     * in the mainland region, also starts policy id verification.
     */
    public static void setUserId(String userId) {
        mmkv.putString("USER_ID", userId);
        EventManager.setUserId(userId);
        if (inChinaMainland) {
            PolicyManager.verifyId();
        }
    }

    public static void skipSignatureCheck() {
        // Only takes effect if called before onActivityCreated, which runs the check.
        checkSignature = false;
    }

    public static synchronized void unregistActivityListener(ActivityListener listener) {
        // Removing a listener that was never registered does nothing.
        activityListeners.remove(listener);
    }

    public static void unregisterAppHideCallback(ActivityLifeListener.Callback callback) {
        lifeListener.unregisterAppHideCallback(callback);
    }

    public static void unregisterAppResumeCallback(ActivityLifeListener.Callback callback) {
        lifeListener.unregisterAppResumeCallback(callback);
    }
}
