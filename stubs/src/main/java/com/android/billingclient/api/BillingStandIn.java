// Stand-in for the Play Store's billing service behind BillingClient (Play Billing): it knows
// every product it is asked about, keeps what the user owns, and answers "user canceled" to a
// purchase flow unless a test (or the example) has called payNextFlow() first.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStandIn {
    private static final Map<String, long[]> prices = new HashMap<>();
    private static final Map<String, String> currencies = new HashMap<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static boolean payNext;
    private static int orders;

    private BillingStandIn() {
    }

    /** Price of an in-app product; one never priced costs 0 USD. */
    public static synchronized void setPrice(String productId, long micros, String currency) {
        prices.put(productId, new long[]{micros});
        currencies.put(productId, currency);
    }

    /** The next purchase flow ends paid (once). */
    public static synchronized void payNextFlow() {
        payNext = true;
    }

    /** Gives the user a purchase made elsewhere (e.g. on another device). */
    public static synchronized Purchase ownPurchase(String productId, String productType, boolean acknowledged) {
        return toPurchase(addOwned(productId, productType, acknowledged));
    }

    public static synchronized void reset() {
        prices.clear();
        currencies.clear();
        owned.clear();
        payNext = false;
    }

    static synchronized ProductDetails details(String productId, String productType) {
        ProductDetails.OneTimePurchaseOfferDetails offer = null;
        if ("inapp".equals(productType)) {
            long micros = prices.containsKey(productId) ? prices.get(productId)[0] : 0L;
            String currency = currencies.containsKey(productId) ? currencies.get(productId) : "USD";
            offer = new ProductDetails.OneTimePurchaseOfferDetails(micros, currency);
        }
        return new ProductDetails(productId, productType, offer);
    }

    static synchronized boolean takePayment() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    static synchronized JSONObject findOwned(String productId, String token) {
        for (JSONObject purchase : owned) {
            if (purchase.optString("purchaseToken").equals(token)
                    || purchase.optJSONArray("productIds").optString(0).equals(productId)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized List<Purchase> ownedOfType(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (JSONObject purchase : owned) {
            if (purchase.optString("type").equals(productType)) {
                result.add(toPurchase(purchase));
            }
        }
        return result;
    }

    static synchronized boolean acknowledge(String token) {
        JSONObject purchase = findOwned(null, token);
        if (purchase == null) {
            return false;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    static synchronized boolean consume(String token) {
        JSONObject purchase = findOwned(null, token);
        return purchase != null && owned.remove(purchase);
    }

    static synchronized JSONObject addOwned(String productId, String productType, boolean acknowledged) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA.STANDIN-" + (++orders));
            purchase.put("productIds", new JSONArray().put(productId));
            purchase.put("type", productType);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("acknowledged", acknowledged);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        return purchase;
    }

    static Purchase toPurchase(JSONObject purchase) {
        String json = purchase.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
