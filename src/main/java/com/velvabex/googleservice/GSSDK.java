/*
 * Connects a game host to Google Play Games sign-in, saved games and leaderboards, Firebase
 * Analytics and Remote Config, and Play Billing, all through static methods. init must run first:
 * it stores the activity and the ServiceListener that later calls use, registers the event
 * adapter, starts a Remote Config sync and opens the billing connection. Results of asynchronous
 * work come back through the listener, not through return values. BillingHelper keeps the billing
 * state shared by the GSSDK purchase methods: the connection flag, cached product details and
 * stored purchases.
 */
package com.velvabex.googleservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.common.OpenIdHelper;
import com.velvabex.sdkmanager.event.EventManager;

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
 * Every member is static, so the class holds one session for the whole process. A second init is
 * ignored, and the first activity stays in use for later calls.
 */
public class GSSDK {

    /*
     * request code used to identify the leaderboard activity result. This is the only request code
     * the activity listener reacts to, so it must not clash with other request codes used on the
     * same activity.
     */
    private static final int RC_LEADERBOARD = 9004;
    private static final String TAG = "GSSDK";

    /**
     * Read from the remote key AdTargetRewardVideoTimes after each successful sync. It stays 0
     * until then and keeps its last value if a later sync fails.
     */
    private static long mAdTargetRewardVideoTimes = 0;

    /**
     * Set once by init. The callbacks throughout this file call it without a null check, so they
     * assume init has already run.
     */
    static ServiceListener mServiceListener;

    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared instance set in init. syncRemoteConfig, getRemoteConfig and the getRemote getters all
     * require init to have run first.
     */
    @SuppressLint("StaticFieldLeak")
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * The first activity passed to init. It is also the once-only guard, and it is the activity
     * used by the save, leaderboard, purchase and no-argument sign-in calls.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity INIT_ACTIVITY;

    /**
     * Returns null before init.
     */
    public static synchronized FirebaseAnalytics getFirebaseAnalytics () {
        return mFirebaseAnalytics;
    }

    /**
     * Returns 0 until a Remote Config fetch succeeds.
     */
    public static long getAdTargetRewardVideoTimes() {
      return mAdTargetRewardVideoTimes;
    }

    /**
     * Shared completion path for the fetchAndActivate calls in init and syncRemoteConfig. The
     * listener hears the outcome first. Only on success are the two cached values refreshed, and a
     * key with no value comes back as the Remote Config default of 0.
     */
    private static void onRemoteConfigSynced(boolean success, Exception e) {

        KLog.d(TAG, String.format(Locale.CHINA, "Sync Remote Config %s %s", success, e));

        mServiceListener.onRemoteConfigSynced(success);

        if (success) {
              // AdManager's first-day revenue target changes only here, so it keeps its previous
              // value after a failed sync.
              mAdTargetRewardVideoTimes = mFirebaseRemoteConfig.getLong("AdTargetRewardVideoTimes");
              AdManager.setTargetFirstDayRevenue(mFirebaseRemoteConfig.getDouble("TargetFirstDayRevenue"));
        }
        /* Nothing to do  when failed */
    }

