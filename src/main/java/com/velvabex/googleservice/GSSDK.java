package com.velvabex.googleservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import c.d.c.e0.a_2;
import c.d.c.k;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.common.OpenIdHelper;
import com.velvabex.sdkmanager.event.EventManager;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point over Play Games, Firebase and Play Billing. Call init first: until then,
 * mServiceListener and mFirebaseRemoteConfig are null, and any method that dereferences them
 * throws NullPointerException.
 */
public class GSSDK {

    /*
     * request code used to identify the leaderboard activity result
     */
    private static final int RC_LEADERBOARD = 9004;
    /**
     * This is the only request code the activity listener reacts to, so it must not clash with
     * other request codes used on the same activity.
     */
    private static final String TAG = "GSSDK";

    /**
     * Stays 0 until a remote config sync succeeds, and keeps its last value after a failed sync.
     */
    private static long mAdTargetRewardVideoTimes = 0;

    static ServiceListener mServiceListener;

    private static FirebaseAnalytics mFirebaseAnalytics;
    @SuppressLint("StaticFieldLeak")
    private static com.google.firebase.remoteconfig.j mFirebaseRemoteConfig;
    /**
     * Set once by init and never reset, so it doubles as the already-initialised flag. Every later
     * call uses this first activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity INIT_ACTIVITY;

    public static synchronized FirebaseAnalytics getFirebaseAnalytics () {
        return mFirebaseAnalytics;
    }

    public static long getAdTargetRewardVideoTimes() {
      return mAdTargetRewardVideoTimes;
    }

    /**
     * Runs when the fetch task completes, not on the caller's thread. On failure, the cached
     * values from an earlier success are kept.
     */
    private static void onRemoteConfigSynced(boolean success, Exception e) {

        mServiceListener.onRemoteConfigSynced(success);

        KLog.d(TAG, String.format(Locale.CHINA, "Sync Remote Config %s %s", success, e));

        mServiceListener.onRemoteConfigSynced(success);

        if (success) {
              mAdTargetRewardVideoTimes = mFirebaseRemoteConfig.f("AdTargetRewardVideoTimes");
              AdManager.setTargetFirstDayRevenue(mFirebaseRemoteConfig.d("TargetFirstDayRevenue"));
        }
        /* Nothing to do  when failed */
    }

    /**
     * A second call returns at once, so its activity and listener are ignored. For example,
     * initWithUnity after initWithJavaScript keeps the JavaScript listener.
     */
    public static synchronized void init(@NonNull Activity activity, @NonNull ServiceListener listener) {
        if (INIT_ACTIVITY != null) {
            return;
        }

        EventManager.addEventAdapter(new GoogleEventAdapter());

        // The activity and listener are assigned before the asynchronous work starts, so the
        // completion callbacks below always find them set.
        INIT_ACTIVITY = activity;
        mServiceListener = listener;

        PlayGamesSdk.initialize(activity);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());

        mFirebaseRemoteConfig = com.google.firebase.remoteconfig.j.e();
        com.google.firebase.remoteconfig.o settings = new com.google.firebase.remoteconfig.o.b_2()
                .c(3600) /* 单位是秒 */
                .b();
        mFirebaseRemoteConfig.l(settings);
        // A sync starts on every first init; syncRemoteConfig repeats the same request later.
        mFirebaseRemoteConfig.a().addOnCompleteListener(task -> onRemoteConfigSynced(task.isSuccessful(), task.getException()));

        BillingHelper.initBillingClient(activity);

