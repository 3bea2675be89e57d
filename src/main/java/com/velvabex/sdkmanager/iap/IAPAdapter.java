/*
 * Abstract contract for an in-app purchase backend: after init, callers request product details or
 * a purchase by product id and ProductType, and results arrive through an IAPListener.
 * Transactions are identified by string ids, which finishTransaction and getTransactionInfo take,
 * while restore and unfinished-transaction checks report through the same listener.
 */
package com.velvabex.sdkmanager.iap;

import android.app.Activity;

import java.util.List;

public abstract class IAPAdapter {

    public enum ProductType
    {
        Consumable, NonConsumable, Subscription;
    }
    public static class ProductInfo
    {
        /**
         * Every field starts as an empty string rather than null; price is held as text, not a
         * number.
         */
        public String productId = "";
        public String name = "";
        public String description = "";
        public String currency = "";
        public String price = "";
    }

    public static class TransactionInfo
    {
        public String productId = "";
    }
    public static class IAPListener
    {
        /**
         * Each callback has an empty default body, so a listener overrides only the events it
         * handles.
         */
        public void onGotProductInfo(List<ProductInfo> productInfos, boolean success) {};
        public void onPendingTransaction(List<String> transactionIds) {};
        public void onTransactionFinished(String productId, String transactionId, boolean success) {};
        public void onRestoreNonConsumableTransaction(List<String> productIds, boolean success) {};
    }
    public abstract void init(Activity activity);
    public abstract void requestProductInfo(List<String> productIds, ProductType productType);
    public abstract void requestPayProduct(String productId, ProductType productType);

    public abstract void restoreNonConsumableTransaction();

    public abstract void checkUnfinishedTransaction();

    public abstract void finishTransaction(String transactionId);

    public abstract TransactionInfo getTransactionInfo(String transactionId);

    /**
     * Does nothing in the base class; IAPManager calls it to hand its stored listener to the
     * adapter.
     */
    public void setIAPListener(IAPListener listener) {}
}
