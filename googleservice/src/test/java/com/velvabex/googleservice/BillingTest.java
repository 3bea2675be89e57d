/*
 * Drives GSSDK's billing calls as the game's JavaScript does and checks the JavaScript callbacks,
 * the stored order data and the revenue reports that reach Firebase and Tenjin. BillingStandIn
 * decides whether the next purchase flow is paid, what a product costs and which purchases are
 * already owned. The @Before method loads one in-app product, "gems", and one subscription, "vip".
 * Order ids are not fixed, so paidOrder reads the id back from the pending-order callback and
 * later steps confirm or look up that id.
 */
package com.velvabex.googleservice;

import android.os.Bundle;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game's JavaScript buying through GSSDK; the stand-in store answers unpaid unless told. */
public class BillingTest extends GameTest {
    @Before
    public void startedWithProducts() {
        start();
        // The price must be set before loadSkuDetail so the loaded details carry it: 1990000
        // micros is 1.99 EUR.
        BillingStandIn.setPrice("gems", 1990000, "EUR");
        GSSDK.loadSkuDetail("[\"gems\"]", "[\"vip\"]");
        idle();
    }

    private List<String> events() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEventNames();
    }

    private Bundle lastPurchaseEvent() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEventParams(events().lastIndexOf("af_purchase"));
    }

    /**
     * Only a flow marked by payNextFlow is paid, so this helper gives the paid path and returns
     * the new order id.
     */
    private String paidOrder(String productId) throws Exception {
        BillingStandIn.payNextFlow();
        GSSDK.purchaseSku(productId);
        idle();
        List<String> sent = takeJs();
        // The regex keeps the text between "('" and "')", a JSON array whose first element is the
        // order id; the next assert rebuilds the full call from that id.
        String orderId = new JSONArray(sent.get(0).replaceAll(".*\\('(.*)'\\)", "$1")).getString(0);
        assertEquals("AppProxy.onPendingOrder('[\"" + orderId + "\"]')", sent.get(0));
        return orderId;
    }

    @Test
    public void loadSkuDetailHandsJsAFileWithTheProducts() throws Exception {
        // The last JavaScript call from the @Before load is the product-detail callback, whose
        // second argument is a file path.
        String call = js.get(js.size() - 1);
        assertTrue(call, call.startsWith("AppProxy.onGotSkuDetail(true,'"));
        // Cutting the prefix and the trailing "')" (two characters) leaves only the path.
        String file = call.substring("AppProxy.onGotSkuDetail(true,'".length(), call.length() - 2);
        JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
        assertEquals(2, products.length());
        for (int k = 0; k < 2; k++) {
            JSONObject product = products.getJSONObject(k);
            if (product.getString("productId").equals("gems")) {
                // The key "inapp" holds the product type, "inapp" for gems and "subs" for vip.
                assertEquals("inapp", product.getString("inapp"));
                assertEquals(1990000, product.getLong("price_amount_micros"));
                assertEquals("EUR", product.getString("price_currency_code"));
            } else {
                assertEquals("subs", product.getString("inapp"));
                // vip never got a price in BillingStandIn, so its entry has no "price" field.
                assertTrue(!product.has("price"));
            }
        }
    }

    @Test
    public void anUnpaidPurchaseFailsAndAPaidOneIsConsumedOnConfirm() throws Exception {
        takeJs();
        GSSDK.purchaseSku("gems");
        idle();
        // Without payNextFlow the flow is unpaid: the result names no product and the
        // pending-order list is empty.
        assertEquals(Arrays.asList("AppProxy.onPurchaseResult('',false)", "AppProxy.onPendingOrder('[]')"), takeJs());

        String orderId = paidOrder("gems");
        assertTrue(events().contains("IAP_Pay_Success"));
        // getOrderInfo returns purchase JSON that Purchase can parse back to the bought product.
        assertEquals("gems", new Purchase(GSSDK.getOrderInfo(orderId), "").getProducts().get(0));

        GSSDK.confirmPurchase(orderId);
        idle();
        assertEquals(Arrays.asList("AppProxy.onPurchaseResult('gems',true)"), takeJs());
        // Revenue is the price in micros over a million: 1990000 / 1000000 = 1.99.
        assertEquals(1.99, lastPurchaseEvent().getDouble("af_revenue"), 1e-9);
        assertTrue(TenjinSDK.getInstance(activity, "").getSent().contains("transaction gems EUR 1 1.99"));
    }

    @Test
    public void aConfirmedSubscriptionIsReportedWithoutAPrice() throws Exception {
        takeJs();
        GSSDK.confirmPurchase(paidOrder("vip"));
        idle();
        assertEquals(Arrays.asList("AppProxy.onPurchaseResult('vip',true)"), takeJs());
        assertEquals("vip", lastPurchaseEvent().getString("af_content_id"));
        // A subscription carries no price, so the purchase event has the product id but no
        // revenue.
        assertTrue(!lastPurchaseEvent().containsKey("af_revenue"));
    }

    @Test
    public void checkPurchaseListsUnconfirmedOrdersAndRecoverListsAcknowledgedProducts() {
        // An unacknowledged purchase counts as a pending order; an acknowledged one counts only as
        // a restorable product.
        Purchase open = BillingStandIn.ownPurchase("gems", "inapp", false);
        BillingStandIn.ownPurchase("noads", "inapp", true);
        takeJs();
        GSSDK.checkPurchase();
        idle();
        assertEquals(Arrays.asList("AppProxy.onPendingOrder('[\"" + open.getOrderId() + "\"]')"), takeJs());
        GSSDK.recoverAcknowledgedPurchase();
        idle();
        assertEquals(Arrays.asList("AppProxy.onRestoreNonConsumablePurchase('[\"noads\"]')"), takeJs());
    }

    @Test
    public void unknownProductsAndOrdersFail() {
        takeJs();
        GSSDK.purchaseSku("unknown");
        GSSDK.confirmPurchase("GPA.none");
        idle();
        // An unknown product fails under its own id, while an unknown order fails with an empty
        // product id.
        assertEquals(Arrays.asList("AppProxy.onPurchaseResult('unknown',false)", "AppProxy.onPurchaseResult('',false)"), takeJs());
        assertEquals("", GSSDK.getOrderInfo("GPA.none"));
    }
}