    /**
     * Only the first call has any effect. Later calls return early even with a different activity
     * or listener, so the first listener receives every callback. Both fields are set before any
     * asynchronous work starts, because those tasks may complete through them.
     */
    public static synchronized void init(@NonNull Activity activity, @NonNull ServiceListener listener) {
        if (INIT_ACTIVITY != null) {
            return;
        }

        // Registered once per process, because the early return above stops repeat calls.
        EventManager.addEventAdapter(new GoogleEventAdapter());

        INIT_ACTIVITY = activity;
        mServiceListener = listener;

        // Play Games must be initialized before any PlayGames client is requested by the sign-in,
        // save and leaderboard methods.
        PlayGamesSdk.initialize(activity);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are cached for at least 3600 seconds (one hour). A fetchAndActivate
        // inside that window may use the cached values instead of contacting the server.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) /* 单位是秒 */
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(settings);
        // The outcome arrives later through onRemoteConfigSynced, so the AdManager target and the
        // reward count are not set when init returns.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> onRemoteConfigSynced(task.isSuccessful(), task.getException()));

        // Starts the billing connection. querySkuDetailsByType skips querying while it is still
        // connecting.
        BillingHelper.initBillingClient(activity);

        SDKManager.registActivityListener(new SDKManager.ActivityListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                // Only the leaderboard request code is handled. The dismiss event reaches the
                // JavaScript side whatever the result code is.
                if (requestCode == RC_LEADERBOARD) {
                    KLog.d(TAG, "On Activyt Result RequestCode:%d ResultCode:%d", requestCode, resultCode);
                    JavaScriptProxy.runJSCode("AppProxy.invokeListener('OnLeaderboardDismiss')");
                }
            }
        });
    }

    /**
     * Goes through restorePurchases, which collects the product ids of acknowledged inapp
     * purchases and passes them with a subs query to PurchasesResponseListener.
     */
    public static synchronized void recoverAcknowledgedPurchase() {
        BillingHelper.restorePurchases();
    }

    /**
     * Both arguments are JSON arrays of product id strings, such as ["gem_pack"]. The inapp query
     * runs first, the subs query starts from its callback, and the combined result arrives through
     * onGotSkuDetail.
     */
    public static void loadSkuDetail(String inappSkus, String subSkus) {
        Gson gson = new Gson();
        List<String> inappSkuList = gson.fromJson(inappSkus, new TypeToken<List<String>>(){}.getType());
        List<String> subSkusList = gson.fromJson(subSkus, new TypeToken<List<String>>(){}.getType());
        BillingHelper.querySkuDetails(inappSkuList, subSkusList);
    }

    /**
     * Reads the cache filled by onSkuDetailsResponse. Returns null until loadSkuDetail has
     * completed for that id.
     */
    public static synchronized ProductDetails getSkuDetail(String productId) {
        ProductDetails skuDetails = null;

        if (BillingHelper.skuDetails.containsKey(productId))  {
            skuDetails = BillingHelper.skuDetails.get(productId);
        }

        return skuDetails;
    }

    /**
     * Uses the init activity. An unknown id or a failed launch reports onPurchaseResult false, and
     * a completed purchase arrives through onPurchasesUpdated.
     */
    public static void purchaseSku(String productId) {
        BillingHelper.launchPurchaseFlow(productId, INIT_ACTIVITY);
    }

    /**
     * Wraps init with a fixed listener. Because init runs only once, whichever of the three init
     * entry points runs first decides the listener.
     */
    public static synchronized void initWithUnity(@NonNull Activity activity) {
        init(activity, new EmptyServiceListener());
    }

    public static synchronized void initWithJavaScript(@NonNull Activity activity) {
        init(activity, new JsServiceListener());
    }

    /**
     * getAdvertisingIdInfo blocks, and it cannot be called on the main thread. Any failure gives
     * the callback an empty id instead of an error, and the second callback argument is always
     * empty.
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
     * Overwrites the single snapshot named SAVEFILE, creating it if it does not exist.
     * onSaveFile(false) fires when the open task fails or returns no data, and a conflict leaves
     * getData null, so a conflict also counts as a failure. Otherwise the commit result decides.
     */
    public static synchronized void saveFile(String saveFile) {
        // get the client
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(INIT_ACTIVITY);
        // Encoded here, before the asynchronous open, with the platform default charset. Loading
        // decodes with the same default.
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
                            .addOnCompleteListener(commitTask -> {
                                mServiceListener.onSaveFile(commitTask.isSuccessful());
                                KLog.d(TAG, "commit savefile " + commitTask.isSuccessful() + " " + commitTask.getException());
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
     * Opens every listed snapshot, not only SAVEFILE. onLoadSaveFile may therefore fire once per
     * snapshot, in whatever order the opens complete. An empty list fires nothing.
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
                            if (dataOrConflict.isConflict()) {
                                // conflict occurred, use the conflicting snapshot
                                SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                                // On a conflict, the snapshot returned by getSnapshot is read. No
                                // resolveConflict call is made here.
                                snapshot = conflict != null ? conflict.getSnapshot() : null;
                            } else {
                                // there was no conflict
                                snapshot = Objects.requireNonNull(task.getResult().getData());
                            }
                            try {
                                if (snapshot != null) {
                                    // Decodes with the platform default charset, matching the
                                    // encoding in saveFile.
                                    mServiceListener.onLoadSaveFile(true, new String(snapshot.getSnapshotContents().readFully()));
                                } else {
                                    mServiceListener.onLoadSaveFile(false, "");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                mServiceListener.onLoadSaveFile(false, "");
                            }

                        } else {
                            // A failed open is only logged, so the caller gets no callback for
                            // that snapshot.
                            KLog.d(TAG, "OPEN SAVE FAILED:" + task.getException());
                        }
            });

            KLog.d(TAG, "UniqueName:" + metadata.getUniqueName());
        }
    }

    /**
     * load(false) lets Play Games answer from its local cache instead of forcing a server fetch. A
     * stale result is still used, with only a warning.
     */
    public static synchronized void loadSavefile() {
        PlayGames.getSnapshotsClient(INIT_ACTIVITY)
                .load(false).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // the task was successful
                        AnnotatedData<SnapshotMetadataBuffer> result = task.getResult();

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
                        // An empty or null buffer still reaches onLoadedSave, which then reports
                        // nothing.
                        onLoadedSave(snapshotMetaList);
                    } else {
                        KLog.d(TAG, "load snapshots fail.");
                        // Only a failed metadata load reports failure from this method.
                        mServiceListener.onLoadSaveFile(false, "");
                    }
                });
    }
    /**
     * Chains the inapp and subs detail queries in querySkuDetails. isSuccess is true when the
     * billing response code is 0 or when there was nothing to query.
     */
    interface ResultCallback {
        void onComplete(boolean isSuccess, String errorMessage);
    }


    /**
     * On success, the leaderboard UI opens under RC_LEADERBOARD and its dismissal is reported by
     * the activity listener registered in init. On failure, the same OnLeaderboardDismiss event is
     * sent at once, so the script side is not left waiting.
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
        // A null intent returns without any event, so OnLeaderboardDismiss is not sent on that
        // path.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void submitScore(String LeaderboardId, int value) {
        // The returned task is not observed, so success or failure of the submission is not
        // reported.
        PlayGames.getLeaderboardsClient(INIT_ACTIVITY).submitScore(LeaderboardId, value);
    }

    /**
     * Sign in to Google Play Games with the activity passed to init.
     */
    public static void signIn() {
        signIn(INIT_ACTIVITY);
    }

    /**
     * Shows the interactive sign-in flow. Only a successful task whose result is authenticated
     * counts as signed in, and a failure passes an empty message. Unlike the silent path, it does
     * not look up the player id.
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
     * Only notifies the listener. No Play Games call is made here.
     */
    private static void onSignOut() {
        mServiceListener.onSignOut();
    }

    /**
     * Starts the player-id lookup, handled by SignInCompleteListener, and notifies the listener at
     * once without waiting for that lookup.
     */
    private static void onSignIn(Activity activity) {
        PlayGames.getPlayersClient(activity).getCurrentPlayerId()
                .addOnCompleteListener(SignInCompleteListener.instance);

        mServiceListener.onSignIn();
    }

    /**
     * isAuthenticated checks the current state without showing UI. A failed task is treated as not
     * signed in.
     */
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

    /**
     * Uses the same completion path as init. Within the one-hour minimum interval the fetch may
     * return cached values and still report success.
     */
    public static synchronized void syncRemoteConfig() {
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> onRemoteConfigSynced(task.isSuccessful(), task.getException()));
    }

    /**
     * For each key, tries asDouble, asLong, asString and asBoolean in that order, and the first value that does not throw is
     * stored. A key for which all four throw is left out of the JSON.
     */
    public static synchronized String getRemoteConfig() {
        Map<String, FirebaseRemoteConfigValue> remoteConfig = mFirebaseRemoteConfig.getAll();

        JSONObject result = new JSONObject();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : remoteConfig.entrySet()) {
            try {
                // asDouble succeeds for any numeric text, so an integer value "5" is stored as
                // 5.0. asLong is tried only when asDouble throws.
                result.put(entry.getKey(), entry.getValue().asDouble());
            } catch (Exception e) {
                try {
                    result.put(entry.getKey(), entry.getValue().asLong());
                } catch (Exception ee) {
                    try {
                        result.put(entry.getKey(), entry.getValue().asString());
                    } catch (Exception eee) {
                        try {
                            result.put(entry.getKey(), entry.getValue().asBoolean());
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
     * This getter and the three below return the Remote Config static default for a key with no
     * value: an empty string, 0, 0.0 or false.
     */
    public static synchronized String getRemoteString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    public static synchronized double getRemoteDouble(String key) {
        return mFirebaseRemoteConfig.getDouble(key);
    }

    public static synchronized long getRemoteLong(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }

    public static synchronized boolean getRemoteBoolean(String key) {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public static void checkPurchase() {
        // The outcome arrives through onPendingOrder with the keys of all stored purchases.
        BillingHelper.queryPurchases();
    }

    /**
     * The id is looked up among the stored purchases, so it must be one of the keys reported by
     * onPendingOrder.
     */
    public static synchronized void confirmPurchase(String productId) {
        BillingHelper.confirmPurchase2(productId);
    }

    /**
     * Returns the stored purchase's original JSON for a key reported by onPendingOrder, or an
     * empty string when there is none.
     */
    public static synchronized String getOrderInfo(String productId) {
        return BillingHelper.getPurchaseJson(productId);
    }

    /**
     * Static holder for the billing client and its caches. Its public entry points synchronize on
     * this class, and onPurchasesUpdated locks the same monitor explicitly.
     */
    static class BillingHelper {

        /**
         * Maps product id to details, filled by onSkuDetailsResponse from both inapp and subs
         * queries. Entries are added or replaced, never removed here, and trackPurchaseEvent reads
         * them.
         */
        static final Map<String, ProductDetails> skuDetails = new HashMap<>();
        /* 1: disconnected, 2: connecting, 3: connected */
        static int connectionState = 1;
        private static BillingClient billingClient;
        /**
         * Read only by handlePurchase, which compares its head with the purchase's products. A
         * match means the purchase is acknowledged instead of consumed.
         */
        private static final LinkedList<String> pendingSkus = new LinkedList<>();
        /**
         * Keyed by the order id. Entries are added by queryPurchases and onPurchasesUpdated and are never
         * removed in this class.
         */
        private static final Map<String, Purchase> purchases = new HashMap<>();

        /**
         * Chains the inapp query into the subs query so both sets reach PurchasesResponseListener
         * together. A failed inapp query still continues, with an empty list.
         */
        public static synchronized void restorePurchases() {
            List<String> allPurchases =
                    new ArrayList<>();
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    (billingResult, queryPurchases1) -> {
                        if (billingResult.getResponseCode() == 0) {
                            for (Purchase purchase : queryPurchases1) {
                                if (purchase.isAcknowledged()) {
                                    allPurchases.addAll(purchase.getProducts());
                                }
                            }
                        }
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType("subs")
                                        .build(),
                                new PurchasesResponseListener(allPurchases));
                    }
            );
        }

        /**
         * Keeps purchases that are not acknowledged. A subs entry with the same order id replaces an inapp
         * one. onPendingOrder always fires with every stored key, including keys from earlier
         * calls.
         */
        public static synchronized void queryPurchases() {
            // The subs query starts inside the inapp callback, so onPendingOrder fires once, after
            // both queries have answered.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    (billingResult, queryPurchases) -> {
                        if (billingResult.getResponseCode() == 0) {
                            for (Purchase purchase : queryPurchases) {
                                if (!purchase.isAcknowledged()) {
                                   purchases.put(purchase.getOrderId(), purchase);
                                }
                            }
                        }
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType("subs")
                                        .build(),
                                (result, subsQueryPurchases) -> {
                                    if (result.getResponseCode() == 0) {
                                        for (Purchase purchase : subsQueryPurchases) {
                                            if (!purchase.isAcknowledged()) {
                                                purchases.put(purchase.getOrderId(), purchase);
                                            }
                                        }
                                    }
                                    // Copied into a new list, so the listener gets a snapshot
                                    // instead of a view of the live key set.
                                    ArrayList<String> productIds = new ArrayList<>(purchases.keySet());

                                    mServiceListener.onPendingOrder(productIds);
                                });
                    }
            );
        }

        /**
         * Success is reported later by onAcknowledged or onConsumeResponse. Only an unknown key
         * reports failure at once.
         */
        public static synchronized void confirmPurchase2(String productId) {
            if (purchases.containsKey(productId)) {
                Purchase purchase = purchases.get(productId);
                handlePurchase(Objects.requireNonNull(purchase));
            } else {
                /* return false when the productId is error or there are no
                 * purchases for this productId.
                 * */
                mServiceListener.onPurchaseResult("", false);
            }
        }

        /**
         * Nothing happens, and no callback fires, unless the purchase state is 1 (purchased). Only the first entry of
         * pendingSkus is compared with the purchase's skus.
         */
        private static synchronized void handlePurchase(Purchase purchase) {
            if (purchase.getPurchaseState() == 1) {
                List<String> skus = purchase.getProducts();
                // only the first pending SKU is compared
                Iterator<String> iterator = pendingSkus.iterator();
                // With an empty pendingSkus, isPending is false, so the purchase goes to the
                // consume branch.
                boolean isPending = iterator.hasNext() && skus.contains(iterator.next());
                if (isPending) {
                    // An already acknowledged match is only logged, so no purchase result is sent
                    // for it.
                    if (!purchase.isAcknowledged()) {

                        // Acknowledge the purchase.
                        AcknowledgePurchaseParams acknowledgeParams =
                                AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgeTask(skus, purchase)::onAcknowledged);
                    } else {
                        // Purchase was already acknowledged.
                        KLog.d(TAG, "Purchase is acknowledged. " + purchase.getOrderId());
                    }
                } else {
                    // Consume the purchase so it can be bought again
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Consuming ends ownership, so the same product can be bought again. A
                    // successful consume is reported to the listener as a successful purchase.
                    billingClient.consumeAsync(consumeParams, new ConsumeTask(skus, purchase)::onConsumeResponse);
                }
            }
        }

        /** The acknowledge result of handlePurchase, handed on by AcknowledgeTask. */
        static void onAcknowledged(List<String> skus, Purchase purchase, BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
                for (String sku : skus) {
                    mServiceListener.onPurchaseResult(sku, true);
                    ProductDetails productDetails = skuDetails.get(sku);
                    trackPurchaseEvent(purchase, Objects.requireNonNull(productDetails));
                }
            }
        }

        /** The consume result of handlePurchase, handed on by ConsumeTask. */
        static void onConsumeResponse(List<String> skus, Purchase purchase, BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == 0) {
                for (String sku : skus) {
                    mServiceListener.onPurchaseResult(sku, true);
                    ProductDetails productDetails = skuDetails.get(sku);
                    trackPurchaseEvent(purchase, Objects.requireNonNull(productDetails));
                }
            }
        }

        /**
         * Every purchase update goes to onPurchasesUpdated. connectionState becomes 2 before
         * startConnection, so querySkuDetailsByType does not open a second connection in the
         * meantime.
         */
        public static synchronized void initBillingClient(Context context) {
            billingClient = BillingClient
                    .newBuilder(context)
                    .setListener(BillingHelper::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();

            connectionState = 2;

            // Connect to Play Store.
            billingClient.startConnection(new BillingSetupListener());
        }

        /**
         * In the branches that are not connected, the callback never fires. The chain in
         * querySkuDetails then stops, and onGotSkuDetail is not called. An empty list succeeds at
         * once without contacting Play.
         */
        private static void querySkuDetailsByType(List<String> skuList,
                                                  String billingType,
                                                  ResultCallback callback) {
            /* Query only when connected; otherwise start connecting unless already connecting. */
            if (connectionState == 3) {
                if (skuList.size() > 0) {
                    LinkedList<QueryProductDetailsParams.Product> skuDetailsRequests = new LinkedList<>();
                    for (String skuId : skuList) {
                        skuDetailsRequests
                                .add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(billingType).build());
                    }

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(skuDetailsRequests)
                            .build();

                    // One request covers every id. SkuDetailsQuery carries the type and callback
                    // on to onSkuDetailsResponse.
                    billingClient.queryProductDetailsAsync(params, new SkuDetailsQuery(billingType, callback)::onSkuDetailsResponse);
                } else {
                    callback.onComplete(true, "");
                }
            } else if (connectionState != 2) {
                if (billingClient != null) {
                    // Marked as connecting first, so repeated calls during the handshake do not
                    // open more connections.
                    connectionState = 2;
                    billingClient.startConnection(new BillingSetupListener());
                }
            }
        }

        /** The details answer of querySkuDetailsByType, handed on by SkuDetailsQuery. */
        static void onSkuDetailsResponse(String billingType, ResultCallback callback,
                                         BillingResult billingResult, List<ProductDetails> productDetailsList) {
            KLog.d(TAG, billingType + " Result:" + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == 0) {
                for (ProductDetails productDetails : productDetailsList) {
                    // Results are keyed by product id, the same key launchPurchaseFlow and
                    // getSkuDetail look up.
                    skuDetails.put(productDetails.getProductId(), productDetails);
                }
            }
            callback.onComplete(billingResult.getResponseCode() == 0, billingResult.getDebugMessage());
        }

        /**
         * The subs query waits for the inapp callback. The JSON is built from the whole cache,
         * including products loaded by earlier calls, and onGotSkuDetail always reports true
         * whatever either query returned.
         */
        public static synchronized void querySkuDetails(List<String> inappSkuList, List<String> subSkuList) {
            querySkuDetailsByType(
                    inappSkuList,
                    "inapp",
                    (isSuccess, errorMessage) -> querySkuDetailsByType(subSkuList,
                            "subs",
                            (isSuccessSub, errorMessageSub) -> {
                                JSONArray jsArr = new JSONArray();
                                for (ProductDetails skuDetail : skuDetails.values()) {
                                    try {
                                        JSONObject tmp = new JSONObject();
                                        tmp.put("productId", skuDetail.getProductId());
                                        // The product type, inapp or subs, is written under the
                                        // key inapp.
                                        tmp.put("inapp", skuDetail.getProductType());
                                        tmp.put("title", skuDetail.getTitle());
                                        tmp.put("name", skuDetail.getName());
                                        tmp.put("description", skuDetail.getDescription());
                                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetail.getOneTimePurchaseOfferDetails();
                                        // Price fields appear only for products whose one-time offer is
                                        // non-null.
                                        if (oneTimePurchaseOfferDetails != null) {
                                            tmp.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                                            // In micros, so a price of 1.99 appears as 1990000.
                                            tmp.put("price_amount_micros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                            tmp.put("price_currency_code", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                                        }
                                        jsArr.put(tmp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mServiceListener.onGotSkuDetail(true, jsArr.toString());
                            }));
        }

        /**
         * Keys are the order ids stored by queryPurchases and onPurchasesUpdated.
         */
        public static synchronized String getPurchaseJson(String productId) {
            if (purchases.containsKey(productId)) {
                return Objects.requireNonNull(purchases.get(productId)).getOriginalJson();
            } else {
                return "";
            }
        }

        /**
         * af_revenue is the price in currency units, so 990000 becomes 0.99. A product without a
         * one-time offer (a subscription) sends af_purchase without the price fields and no
         * transaction, as querySkuDetails leaves them out. The transaction is always sent with
         * quantity 1 and the undivided value.
         */
        static void trackPurchaseEvent(Purchase purchase, ProductDetails skuDetails) {
            Bundle facebookParametersBundle = new Bundle();
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                facebookParametersBundle.putDouble("af_revenue", oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1e6);
                facebookParametersBundle.putString("af_currency", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
            }
            facebookParametersBundle.putString("af_content_id", skuDetails.getProductId());
            facebookParametersBundle.putString("af_content_type", skuDetails.getProductType());
            facebookParametersBundle.putString("af_content", skuDetails.getTitle());
            EventManager.sendEvent("af_purchase", facebookParametersBundle);

            if (oneTimePurchaseOfferDetails == null) {
                return;
            }
            EventManager.transaction(skuDetails.getProductId(),
                    oneTimePurchaseOfferDetails.getPriceCurrencyCode(),
                    1,
                    oneTimePurchaseOfferDetails.getPriceAmountMicros(),
                    purchase.getOriginalJson(),
                    purchase.getSignature());
        }

        /**
         * Called by the billing client for each purchase update. On success, each purchase is
         * stored under its order id and logged as IAP_Pay_Success without being acknowledged, so
         * confirmPurchase must later be called with that id. Any other code reports one failed
         * purchase result with an empty id. onPendingOrder fires in both cases, with an empty list
         * on failure.
         */
        public static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Takes the same monitor as the synchronized methods, because this runs as a billing
            // client callback.
            synchronized (BillingHelper.class) {
                ArrayList<String> productIds = new ArrayList<>();
                if (billingResult.getResponseCode() == 0) {
                    for (Purchase purchase : purchases) {
                        productIds.add(purchase.getOrderId());
                        BillingHelper.purchases.put(purchase.getOrderId(), purchase);
                        /* send purchase success event */
                        EventManager.sendEvent("IAP_Pay_Success",
                                Utils.jsonStr2Bundle(purchase.getOriginalJson()));
                    }
                } else {
                    mServiceListener.onPurchaseResult("", false);
                }
                /* update pending orders */
                mServiceListener.onPendingOrder(productIds);
            }
        }

        /**
         * Needs details cached by loadSkuDetail, and an unknown id fails at once. A zero launch
         * code means only that the flow opened; the purchase itself arrives at onPurchasesUpdated.
         */
        public static synchronized void launchPurchaseFlow(String productId, Activity activity) {
            ProductDetails skuDetails =
                    BillingHelper.skuDetails.get(productId);

            if (skuDetails == null) {
                mServiceListener.onPurchaseResult(productId, false);
                return;
            }

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetails)
                            .build());

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            if (billingClient.launchBillingFlow(activity, flowParams).getResponseCode() != 0) {
                /* purchase error */
                mServiceListener.onPurchaseResult(productId, false);
            }
        }
    }
}
