/*
 * Exposes static entry points that the JavaScript game layer calls for ads, dialogs, toasts,
 * vibration, login, in-app purchase, analytics, archives, clipboard and device info. Replies
 * travel back as JS source strings through runJSCode. They are either AppProxy.PROXY.callCallback
 * calls built by invokeCallback or direct AppProxy functions. runJSCode buffers code in
 * pendingJSCodes until JS first calls getPlatform, which flushes the buffer; from then on, code
 * goes straight to the runner given to setJSCodeRunner. UI work is posted to
 * SDKManager.gameActivity's UI thread, and showLoading and hideLoading share loadingCount and
 * loadingDialog to pair nested loading requests.
 */
package com.velvabex.sdkmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.ad.base.BaseOfferWallAd;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;
import com.velvabex.sdkmanager.adtracking.AdTracking;
import com.velvabex.sdkmanager.common.OpenIdHelper;
import com.velvabex.sdkmanager.event.EventManager;
import com.velvabex.sdkmanager.gs.GameServiceManager;
import com.velvabex.sdkmanager.iap.IAPAdapter;
import com.velvabex.sdkmanager.iap.IAPManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS侧调用的Java代码
 */

public class JavaScriptProxy {

    public static final int DEFAULT_CODE = 0;
    /**
     * Created lazily by the first UI task of showLoading and reset to null by hideLoading when the
     * count reaches zero, so the next showLoading builds a fresh dialog with its own message.
     */
    private static QMUITipDialog loadingDialog;
    /**
     * Set by setJSCodeRunner. While it is null, code reaching runJSCode after the buffer is
     * flushed is not run anywhere.
     */
    private static SDKManager.JSCodeRunner jsCodeRunner;
    /**
     * Non-null means JS has not signalled readiness yet, and runJSCode appends here. getPlatform
     * runs the entries in order and then sets this to null for good.
     */
    private static List<String> pendingJSCodes = new ArrayList<>();
    /**
     * Balance of showLoading over hideLoading calls. The dialog is shown only while this is above
     * zero and is dismissed once it drops to zero or below.
     */
    private static int loadingCount = 0;

