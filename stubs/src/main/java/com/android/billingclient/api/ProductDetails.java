// Stand-in for Play Billing's ProductDetails (com.android.billingclient:billing): what the stand-in
// store (BillingStandIn) tells about one product.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.productType = productType;
        this.offer = offer;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Gives the id, not the library's listed title.
     */
    public String getTitle() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    /**
     * Always empty, unlike the library's description.
     */
    public String getDescription() {
        return "";
    }

    /** Null for subscriptions, as in the real library. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceMicros;
        private final String currency;

        OneTimePurchaseOfferDetails(long priceMicros, String currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        /**
         * Code and two decimals, not the library's localized price text.
         */
        public String getFormattedPrice() {
            return String.format(java.util.Locale.US, "%s %.2f", currency, priceMicros / 1e6);
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
