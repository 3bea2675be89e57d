/*
 * Relays IAP adapter results to the JavaScript layer by building AppProxy calls and passing them
 * to JavaScriptProxy.runJSCode, so they are queued or run under that method's rules. Product info
 * is written as Gson JSON to a temp file, and only the file's path is sent, together with the
 * result flag. A single transaction id is sent as a quoted string. Id lists are sent as Gson JSON,
 * wrapped into one string literal.
 */
package com.velvabex.sdkmanager;

import com.google.gson.Gson;

import com.velvabex.sdkmanager.iap.IAPAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * IAP 接口类
 */

class JavaScriptIAPListener extends IAPAdapter.IAPListener {


    @Override
    public void onGotProductInfo(List<IAPAdapter.ProductInfo> productInfoList, boolean result) {
        // JS receives this empty path when result is false or when writing the file throws,
        // alongside the result flag.
        String tempFilePath = "";
        if (result) {
            try {
                File cacheFile = File.createTempFile("iap-details-tmp-", ".txt", null);
                FileWriter fileWriter = new FileWriter(cacheFile);

                // 序列化为 JSON
                Gson gson = new Gson();
                String productListString = gson.toJson(productInfoList);

                fileWriter.write(productListString);
                fileWriter.close();

                // 删除临时文件
                cacheFile.deleteOnExit();

                // deleteOnExit removes the file only when the VM exits normally, so the path sent
                // below stays readable after this method returns.
                tempFilePath = cacheFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // For a successful query this yields e.g.
        // AppProxy.onGotSkuDetail(true,"/cache/iap-details-tmp-123.txt"). JSONObject.quote escapes
        // the path into a JS string literal.
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onGotSkuDetail(%s,%s)", result ? "true" : "false", JSONObject.quote(tempFilePath)));
    }

    @Override
    public void onTransactionFinished(String productId, String transactionId, boolean result) {
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA,
                "AppProxy.onPurchaseResult(%s,%s)", JSONObject.quote(transactionId), result ? "true" : "false"));
    }

    @Override
    public void onPendingTransaction(List<String> transactionIds) {
        Gson gson = new Gson();
        // The gson.toJson output is passed through JSONObject.quote, so JS receives it as one string
        // literal. The restore callback below does the same and does not pass the result flag.
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA,
                "AppProxy.onPendingOrder(%s)", JSONObject.quote(gson.toJson(transactionIds))));
    }

    @Override
    public void onRestoreNonConsumableTransaction(List<String> transactionIds, boolean result) {
        Gson gson = new Gson();
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA,
                "AppProxy.onRestoreNonConsumablePurchase(%s)", JSONObject.quote(gson.toJson(transactionIds))));
    }

}