    /**
     * Builds a call to AppProxy.PROXY.callCallback with the quoted callback id first and each arg
     * after a comma. Strings are JSON-quoted, numbers and booleans are written as literals, and
     * anything else, such as a JSONObject, is written by its toString. For callbackId "cb7" and
     * args {true, 3, "ok"} the code is AppProxy.PROXY.callCallback("cb7",true,3,"ok"). Null args
     * give just AppProxy.PROXY.callCallback("cb7").
     */
    static void invokeCallback(String callbackId, Object[] args) {
        StringBuilder callArgs = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                callArgs.append(",");

                if (arg instanceof String) {
                    callArgs.append(JSONObject.quote((String) arg));
                } else if (arg instanceof Number) {
                    callArgs.append(arg.toString());
                } else if (arg instanceof Boolean) {
                    callArgs.append((boolean) arg ? "true" : "false");
                } else {
                    callArgs.append(arg.toString());
                }
            }
        }
        String js = "AppProxy.PROXY.callCallback(" + JSONObject.quote(callbackId) + callArgs + ")";
        runJSCode(js);
    }

    /**
     * 跳转休闲类专题
     */
    public static void jumpLeisureSubject() {
        KLog.d("Proxy", "jumpLeisureSubject");
        // The class is looked up by reflection, so this compiles without the game-center module.
        // If the class or its static jumpLeisureSubject method is absent, or the call throws, the
        // exception is only logged.
        try {
            Class<?> mOppoGameCenterClazz = Class.forName("com.velvabex.oppo.oppogamecenter.OppoGameCenter");
            Method jump = mOppoGameCenterClazz.getMethod("jumpLeisureSubject");
            jump.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            KLog.i("JavaScriptProxy", e.toString());
        }
    }

    /**
     * Reads offsetX, offsetY, width and height from the JSON options. When a type key is present,
     * it also passes that integer to the overload that takes it. Malformed JSON or a missing key
     * throws into the empty catch, so nothing is shown and JS gets no signal.
     */
    public static void showNativeAd(String optionsString) {
        KLog.d("Proxy", "try to show native ad %s", optionsString);
        try {
            JSONObject options = new JSONObject(optionsString);
            if (options.has("type")) {
                AdManager.showNativeAd(SDKManager.gameActivity,
                        options.getInt("type"),
                        options.getInt("offsetX"),
                        options.getInt("offsetY"),
                        options.getInt("width"),
                        options.getInt("height")
                );
            } else {
                AdManager.showNativeAd(SDKManager.gameActivity,
                        options.getInt("offsetX"),
                        options.getInt("offsetY"),
                        options.getInt("width"),
                        options.getInt("height")
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same JSON layout as showNativeAd, without type. Parse errors and missing keys are
     * swallowed, leaving no banner.
     */
    public static void showBanner(String optionsString) {
        KLog.d("Proxy", "show banner ad : " + optionsString);
        try {
            JSONObject options = new JSONObject(optionsString);
            AdManager.showBannerAd(SDKManager.gameActivity,
                    options.getInt("offsetX"),
                    options.getInt("offsetY"),
                    options.getInt("width"),
                    options.getInt("height")
            );
        } catch (Exception ignored) {
        }
    }

    public static void hideBanner() {
        AdManager.hideBannerAd();
    }

    public static void hideNativeAd() {
        KLog.d("Proxy", "try to hide native ad");
        AdManager.hideNativeAd();
    }

    public static void showFullScreenVideoAd() {
        AdManager.showFullscreenVideoAd(FullScreenVideoCallback.INSTANCE);
    }

    public static boolean isRewardVideoAdReady() {
        return AdManager.isRewardVideoAdReady();
    }

    /**
     * The listener sends one JSONObject to callbackId with the keys shown, reward, errorCode (0),
     * errorMsg (empty) and ecpm, so JS receives e.g. callCallback("cb",{...}). A rewarded result
     * is also reported to AdTracking as a Video purchase. An ad that was not shown triggers a
     * toast in Chinese or English.
     */
    public static void showRewardVideoAd(String placementId, final String callbackId) {
        KLog.d("Proxy", "try to show reward video ad.");
        AdManager.showRewardVideoAd(new BaseRewardVideoAd.AdListener() {
            @Override
            public void onResult(boolean reward, boolean shown, int ecpm) {
                JSONObject options = new JSONObject();
                try {
                    options.put("shown", shown);
                    options.put("reward", reward);
                    options.put("errorCode", 0);
                    options.put("errorMsg", "");
                    options.put("ecpm", ecpm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeCallback(callbackId, new Object[]{options});
                if (reward) {
                    AdTracking.reportPurchase("Video", true);
                }

                if (!shown) {
                    // getLanguage returns forms such as zh-CN or zh-TW, so any locale with
                    // language zh gets the Chinese message and every other locale gets the English
                    // one.
                    if (getLanguage().contains("zh")) {
                        showToast("暂无合适的广告，请稍后再试");
                    } else {
                        showToast("No ads, please try again later.");
                    }
                }
            }
        });
    }

    public static void showInterstitialAd() {
        AdManager.showInterstitialAd();
    }


    /**
     * The dialog needs the game Activity's window and the UI thread, as JS calls from its own.
     */
    public static void exitApplication() {
        SDKManager.gameActivity.runOnUiThread(() -> {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(SDKManager.gameActivity);
            builder.setTitle("提示");
            builder.setMessage("退出游戏？");
            builder.addAction(0, "继续游戏", 0, NoOpDialogListener.INSTANCE);
            builder.addAction(0, "退出游戏", QMUIDialogAction.ACTION_PROP_NEGATIVE, ExitDialogListener.INSTANCE);
            builder.create().show();
        });
    }

    /**
     * Replies (false, true) to the modal's callback, i.e.
     * AppProxy.PROXY.callCallback(id,false,true), then closes the dialog; onModalConfirm sends the
     * mirror (true, false). The index argument is not read.
     */
    static void onModalCancel(String callbackId, QMUIDialog dialog, int index) {
        invokeCallback(callbackId, new Object[]{Boolean.FALSE, Boolean.TRUE});
        dialog.dismiss();
    }

    static void onModalConfirm(String callbackId, QMUIDialog dialog, int index) {
        invokeCallback(callbackId, new Object[]{Boolean.TRUE, Boolean.FALSE});
        dialog.dismiss();
    }

    public static void showModal(String title, String content, String callbackId, String confirmText, String cancelText) {
        KLog.d("Proxy", "showModal " + content);
        // DialogTask takes its arguments as title, content, cancelText, callbackId, confirmText,
        // which differs from this method's order, so keep both aligned when editing either.
        SDKManager.gameActivity.runOnUiThread(new DialogTask(title, content, cancelText, callbackId, confirmText));
    }


    public static void reportKeyAction() {
        // Reports with an empty action string; the overload further down passes the JS action
        // through.
        AdTracking.reportKeyAction("");
    }

    /**
     * 显示Toast
     */
    public static void showToast(String title) {
        // A title that starts with { is parsed as JSON and replaced by its title field, e.g.
        // {"title":"Saved"} shows Saved. If parsing or the lookup fails, the raw text is shown
        // instead.
        if (title.startsWith("{")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(title);
                title = jsonObject.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SDKManager.gameActivity.runOnUiThread(new ImmersiveToastRunnable(title));
    }

    /**
     * 设备震动
     *
     * @param milliseconds 毫秒
     */
    @SuppressLint("MissingPermission")
    public static void vibrate(int milliseconds) {
        // The duration goes straight to Vibrator.vibrate; vibrateLong and vibrateShort below use
        // fixed durations of 400 and 15 ms.
        Vibrator vibrator = (Vibrator) SDKManager.gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 调用长震
     */
    @SuppressLint("MissingPermission")
    public static void vibrateLong() {
        Vibrator vibrator = (Vibrator) SDKManager.gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);
    }

    /**
     * 调用短震
     */
    @SuppressLint("MissingPermission")
    public static void vibrateShort() {
        Vibrator vibrator = (Vibrator) SDKManager.gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15);
    }

    /**
     * 调用对应的登录
     */
    public static void login(final String successCallBackId, String code, final String completeCallBackId) {
        // Both callbacks run once the open-id lookup answers. The success callback comes first,
        // with {"code": openId}, then the complete callback with no extra arguments.
        OpenIdHelper.getOpenId(SDKManager.gameActivity, new OpenIdHelper.Callback() {
            @Override
            public void onResult(String openId, String authorization) {
                JSONObject retObject = new JSONObject();
                try {
                    retObject.put("code", openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeCallback(successCallBackId, new Object[]{retObject});
                invokeCallback(completeCallBackId, new Object[]{});
            }
        });
    }

    // 获取指定的 SKU 信息
    public static void requestProductInfo(String productIds, int skuType) {
        // skuType 0, 1 and 2 map to Consumable, NonConsumable and Subscription. Any other value,
        // or a build without an IAP module, sends no request.
        if (IAPManager.getIAPAdapter() == null) {
            return;
        }
        switch (skuType) {
            case 0: {
                // productIds is a JSON array of strings, e.g. ["gem_10","gem_50"], parsed into the
                // list the adapter expects.
                List<String> idsArray = new Gson().fromJson(productIds, new TypeToken<List<String>>() {
                }.getType());
                IAPManager.getIAPAdapter().requestProductInfo(idsArray, IAPAdapter.ProductType.Consumable);
                break;
            }
            case 1: {
                List<String> idsArray = new Gson().fromJson(productIds, new TypeToken<List<String>>() {
                }.getType());
                IAPManager.getIAPAdapter().requestProductInfo(idsArray, IAPAdapter.ProductType.NonConsumable);
                break;
            }
            case 2: {
                List<String> idsArray = new Gson().fromJson(productIds, new TypeToken<List<String>>() {
                }.getType());
                IAPManager.getIAPAdapter().requestProductInfo(idsArray, IAPAdapter.ProductType.Subscription);
                break;
            }
        }
    }

    /**
     * 发起支付请求 productId: SKU Id productType 1: 非消耗品  0:消耗品
     */
    public static void requestPayProduct(String productId, int productType) {
        // productType uses the same 0/1/2 mapping as requestProductInfo; any other value does
        // nothing.
        IAPAdapter adapter = IAPManager.getIAPAdapter();
        if (adapter != null) {
            switch (productType) {
                case 0:
                    adapter.requestPayProduct(productId, IAPAdapter.ProductType.Consumable);
                    break;
                case 1:
                    adapter.requestPayProduct(productId, IAPAdapter.ProductType.NonConsumable);
                    break;
                case 2:
                    adapter.requestPayProduct(productId, IAPAdapter.ProductType.Subscription);
                    break;
            }
        } else {
            // Without an IAP module the purchase is simulated. A toast announces test mode, and JS
            // immediately gets onPurchaseResult with productId in the transaction-id slot and
            // true, e.g. AppProxy.onPurchaseResult("gem_10",true).
            showToast("未接入IAP模块，开启内购测试");
            runJSCode(String.format(Locale.CHINA, "AppProxy.onPurchaseResult(%s,true)", JSONObject.quote(productId)));
        }
    }

    /**
     * 完成
     *
     * @param transactionId
     */
    public static void finishTransaction(String transactionId) {
        IAPAdapter adapter = IAPManager.getIAPAdapter();
        // Without an IAP module the purchase was the test one from requestPayProduct: nothing to finish.
        if (adapter != null) {
            adapter.finishTransaction(transactionId);
        }
    }

    /**
     * 返回非消耗品交易ID 恢复购买
     */
    public static void restoreNonConsumableTransaction() {
        if (IAPManager.getIAPAdapter() != null) {
            IAPManager.getIAPAdapter().restoreNonConsumableTransaction();
        }
    }

    /**
     * This hook and the three below it only log their argument; no ad call is made.
     */
    public static void reportOppoNativeAdClick(String installId) {
        KLog.d("Proxy", "report oppo native ad click" + installId);
    }

    public static void reportOppoNativeAdShow(String installId) {
        KLog.d("Proxy", "report oppo native ad show " + installId);
    }

    public static void loadOppoNative(String installName) {
        KLog.d("Proxy", "load oppo native ad " + installName);
    }

    public static void closeOppoNativeAd(String installId) {
        KLog.d("Proxy", "close oppo native ad " + installId);
    }

    /**
     * 获取语言类型
     *
     * @return 语言类型
     */
    public static String getLanguage() {
        // Joins language and country with a dash, e.g. zh-CN. A locale without a country yields a
        // trailing dash, such as en-.
        Locale locale = Locale.getDefault();
        return String.format(Locale.CHINA, "%s-%s", locale.getLanguage(), locale.getCountry());
    }

    /**
     * 发送事件埋点
     *
     * @param eventName 事件名
     * @param eventJson 事件的JSON格式
     */
    public static void sendEvent(String eventName, String eventJson) {
        // Every value is read with getString, so numbers and nested objects arrive as their text.
        // If eventJson fails to parse, the event is still sent with an empty bundle, unlike
        // setDefaultEventParameters, which then sends nothing.
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventManager.sendEvent(eventName, bundle);
    }

    /**
     * 设置默认事件参数
     *
     * @param eventParams 默认事件参数的JSON格式
     */
    public static void setDefaultEventParameters(String eventParams) {
        // EventManager is called only when the whole JSON parses; on a JSONException this method
        // leaves it untouched.
        try {
            JSONObject jsonObject = new JSONObject(eventParams);
            Bundle bundle = new Bundle();
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
            EventManager.setDefaultEventParameters(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户属性
     *
     * @param propertyKey   属性名
     * @param propertyValue 属性值
     */
    public static void setUserproperty(String propertyKey, String propertyValue) {
        EventManager.setUserproperty(propertyKey, propertyValue);
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public static void setUserId(String userId) {
        KLog.d("Proxy", "setUserId:" + userId);
        SDKManager.setUserId(userId);
    }

    /**
     * 显示广告
     *
     * @param x      显示的 x 坐标
     * @param y      显示的 y 坐标
     * @param width  显示的宽度
     * @param height 显示的高度
     */
    public static void showNativeAd(int x, int y, int width, int height) {
        KLog.d("Proxy", "show native ad x:%d y:%d width:%d height:%d", x, y, width, height);
        AdManager.showNativeAd(SDKManager.gameActivity, x, y, width, height);
    }

    public static void showBannerAd(int x, int y, int width, int height) {
        KLog.d("Proxy", "show banner ad x:%d y:%d width:%d height:%d", x, y, width, height);
        AdManager.showBannerAd(SDKManager.gameActivity, x, y, width, height);
    }

    /**
     * Makes the same call as showBannerAd, so JS can use either name with numeric arguments.
     */
    public static void showBanner(int x, int y, int width, int height) {
        KLog.d("Proxy", "show banner ad x:%d y:%d width:%d height:%d", x, y, width, height);
        AdManager.showBannerAd(SDKManager.gameActivity, x, y, width, height);
    }

    public static void reportKeyAction(String action) {
        AdTracking.reportKeyAction(action);
    }

    public static void setJSCodeRunner(SDKManager.JSCodeRunner jsCodeRunner) {
        JavaScriptProxy.jsCodeRunner = jsCodeRunner;
    }

    /**
     * For example, a reward callback fired before JS called getPlatform is held in the buffer and
     * runs during that call, in arrival order.
     */
    public static void runJSCode(String jsCode) {
        if (JavaScriptProxy.pendingJSCodes == null) {
            if (JavaScriptProxy.jsCodeRunner != null) {
                JavaScriptProxy.jsCodeRunner.run(jsCode);
            }
        } else {
            JavaScriptProxy.pendingJSCodes.add(jsCode);
        }
    }

    /**
     * JS's call to getPlatform doubles as its ready signal. Buffered code runs in the order it was
     * queued, then the list is cleared and set to null so later runJSCode calls run directly. A
     * second call finds null and just returns Android. If no runner is set at flush time, the
     * buffered code is dropped without running.
     */
    public static String getPlatform() {
        String os = "Android";
        if (JavaScriptProxy.pendingJSCodes != null) {
            for (String code : JavaScriptProxy.pendingJSCodes) {
                if (jsCodeRunner != null) {
                    JavaScriptProxy.jsCodeRunner.run(code);
                }
            }
            JavaScriptProxy.pendingJSCodes.clear();
            JavaScriptProxy.pendingJSCodes = null;
        }
        return os;
    }

    /**
     * 描述应用的签名信息
     */
    public static String getSignature() {
        // Returns an uppercase hex MD5 of the colon-separated SHA1 fingerprint of the first
        // signing certificate. It returns an empty string if the package lookup or digest setup
        // fails.
        String result = "";
        Context context = SDKManager.gameActivity;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            byte[] cert = sign.toByteArray();
            MessageDigest cipher = MessageDigest.getInstance("SHA1");
            byte[] publicKey = cipher.digest(cert);
            // 应用程序签名的SHA1值
            StringBuilder appInfo = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                if (appInfo.length() > 0) {
                    appInfo.append(":");
                }
                // Adding 0x100 forces three hex digits, so substring(1,3) keeps a zero-padded
                // pair. For example, byte 0x0A gives 10a, then 0a, then 0A.
                String appendString = Integer.toHexString(0x0100 + (aPublicKey & 0x00FF)).substring(1, 3).toUpperCase();
                if (appendString.length() == 1) {
                    appInfo.append("0");
                }
                appInfo.append(appendString);
            }
            String sha1 = appInfo.toString();
            // MD5 摘要计算
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The MD5 is taken over the fingerprint text, such as AB:CD:..., not over the
            // certificate bytes.
            byte[] md5Cert = md5.digest(sha1.getBytes());
            // Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so a
            // digest whose first hex digit is 0 yields 31 characters instead of 32.
            BigInteger md5BigInt = new BigInteger(1, md5Cert);
            StringBuilder md5Builder = new StringBuilder(md5BigInt.toString(16).toUpperCase());
            // MD5的SHA1文件指纹
            result = md5Builder.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * @return SystemInfo JSON
     */
    public static String getSystemInfoSync() {
        // Reports the screen pixel size as both screen and window size, with pixelRatio fixed at 1
        // and statusBarHeight at 0, plus app version, app name and distribution channel from MMKV.
        // A JSONException keeps the keys put so far, and that JSON text is still returned.
        JSONObject rtn = new JSONObject();
        try {
            MMKV mmkv = SDKManager.getMMKV();

            Activity activity = SDKManager.gameActivity;

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int statusBarHeight = 0;

            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;

            rtn.put("SDKVersion", "1.0.0");
            rtn.put("brand", Build.BRAND);
            rtn.put("model", Build.MODEL);
            rtn.put("pixelRatio", 1);
            rtn.put("platform", "Android");
            rtn.put("screenHeight", screenHeight);
            rtn.put("screenWidth", screenWidth);
            rtn.put("statusBarHeight", statusBarHeight);
            rtn.put("system", "Android");
            rtn.put("version", Utils.getAppVersion(activity));
            rtn.put("windowHeight", screenHeight);
            rtn.put("windowWidth", screenWidth);
            rtn.put("appName", mmkv.getString("APP_NAME", ""));

            // Safe Area
            JSONObject safeArea = new JSONObject();
            safeArea.put("left", left);
            safeArea.put("right", right);
            safeArea.put("top", top);
            safeArea.put("bottom", bottom);
            safeArea.put("width", screenWidth);
            safeArea.put("height", screenHeight);
            // The safe area starts as the full screen and is narrowed on Android 9 and later when
            // a display cutout is reported. For a 1080x2340 screen with a 90 px top inset, top
            // becomes 90 and height 2250, while width stays 1080.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getRootWindowInsets is null while the view is not attached, and then the
                // full-screen defaults stay.
                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        left = cutout.getSafeInsetLeft();
                        right = cutout.getSafeInsetRight();
                        top = cutout.getSafeInsetTop();
                        bottom = cutout.getSafeInsetBottom();

                        safeArea.put("left", left);
                        safeArea.put("right", right);
                        safeArea.put("top", top);
                        safeArea.put("bottom", bottom);
                        safeArea.put("width", screenWidth - left - right);
                        safeArea.put("height", screenHeight - top - bottom);
                    }
                }
            }
            rtn.put("safeArea", safeArea);
            rtn.put("distributionChannel", mmkv.getString("DISTRIBUTION_CHANNEL", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        KLog.d("Proxy", "SystemInfo:" + rtn.toString());
        return rtn.toString();
    }

    /**
     * 启动项和入口参数
     */
    public static String getLaunchOptionsSync() {
        // channel prefers the stored CHANNEL_VALUE and falls back to AdTracking.readChannel, which
        // Java evaluates on every call even when a stored value exists. scene is always 0.
        JSONObject rtn = new JSONObject();
        try {
            JSONObject params = new JSONObject();

            MMKV mmkv = SDKManager.getMMKV();
            String channel = mmkv.getString("CHANNEL_VALUE", AdTracking.readChannel(SDKManager.application));
            String appId = mmkv.getString("APPID", "");
            String distributionChannel = mmkv.getString("DISTRIBUTION_CHANNEL", "");

            params.put("channel", channel);
            params.put("appId", appId);
            params.put("distributionChannel", distributionChannel);

            rtn.put("query", params);
            rtn.put("scene", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        KLog.d("Proxy", "LaunchOption:" + rtn.toString());
        return rtn.toString();
    }


    /**
     * 用户信息存档
     *
     * @param userArchiveDataString 序列化后的档案数据
     */
    public static void saveArchive(String userArchiveDataString) {
        // String.getBytes uses the platform default charset, which on Android is UTF-8.
        GameServiceManager.getGameArchiveManager().saveArchive(userArchiveDataString.getBytes());
    }

    /**
     * 从用户赛档里读出数据
     */
    public static void readArchive() {
        GameServiceManager.getGameArchiveManager().readArchive();
    }

    /**
     * Returns the adapter's transaction info as Gson JSON. It returns an empty string when there
     * is no IAP module or the adapter returns null for the id.
     */
    public static String getTransactionInfo(String transactionId) {
        IAPAdapter adapter = IAPManager.getIAPAdapter();
        IAPAdapter.TransactionInfo transactionInfo = adapter != null ? adapter.getTransactionInfo(transactionId) : null;
        if (transactionInfo != null) {
            return new Gson().toJson(transactionInfo);
        } else {
            return "";
        }
    }

    /**
     * Has the same effect as checkUnfinishedTransaction; JS may call either name.
     */
    public static void checkPurchase() {
        checkUnfinishedTransaction();
    }

    public static void checkUnfinishedTransaction() {
        if (IAPManager.getIAPAdapter() != null) {
            IAPManager.getIAPAdapter().checkUnfinishedTransaction();
        }
    }

    public static void showLoading(String msg) {
        // The count rises on the calling thread before the UI task runs. A hideLoading that
        // arrives in between lowers it back to zero, and the task then returns without showing
        // anything.
        loadingCount++;
        SDKManager.gameActivity.runOnUiThread(() -> {
            if (loadingCount <= 0) {
                return;
            }

            if (loadingDialog == null) {
                QMUITipDialog.Builder builder = new QMUITipDialog.Builder(SDKManager.gameActivity);
                builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
                // The tip text is set only when a dialog is created, so a showLoading while one is
                // already up keeps the earlier message.
                builder.setTipWord(msg);
                loadingDialog = builder.create();
            }

            // 通过 setOnSystemUiVisibilityChangeListener 强制全屏
            loadingDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Each time the system UI visibility changes, the listener reapplies the full-screen,
            // hidden-navigation and low-profile flags and marks the dialog as not cancelable.
            loadingDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( visibility -> {
                loadingDialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                loadingDialog.setCancelable(false);
            });
            loadingDialog.show();
        });
    }

    public static void setClipboardData(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) SDKManager.gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    public static String getPackageName() {
        return SDKManager.gameActivity.getApplicationContext().getPackageName();
    }

    public static String getClipboardData() {
        ClipboardManager clipboardManager = (ClipboardManager) SDKManager.gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = clipboardManager.getPrimaryClip();
        // Only the first clip item is read. An empty clipboard or an item without text gives an
        // empty string.
        if (data != null && data.getItemCount() > 0) {
            CharSequence text = data.getItemAt(0).getText();
            return text != null ? text.toString() : "";
        } else {
            return "";
        }
    }

    public static void hideLoading() {
        // The count drops even when no dialog exists. An unmatched hide therefore leaves it
        // negative, and the next showLoading only brings it back to zero, showing nothing.
        loadingCount--;
        if (loadingDialog != null) {
            SDKManager.gameActivity.runOnUiThread(() -> {
                // An earlier hide task may have dismissed the dialog already.
                if (loadingCount <= 0 && loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            });
        }
    }

    public static void showOfferWallAd() {
        // Credits are forwarded as two integers, e.g. AppProxy.onOfferwallAdCredited(50,300) for
        // 50 new credits of 300 total. Closing sends AppProxy.onOfferwallAdClosed().
        AdManager.showOfferWallAd(new BaseOfferWallAd.Listener() {

            @Override
            public void onCreditsUpdate(int delta, int totalCredits) {
                runJSCode(String.format(Locale.CHINA, "AppProxy.onOfferwallAdCredited(%d,%d)",
                        delta, totalCredits));
            }

            @Override
            public void onClosed() {
                runJSCode("AppProxy.onOfferwallAdClosed()");
            }
        });
    }

}
