/*
 * Robolectric tests of the calls the game's script makes on JavaScriptProxy. Each test begins with
 * GameHost.start, so the SDK is up and js holds only what the test triggers. Synchronous getters
 * are checked against device and package values. UI calls are checked by reading and pressing the
 * dialogs on screen. Answers are checked through the script strings the SDK hands to the runner,
 * such as AppProxy.PROXY.callCallback with the caller's ids. Store and Archive are handed to
 * IAPManager and GameServiceManager to check that purchase and archive calls reach them, and that
 * test clears those statics in finally.
 */
package com.velvabex.sdkmanager;

import static com.velvabex.sdkmanager.GameHost.js;
import static com.velvabex.sdkmanager.GameHost.press;
import static com.velvabex.sdkmanager.GameHost.screen;
import static com.velvabex.sdkmanager.GameHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.velvabex.sdkmanager.gs.GameArchiveAdapter;
import com.velvabex.sdkmanager.gs.GameServiceManager;
import com.velvabex.sdkmanager.iap.IAPAdapter;
import com.velvabex.sdkmanager.iap.IAPManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptApiTest {

    @Test
    public void systemInfoDescribesTheScreenAndApp() throws Exception {
        Activity activity = GameHost.start();
        JSONObject info = new JSONObject(JavaScriptProxy.getSystemInfoSync());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // System info is JSON. Its width and height come from the display metrics, the safe area
        // spans the full screen width, and the distribution channel is empty when none has been
        // set.
        assertEquals("1.0.0", info.getString("SDKVersion"));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertEquals(metrics.widthPixels, info.getInt("screenWidth"));
        assertEquals(metrics.heightPixels, info.getInt("windowHeight"));
        assertEquals(metrics.widthPixels, info.getJSONObject("safeArea").getInt("width"));
        assertEquals(Utils.getAppVersion(activity), info.getString("version"));
        assertEquals("", info.getString("distributionChannel"));
        assertTrue(info.has("brand") && info.has("appName"));
    }

    @Test
    public void launchOptionsLanguagePackageAndSignature() throws Exception {
        Activity activity = GameHost.start();
        // The app id is set after start, yet getLaunchOptionsSync returns it, so the id is read
        // when the call is made.
        SDKManager.setVelvabexAppid("game-42");
        JSONObject options = new JSONObject(JavaScriptProxy.getLaunchOptionsSync());
        JSONObject query = options.getJSONObject("query");
        assertEquals("game-42", query.getString("appId"));
        assertEquals("", query.getString("channel"));
        assertEquals("", query.getString("distributionChannel"));
        assertEquals(0, options.getInt("scene"));
        Locale locale = Locale.getDefault();
        // The default Locale is process-wide, so it is switched only for the language call and put
        // back right after it.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-CN", JavaScriptProxy.getLanguage());
        Locale.setDefault(locale);
        assertEquals(activity.getPackageName(), JavaScriptProxy.getPackageName());
        assertEquals("Android", JavaScriptProxy.getPlatform());

        PackageInfo installed = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // Installs a signature with fixed bytes into Robolectric's package info, so getSignature
        // has a known certificate to hash.
        installed.signatures = new Signature[]{new Signature("0102030405")};
        // MD5 of the certificate's SHA-1 fingerprint text "1B:CA:...", as the signature gate hashes it
        assertEquals("4615160E5DC33B5DBABFAE73DC3821A0", JavaScriptProxy.getSignature());
    }

    @Test
    public void toastShowsItsTextAndGoesAway() throws Exception {
        GameHost.start();
        // The argument may be JSON with a title or a plain string. Either way, exactly that text
        // ends up on screen.
        JavaScriptProxy.showToast("{\"title\":\"保存成功\"}");
        GameHost.idle();
        assertEquals(Collections.singletonList("保存成功"), screen());
        // Advancing the looper clock by 1.5 seconds lets the toast's timed dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shown().isEmpty());
        JavaScriptProxy.showToast("plain");
        GameHost.idle();
        assertEquals(Collections.singletonList("plain"), screen());
    }

    @Test
    public void loadingNestsByCount() throws Exception {
        GameHost.start();
        // A second show while loading is up keeps the first text. Hides are counted: the first
        // hide leaves the dialog up, and only the second removes it.
        JavaScriptProxy.showLoading("加载中");
        JavaScriptProxy.showLoading("ignored");
        GameHost.idle();
        assertEquals(Collections.singletonList("加载中"), screen());
        JavaScriptProxy.hideLoading();
        GameHost.idle();
        assertEquals(1, shown().size());
        JavaScriptProxy.hideLoading();
        GameHost.idle();
        assertTrue(shown().isEmpty());

        // From the script's thread: both hides come before the UI thread runs their tasks.
        JavaScriptProxy.showLoading("加载中");
        GameHost.idle();
        // With one loading already shown, this adds one and removes two, so the count goes 1, 2,
        // 1, 0. The final idle leaves no dialog, even though the UI thread sees all three tasks
        // only afterwards.
        GameHost.fromScript(() -> {
            JavaScriptProxy.showLoading("加载中");
            JavaScriptProxy.hideLoading();
            JavaScriptProxy.hideLoading();
        });
        GameHost.idle();
        assertTrue(shown().isEmpty());
    }

    @Test
    public void modalAnswersConfirmAndCancelAndCloses() throws Exception {
        GameHost.start();
        // The arguments are title, content, callback id, confirm text and cancel text. The cancel
        // button comes before confirm in the view tree.
        JavaScriptProxy.showModal("标题", "内容", "7", "好的", "取消");
        GameHost.idle();
        assertEquals(Arrays.asList("标题", "内容", "取消", "好的"), screen());
        press("好的");
        // Confirm reaches the script as callCallback with the id followed by true,false. Cancel
        // gives false,true, and in both cases the dialog closes.
        assertEquals("AppProxy.PROXY.callCallback(\"7\",true,false)", js.get(js.size() - 1));
        assertTrue(shown().isEmpty());

        JavaScriptProxy.showModal("t", "c", "8", "OK", "Cancel");
        GameHost.idle();
        press("Cancel");
        assertEquals("AppProxy.PROXY.callCallback(\"8\",false,true)", js.get(js.size() - 1));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void exitApplicationAsksOverTheGameAndExits() throws Exception {
        Activity activity = GameHost.start();
        // Called from a thread of its own, as the script does. The dialog shows up only after idle
        // runs what the call posted.
        GameHost.fromScript(JavaScriptProxy::exitApplication);
        GameHost.idle();
        assertEquals(Arrays.asList("提示", "退出游戏？", "继续游戏", "退出游戏"), screen());
        // Pressing the exit button finishes the activity and calls exit with status 0, which
        // expectExit catches.
        GameHost.expectExit(() -> press("退出游戏"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vibrateAndClipboard() throws Exception {
        Activity activity = GameHost.start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Robolectric's vibrator shadow keeps the last duration. vibrateShort uses 15 ms and
        // vibrateLong 400 ms.
        JavaScriptProxy.vibrate(250);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        JavaScriptProxy.vibrateShort();
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        JavaScriptProxy.vibrateLong();
        assertEquals(400, shadowOf(vibrator).getMilliseconds());

        // An empty clipboard reads as an empty string, and a value that is set reads back
        // unchanged.
        assertEquals("", JavaScriptProxy.getClipboardData());
        JavaScriptProxy.setClipboardData("邀请码 X1");
        assertEquals("邀请码 X1", JavaScriptProxy.getClipboardData());
    }

    @Test
    public void loginGivesAStoredOpenId() throws Exception {
        GameHost.start();
        // The first login creates an open id and stores it under OPEN_ID. It then answers the
        // success id with {code: openId} and the complete id with no argument.
        JavaScriptProxy.login("s1", "", "c1");
        String openId = SDKManager.getMMKV().getString("OPEN_ID", "");
        assertFalse(openId.isEmpty());
        assertEquals(Arrays.asList(
                "AppProxy.PROXY.callCallback(\"s1\"," + new JSONObject().put("code", openId) + ")",
                "AppProxy.PROXY.callCallback(\"c1\")"), js);
        js.clear();
        // A second login answers with the same stored id rather than creating a new one.
        JavaScriptProxy.login("s2", "", "c2");
        assertEquals("AppProxy.PROXY.callCallback(\"s2\",{\"code\":\"" + openId + "\"})", js.get(0));
    }

    @Test
    public void oppoAndLeisureCallsOnlyLog() throws Exception {
        GameHost.start();
        // These calls leave js empty: none of them sends anything back to the script.
        JavaScriptProxy.jumpLeisureSubject();
        JavaScriptProxy.loadOppoNative("a");
        JavaScriptProxy.reportOppoNativeAdShow("a");
        JavaScriptProxy.reportOppoNativeAdClick("a");
        JavaScriptProxy.closeOppoNativeAd("a");
        assertTrue(js.isEmpty());
    }

    /** A store that answers each call at once through the listener the SDK hands it. */
    public static class Store extends IAPAdapter {
        /**
         * Records each request in order, so the test can check what the SDK asked the store for.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set through setIAPListener. Every request answers through it at once, so the result is
         * in js as soon as the JavaScriptProxy call returns.
         */
        IAPListener listener;

        @Override public void init(Activity activity) { }
        @Override public void setIAPListener(IAPListener listener) { this.listener = listener; }

        @Override
        public void requestProductInfo(List<String> productIds, ProductType productType) {
            calls.add("info " + productIds + " " + productType);
            ProductInfo info = new ProductInfo();
            // Only the first requested id gets an answer, priced 6.00.
            info.productId = productIds.get(0);
            info.price = "6.00";
            listener.onGotProductInfo(Collections.singletonList(info), true);
        }

        @Override
        public void requestPayProduct(String productId, ProductType productType) {
            calls.add("pay " + productId + " " + productType);
            // The transaction id is T- followed by the product id, so substring(2) in
            // getTransactionInfo gets the product back; for example, T-noads gives noads.
            listener.onTransactionFinished(productId, "T-" + productId, true);
        }

        @Override
        public void restoreNonConsumableTransaction() {
            listener.onRestoreNonConsumableTransaction(Collections.singletonList("noads"), true);
        }

        @Override
        public void checkUnfinishedTransaction() {
            listener.onPendingTransaction(Collections.singletonList("T-9"));
        }

        @Override public void finishTransaction(String transactionId) { calls.add("finish " + transactionId); }

        @Override
        public TransactionInfo getTransactionInfo(String transactionId) {
            TransactionInfo info = new TransactionInfo();
            info.productId = transactionId.substring(2);
            return info;
        }
    }

    public static class Archive extends GameArchiveAdapter {
        /**
         * Static because GameServiceManager is given the class rather than an instance, so the
         * test reads the calls without holding the object.
         */
        static final List<String> calls = new ArrayList<>();

        @Override public void init(Activity activity, GameServiceManager.InitCallback callback) { }
        /**
         * The archive bytes are turned back into a string to compare with what the script saved.
         */
        @Override public void saveArchive(byte[] archiveData) { calls.add("save " + new String(archiveData)); }
        @Override public void readArchive() { calls.add("read"); }
    }

    @Test
    public void purchasesAndArchivesGoToTheHandedInAdapters() throws Exception {
        GameHost.start();
        // With no IAP adapter, a purchase succeeds at once under the product id and a notice
        // appears on screen.
        JavaScriptProxy.requestPayProduct("gems", 0);
        GameHost.idle();
        assertEquals("AppProxy.onPurchaseResult(\"gems\",true)", js.get(js.size() - 1));
        assertEquals(Collections.singletonList("未接入IAP模块，开启内购测试"), screen());
        // Without an IAP module the rest of the purchase calls do nothing.
        JavaScriptProxy.finishTransaction("gems");
        JavaScriptProxy.requestProductInfo("[\"gems\"]", 0);
        JavaScriptProxy.restoreNonConsumableTransaction();
        JavaScriptProxy.checkPurchase();
        assertEquals("", JavaScriptProxy.getTransactionInfo("gems"));

        // The adapters are registered, and then start runs again with them in place.
        Store store = new Store();
        IAPManager.setAdapter(store);
        GameServiceManager.registGameArchiveAdapter(Archive.class);
        try {
            GameHost.start();
            JavaScriptProxy.requestProductInfo("[\"gems\"]", 0);
            // The second argument of the answer is a quoted file path. For example, from
            // AppProxy.onGotSkuDetail(true,"/p") the text after the first comma, minus the closing
            // parenthesis, is "/p". Wrapping that in brackets lets JSONArray unquote it, and the
            // file holds the product info JSON.
            String sku = js.get(js.size() - 1);
            assertTrue(sku, sku.startsWith("AppProxy.onGotSkuDetail(true,\""));
            String file = new JSONArray("[" + sku.substring(sku.indexOf(',') + 1, sku.length() - 1) + "]").getString(0);
            assertTrue(new String(Files.readAllBytes(Paths.get(file))).contains("\"price\":\"6.00\""));
            // Type 1 reaches the store as NonConsumable and type 0 as Consumable, as the recorded
            // calls show. The purchase result carries the transaction id, not the product id.
            JavaScriptProxy.requestPayProduct("noads", 1);
            assertEquals("AppProxy.onPurchaseResult(\"T-noads\",true)", js.get(js.size() - 1));
            JavaScriptProxy.finishTransaction("T-noads");
            assertEquals("{\"productId\":\"noads\"}", JavaScriptProxy.getTransactionInfo("T-noads"));
            JavaScriptProxy.restoreNonConsumableTransaction();
            // List answers are sent as JSON array text inside a script string, so the array's
            // quotes are escaped.
            assertEquals("AppProxy.onRestoreNonConsumablePurchase(\"[\\\"noads\\\"]\")", js.get(js.size() - 1));
            JavaScriptProxy.checkPurchase();
            assertEquals("AppProxy.onPendingOrder(\"[\\\"T-9\\\"]\")", js.get(js.size() - 1));
            assertEquals(Arrays.asList("info [gems] Consumable", "pay noads NonConsumable", "finish T-noads"), store.calls);

            JavaScriptProxy.saveArchive("{\"level\":3}");
            JavaScriptProxy.readArchive();
            assertEquals(Arrays.asList("save {\"level\":3}", "read"), Archive.calls);
        } finally {
            // IAPManager's adapter and listener and GameServiceManager's archive adapter are
            // cleared, so later tests start without an IAP module or archive adapter.
            for (String name : new String[]{"adapter", "listener"}) {
                Field field = IAPManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field archive = GameServiceManager.class.getDeclaredField("archiveAdapter");
            archive.setAccessible(true);
            archive.set(null, null);
        }
    }
}