        SDKManager.registActivityListener(new SDKManager.ActivityListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                // Other request codes pass through untouched. Only the leaderboard close is
                // forwarded to JavaScript.
                if (requestCode == RC_LEADERBOARD) {
                    KLog.d(TAG, "On Activyt Result RequestCode:%d ResultCode:%d", requestCode, resultCode);
                    JavaScriptProxy.runJSCode("AppProxy.invokeListener('OnLeaderboardDismiss')");
                }
            }
        });
    }

    public static synchronized void recoverAcknowledgedPurchase() {
        BillingHelper.restorePurchases();
    }

    /**
     * Both strings are turned into List<String> before the query; the results arrive later through
     * onGotSkuDetail.
     */
    public static void loadSkuDetail(String inappSkus, String subSkus) {
        k gson = new k();
        List<String> inappSkuList = gson.e(inappSkus, new a_2<List<String>>(){}.getType());
        List<String> subSkusList = gson.e(subSkus, new a_2<List<String>>(){}.getType());
        BillingHelper.querySkuDetails(inappSkuList, subSkusList);
    }

    /**
     * Returns null until a query has stored this product.
     */
    public static synchronized i getSkuDetail(String productId) {
        i skuDetails = null;

        if (BillingHelper.skuDetails.containsKey(productId))  {
            skuDetails = BillingHelper.skuDetails.get(productId);
        }

        return skuDetails;
    }

    /**
     * Uses the init activity, so init must have run. An unknown product fails at once through
     * onPurchaseResult.
     */
    public static void purchaseSku(String productId) {
        BillingHelper.launchPurchaseFlow(productId, INIT_ACTIVITY);
    }

    public static synchronized void initWithUnity(@NonNull Activity activity) {
        init(activity, new EmptyServiceListener());
    }

    public static synchronized void initWithJavaScript(@NonNull Activity activity) {
        init(activity, new JsServiceListener());
    }

    /**
     * Blocks the calling thread while the id is fetched. Every failure maps to an empty id, so the
     * callback runs exactly once and its second argument is always empty.
     */
    public static void requestGAID(Context context, OpenIdHelper.Callback callback) {
        AdvertisingIdClient.Info advertisingIdInfo;
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            KLog.d(TAG, "getGAID IOException");
            advertisingIdInfo = null;
        } catch (GooglePlayServicesNotAvailableException e) {
            KLog.d(TAG, "getGAID GooglePlayServicesNotAvailableException");
            advertisingIdInfo = null;
        } catch (Exception e) {
            KLog.d(TAG, "getGAID Exception:" + e.toString());
            advertisingIdInfo = null;
        }
        callback.onResult(advertisingIdInfo != null ? advertisingIdInfo.getId() : "", "");
    }

    /**
     * Always writes the single snapshot named SAVEFILE and creates it if missing. Every path ends
     * in exactly one onSaveFile call.
     */
    public static synchronized void saveFile(String saveFile) {
        // get the client
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(INIT_ACTIVITY);
        // Encoded with the platform default charset; loading decodes with new String(byte[]), so
        // the two must stay paired.
        byte[]data = saveFile.getBytes();

        // open a snapshot
        snapshotsClient.open("SAVEFILE", true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Snapshot snapshot = task.getResult().getData();

                // set the data payload for the snapshot
                if (snapshot != null) {
                    snapshot.getSnapshotContents().writeBytes(data);

                    // create a metadata change with a description
                    SnapshotMetadataChange metadataChange =
                            new SnapshotMetadataChange.Builder()
                                    .setDescription("Player's savefile.")
                                    .build();

                    // commit the updated snapshot
                    snapshotsClient.commitAndClose(snapshot, metadataChange)
                            .addOnCompleteListener(task1 -> {
                                mServiceListener.onSaveFile(task1.isSuccessful());
                                KLog.d(TAG, "commit savefile " + task1.isSuccessful() + " " + task1.getException());
                            });
                } else {
                    mServiceListener.onSaveFile(false);
                }
            } else {
                mServiceListener.onSaveFile(false);
            }
        });
    }

    /**
     * Opens every listed snapshot. onLoadSaveFile fires once per successfully opened snapshot, so
     * an empty list produces no callback, and a failed open is only logged.
     */
    private static synchronized void onLoadedSave(ArrayList<SnapshotMetadata> result) {
        KLog.d(TAG, "Load Snapshot size:%d", result.size());
        // get the client
        final SnapshotsClient snapshotsClient =
                PlayGames.getSnapshotsClient(INIT_ACTIVITY);

        for (SnapshotMetadata metadata : result) {
            snapshotsClient.open(metadata.getUniqueName(), false)
                    .addOnCompleteListener(task -> {
                        // check if the snapshot was opened successfully
                        if (task.isSuccessful()) {
                            Snapshot snapshot;
                            SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = task.getResult();
                            // On a conflict, the conflicting snapshot's contents are reported and
                            // nothing is resolved here. A null conflict counts as a failed load.
                            if (dataOrConflict.isConflict()) {
                                // conflict occurred, use the conflicting snapshot
                                SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                                snapshot = conflict != null ? conflict.getSnapshot() : null;
                            } else {
                                // there was no conflict
                                snapshot = Objects.requireNonNull(task.getResult().getData());
                            }
                            try {
                                if (snapshot != null) {
                                    mServiceListener.onLoadSaveFile(true, new String(snapshot.getSnapshotContents().readFully()));
                                } else {
                                    mServiceListener.onLoadSaveFile(false, "");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                mServiceListener.onLoadSaveFile(false, "");
                            }

                        } else {
                            KLog.d(TAG, "OPEN SAVE FAILED:" + task.getException());
                        }
            });

            KLog.d(TAG, "UniqueName:" + metadata.getUniqueName());
        }
    }

    /**
     * The lock covers only starting the request; the callbacks run later without it.
     */
    public static synchronized void loadSavefile() {
        PlayGames.getSnapshotsClient(INIT_ACTIVITY)
                .load(false).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // the task was successful
                        AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();

                        // Stale results are still used; staleness is only logged.
                        if (result.isStale()) {
                            KLog.w(TAG, "The selected snapshot result was stale!");
                        }

                        ArrayList<SnapshotMetadata> snapshotMetaList = new ArrayList<>();

                        // get the SnapshotMetadataBuffer out of the result
                        SnapshotMetadataBuffer buffer = result.get();
                        if (buffer != null) {
                            for (SnapshotMetadata metaData : buffer) {
                                snapshotMetaList.add(metaData);
                            }
                        }
                        onLoadedSave(snapshotMetaList);
                    } else {
                        KLog.d(TAG, "load snapshots fail.");
                        mServiceListener.onLoadSaveFile(false, "");
                    }
                });
    }
    interface ResultCallback {
        void onComplete(boolean isSuccess, String errorMessage);
    }


    /**
     * Whether the screen opens or the request fails, JavaScript receives OnLeaderboardDismiss, so
     * a waiting UI is always released.
     */
    public static void showLeaderboard(String LeaderboardId) {
        PlayGames.getLeaderboardsClient(INIT_ACTIVITY).getLeaderboardIntent(LeaderboardId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Intent intent = task.getResult();
                safeStartActivityForResult(INIT_ACTIVITY, intent, RC_LEADERBOARD);
            } else {
                KLog.d(TAG, "show leaderboard fail.Msg:%s", task.getException().getMessage());
                JavaScriptProxy.runJSCode("AppProxy.invokeListener('OnLeaderboardDismiss')");
            }
        });
    }

    /**
     * Logs the call and starts the activity, skipping a null intent.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The returned task is not observed, so the caller never learns whether the score was
     * accepted.
     */
    public static void submitScore(String LeaderboardId, int value) {
        PlayGames.getLeaderboardsClient(INIT_ACTIVITY).submitScore(LeaderboardId, value);
    }

    /**
     * Sign in to Google Play Games with the activity passed to init.
     */
    public static void signIn() {
        signIn(INIT_ACTIVITY);
    }

    /**
     * On success this path reports onSignIn directly, without requesting the player id as the
     * silent path does. The failure message is always empty.
     */
    public static synchronized void signIn(Activity activity) {
        GamesSignInClient client = PlayGames.getGamesSignInClient(activity);

        client.signIn().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                mServiceListener.onSignIn();
            } else {
                mServiceListener.onSignInFailed("");
            }
        });
    }

    /**
     * Check whether the player is already signed in, without showing any UI.
     */
    public static void signInSilently() {
        signInSilently(INIT_ACTIVITY);
    }

    /**
     * Only notifies the listener; no Play Games call is made here.
     */
    private static void onSignOut() {
        mServiceListener.onSignOut();
    }

    /**
     * The player id request is only started here; onSignIn is reported before that id arrives.
     */
    private static void onSignIn(Activity activity) {
        PlayGames.getPlayersClient(activity).getCurrentPlayerId()
                .addOnCompleteListener(SignInCompleteListener.instance);

        mServiceListener.onSignIn();
    }

    public static void signInSilently(Activity activity) {
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());

            if (isAuthenticated) {
                onSignIn(activity);
            } else {
                mServiceListener.onSignInFailed("");
            }
        });
    }

    public static synchronized void signOut() {
        onSignOut();
    }

    public static synchronized void syncRemoteConfig() {
        mFirebaseRemoteConfig.a().addOnCompleteListener(task -> onRemoteConfigSynced(task.isSuccessful(), task.getException()));
    }

    /**
     * For each key, tries b, c, d and a in that order, and the first value that does not throw is
     * stored. A key for which all four throw is left out of the JSON.
     */
    public static synchronized String getRemoteConfig() {
        Map<String, com.google.firebase.remoteconfig.p> remoteConfig = mFirebaseRemoteConfig.b();

        JSONObject result = new JSONObject();
        for (Map.Entry<String, com.google.firebase.remoteconfig.p> entry : remoteConfig.entrySet()) {
            try {
                result.put(entry.getKey(), entry.getValue().b());
            } catch (Exception e) {
                try {
                    result.put(entry.getKey(), entry.getValue().c());
                } catch (Exception ee) {
                    try {
                        result.put(entry.getKey(), entry.getValue().d());
                    } catch (Exception eee) {
                        try {
                            result.put(entry.getKey(), entry.getValue().a());
                        } catch (Exception ef) {
                            ef.printStackTrace();
                        }
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * These getters assume init has set mFirebaseRemoteConfig.
     */
    public static synchronized String getRemoteString(String key) {
        return mFirebaseRemoteConfig.g(key);
    }

    public static synchronized double getRemoteDouble(String key) {
        return mFirebaseRemoteConfig.d(key);
    }

    public static synchronized long getRemoteLong(String key) {
        return mFirebaseRemoteConfig.f(key);
    }

    public static synchronized boolean getRemoteBoolean(String key) {
        return mFirebaseRemoteConfig.c(key);
    }

    public static void checkPurchase() {
        BillingHelper.queryPurchases();
    }

    public static synchronized void confirmPurchase(String productId) {
        BillingHelper.confirmPurchase2(productId);
    }

    public static synchronized String getOrderInfo(String productId) {
        return BillingHelper.getPurchaseJson(productId);
    }

    /**
     * Holds billing state shared by the static entry points. Query callbacks run outside the class
     * lock.
     */
    static class BillingHelper {

        static final Map<String, i> skuDetails = new HashMap<>();
        /* 1: disconnected, 2: connecting, 3: connected */
        static int connectionState = 1;
        private static b_2 billingClient;
        private static final LinkedList<String> pendingSkus = new LinkedList<>();
        /**
         * Keyed by a(). Entries are added by queryPurchases and onPurchasesUpdated and are never
         * removed in this class.
         */
        private static final Map<String, j> purchases = new HashMap<>();

        /**
         * The inapp query runs first. The subs query always follows, even when the inapp result is
         * non-zero, and the collected list goes to PurchasesResponseListener.
         */
        public static synchronized void restorePurchases() {
            List<String> allPurchases =
                    new ArrayList<>();
            billingClient.f(
                    o.a()
                            .b("inapp")
                            .a(),
                    (billingResult, queryPurchases1) -> {
                        if (billingResult.b() == 0) {
                            for (j purchase : queryPurchases1) {
                                if (purchase.g()) {
                                    allPurchases.addAll(purchase.c());
                                }
                            }
                        }
                        billingClient.f(
                                o.a()
                                        .b("subs")
                                        .a(),
                                new PurchasesResponseListener(allPurchases));
                    }
            );
        }

        /**
         * Keeps purchases whose g() is false. A subs entry with the same a() replaces an inapp
         * one. onPendingOrder always fires with every stored key, including keys from earlier
         * calls.
         */
        public static synchronized void queryPurchases() {
            billingClient.f(
                    o.a()
                            .b("inapp")
                            .a(),
                    (billingResult, queryPurchases) -> {
                        if (billingResult.b() == 0) {
                            for (j purchase : queryPurchases) {
                                if (!purchase.g()) {
                                   purchases.put(purchase.a(), purchase);
                                }
                            }
                        }
                        billingClient.f(
                                o.a()
                                        .b("subs")
                                        .a(),
                                (result, subsQueryPurchases) -> {
                                    if (result.b() == 0) {
                                        for (j purchase : subsQueryPurchases) {
                                            if (!purchase.g()) {
                                                purchases.put(purchase.a(), purchase);
                                            }
                                        }
                                    }
                                    ArrayList<String> productIds = new ArrayList<>(purchases.keySet());

                                    mServiceListener.onPendingOrder(productIds);
                                });
                    }
            );
        }

        /**
         * An unknown productId is reported with an empty productId rather than the one passed in.
         */
        public static synchronized void confirmPurchase2(String productId) {
            if (purchases.containsKey(productId)) {
                j purchase = purchases.get(productId);
                handlePurchase(Objects.requireNonNull(purchase));
            } else {
                /* return false when the productId is error or there are no
                 * purchases for this productId.
                 * */
                mServiceListener.onPurchaseResult("", false);
            }
        }

        /**
         * Nothing happens, and no callback fires, unless d() is 1. Only the first entry of
         * pendingSkus is compared with the purchase's skus.
         */
        private static synchronized void handlePurchase(j purchase) {
            if (purchase.d() == 1) {
                List<String> skus = purchase.c();
                // only the first pending SKU is compared
                Iterator<String> iterator = pendingSkus.iterator();
                boolean isPending = iterator.hasNext() && skus.contains(iterator.next());
                if (isPending) {
                    if (!purchase.g()) {

                        // Acknowledge the purchase.
                        com.android.billingclient.api.a_2 acknowledgeParams =
                                com.android.billingclient.api.a_2
                                        .b()
                                        .b(purchase.e())
                                        .a();
                        billingClient.a(acknowledgeParams, billingResult -> {
                            if (billingResult.b() == 0) {
                                // Each sku is reported before it is tracked, so a sku without
                                // loaded details still reaches the listener before requireNonNull
                                // throws.
                                for (String sku : skus) {
                                    mServiceListener.onPurchaseResult(sku, true);
                                    i productDetails = skuDetails.get(sku);
                                    trackPurchaseEvent(purchase, Objects.requireNonNull(productDetails));
                                }
                            }
                        });
                    } else {
                        // Purchase was already acknowledged.
                        KLog.d(TAG, "Purchase is acknowledged. " + purchase.a());
                    }
                } else {
                    // Consume the purchase so it can be bought again
                    g consumeParams =
                            g.b()
                                    .b(purchase.e())
                                    .a();
                    // A non-zero result fires no callback, so the caller receives no result.
                    billingClient.b(consumeParams, (billingResult, purchaseToken) -> {
                        if (billingResult.b() == 0) {
                            for (String sku : skus) {
                                mServiceListener.onPurchaseResult(sku, true);
                                i productDetails = skuDetails.get(sku);
                                trackPurchaseEvent(purchase, Objects.requireNonNull(productDetails));
                            }
                        }
                    });
                }
            }
        }

        /**
         * The state is set to 2 before connecting, so a query arriving during setup does not start
         * a second connection.
         */
        public static synchronized void initBillingClient(Context context) {
            billingClient = b_2
                    .d(context)
                    .c(BillingHelper::onPurchasesUpdated)
                    .b()
                    .a();

            connectionState = 2;

            // Connect to Play Store.
            billingClient.g(new BillingSetupListener());
        }

        /**
         * The callback runs only when the state is 3. In state 1 a reconnect starts and this
         * request is dropped without a callback; in state 2 nothing happens.
         */
        private static void querySkuDetailsByType(List<String> skuList,
                                                  String billingType,
                                                  ResultCallback callback) {
            /* Query only when connected; otherwise start connecting unless already connecting. */
            if (connectionState == 3) {
                // An empty list succeeds at once without any request.
                if (skuList.size() > 0) {
                    LinkedList<n.b_2> skuDetailsRequests = new LinkedList<>();
                    for (String skuId : skuList) {
                        skuDetailsRequests
                                .add(n.b_2.a().b(skuId).c(billingType).a());
                    }

                    n params = n.a()
                            .b(skuDetailsRequests)
                            .a();

                    billingClient.e(params, (billingResult, productDetailsList) -> {
                        KLog.d(TAG, billingType + " Result:" + billingResult.b());
                        if (billingResult.b() == 0) {
                            for (i productDetails : productDetailsList) {
                                // Results are keyed by d(), the same key launchPurchaseFlow and
                                // getSkuDetail look up.
                                skuDetails.put(productDetails.d(), productDetails);
                            }
                        }
                        callback.onComplete(billingResult.b() == 0, billingResult.a());
                    });
                } else {
                    callback.onComplete(true, "");
                }
            } else if (connectionState != 2) {
                if (billingClient != null) {
                    connectionState = 2;
                    billingClient.g(new BillingSetupListener());
                }
            }
        }

        /**
         * The subs query runs whatever the inapp outcome was. The final report is always success
         * and lists every cached detail, including ones from earlier queries.
         */
        public static synchronized void querySkuDetails(List<String> inappSkuList, List<String> subSkuList) {
            querySkuDetailsByType(
                    inappSkuList,
                    "inapp",
                    (isSuccess, errorMessage) -> querySkuDetailsByType(subSkuList,
                            "subs",
                            (isSuccessSub, errorMessageSub) -> {
                                JSONArray jsArr = new JSONArray();
                                for (i skuDetail : skuDetails.values()) {
                                    try {
                                        JSONObject tmp = new JSONObject();
                                        tmp.put("productId", skuDetail.d());
                                        tmp.put("inapp", skuDetail.e());
                                        tmp.put("title", skuDetail.f());
                                        tmp.put("name", skuDetail.b());
                                        tmp.put("description", skuDetail.a());
                                        i.a_2 oneTimePurchaseOfferDetails = skuDetail.c();
                                        // Price fields appear only for products whose c() is
                                        // non-null.
                                        if (oneTimePurchaseOfferDetails != null) {
                                            tmp.put("price", oneTimePurchaseOfferDetails.a());
                                            tmp.put("price_amount_micros", oneTimePurchaseOfferDetails.b());
                                            tmp.put("price_currency_code", oneTimePurchaseOfferDetails.c());
                                        }
                                        jsArr.put(tmp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mServiceListener.onGotSkuDetail(true, jsArr.toString());
                            }));
        }

        public static synchronized String getPurchaseJson(String productId) {
            if (purchases.containsKey(productId)) {
                return Objects.requireNonNull(purchases.get(productId)).b();
            } else {
                return "";
            }
        }

        /**
         * Expects c() to be non-null. af_revenue uses integer division, so 1990000 becomes 1 and
         * 990000 becomes 0. The transaction is always sent with quantity 1 and the undivided
         * value.
         */
        static void trackPurchaseEvent(j purchase, i skuDetails) {
            Bundle facebookParametersBundle = new Bundle();
            i.a_2 oneTimePurchaseOfferDetails = skuDetails.c();
            facebookParametersBundle.putLong("af_revenue", oneTimePurchaseOfferDetails.b() / 1000000);
            facebookParametersBundle.putString("af_content_id", skuDetails.d());
            facebookParametersBundle.putString("af_content_type", skuDetails.e());
            facebookParametersBundle.putString("af_currency", oneTimePurchaseOfferDetails.c());
            facebookParametersBundle.putString("af_content", skuDetails.f());
            EventManager.sendEvent("af_purchase", facebookParametersBundle);

            EventManager.transaction(skuDetails.d(),
                    oneTimePurchaseOfferDetails.c(),
                    1,
                    oneTimePurchaseOfferDetails.b(),
                    purchase.b(),
                    purchase.f());
        }

        /**
         * An explicit lock block is used because this is passed as a method reference. The
         * parameter shadows the field, so the field is qualified with the class name.
         */
        public static void onPurchasesUpdated(f billingResult, List<j> purchases) {
            synchronized (BillingHelper.class) {
                ArrayList<String> productIds = new ArrayList<>();
                if (billingResult.b() == 0) {
                    for (j purchase : purchases) {
                        productIds.add(purchase.a());
                        BillingHelper.purchases.put(purchase.a(), purchase);
                        /* send purchase success event */
                        EventManager.sendEvent("IAP_Pay_Success",
                                Utils.jsonStr2Bundle(purchase.b()));
                    }
                } else {
                    // After a failure, onPendingOrder still fires below, with an empty list.
                    mServiceListener.onPurchaseResult("", false);
                }
                /* update pending orders */
                mServiceListener.onPendingOrder(productIds);
            }
        }

        public static synchronized void launchPurchaseFlow(String productId, Activity activity) {
            i skuDetails =
                    BillingHelper.skuDetails.get(productId);

            if (skuDetails == null) {
                mServiceListener.onPurchaseResult(productId, false);
                return;
            }

            ArrayList<com.android.billingclient.api.e_2.b_2> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    com.android.billingclient.api.e_2.b_2.a()
                            .b(skuDetails)
                            .a());

            // Each flow carries exactly one product. Only an immediate non-zero launch result is
            // reported here.
            com.android.billingclient.api.e_2 flowParams = com.android.billingclient.api.e_2.a()
                    .b(productDetailsParamsList)
                    .a();
            if (billingClient.c(activity, flowParams).b() != 0) {
                /* purchase error */
                mServiceListener.onPurchaseResult(productId, false);
            }
        }
    }
}
