// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing): talks to the
// stand-in store BillingStandIn and, like the real client, answers on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!connected) {
            main.post(() -> responseListener.onProductDetailsResponse(result(SERVICE_DISCONNECTED, "Not connected"), Collections.emptyList()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(BillingStandIn.details(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!connected) {
            main.post(() -> responseListener.onQueryPurchasesResponse(result(SERVICE_DISCONNECTED, "Not connected"), Collections.emptyList()));
            return;
        }
        List<Purchase> purchases = BillingStandIn.ownedOfType(params.productType);
        main.post(() -> responseListener.onQueryPurchasesResponse(result(OK, ""), purchases));
    }

    /** Starts the flow for the one product in params; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(SERVICE_DISCONNECTED, "Not connected");
        }
        if (params.products.size() != 1 || params.products.get(0).productDetails == null) {
            return result(DEVELOPER_ERROR, "One product per flow");
        }
        ProductDetails product = params.products.get(0).productDetails;
        if (BillingStandIn.findOwned(product.getProductId(), null) != null) {
            main.post(() -> listener.onPurchasesUpdated(result(ITEM_ALREADY_OWNED, "Item already owned"), null));
        } else if (BillingStandIn.takePayment()) {
            JSONObject purchase = BillingStandIn.addOwned(product.getProductId(), product.getProductType(), false);
            List<Purchase> purchases = Collections.singletonList(BillingStandIn.toPurchase(purchase));
            main.post(() -> listener.onPurchasesUpdated(result(OK, ""), purchases));
        } else {
            main.post(() -> listener.onPurchasesUpdated(result(USER_CANCELED, "User canceled"), null));
        }
        return result(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean done = connected && BillingStandIn.acknowledge(params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(done ? OK : ITEM_NOT_OWNED, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean done = connected && BillingStandIn.consume(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(result(done ? OK : ITEM_NOT_OWNED, ""), params.purchaseToken));
    }
}
