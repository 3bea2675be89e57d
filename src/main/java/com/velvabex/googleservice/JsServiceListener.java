/*
 * Forwards each ServiceListener callback to the JavaScript side by building an AppProxy call
 * string and running it through JavaScriptProxy.runJSCode. Booleans are written as bare true or
 * false, text and JSON go inside single quotes, and file contents are not passed inline but
 * written to a temp file whose path is handed over. onRemoteConfigSynced wraps its call in
 * try/catch so an exception thrown by the JS call is swallowed.
 */
package com.velvabex.googleservice;

import com.google.gson.Gson;
import com.velvabex.sdkmanager.JavaScriptProxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class JsServiceListener implements ServiceListener {
    @Override
    public void onSaveFile(boolean success) {
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onSaveFile(%s)", success ? "true" : "false"));
    }

    @Override
    public void onRemoteConfigSynced(boolean updated) {
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "try{AppProxy.onRemoteConfigSynced(%s)}catch{}", updated ? "true" : "false"));
    }

    @Override
    public void onSignInFailed(String reason) {
        // escape the message so it stays inside the single-quoted JS string
        String escapedReason = reason == null ? null
                : reason.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // A null reason is formatted by String.format as the text null inside the quotes.
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onSignInFailed('%s')", escapedReason));
    }

    @Override
    public void onPendingOrder(List<String> skus) {
        Gson gson = new Gson();
        // A list such as a and b serializes to ["a","b"], which is then placed between single
        // quotes as one string argument.
        String json = gson.toJson(skus);
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onPendingOrder('%s')", json));
    }

    @Override
    public void onPurchaseResult(String sku, boolean success) {
        // A boolean formatted with %s becomes true or false, so the second JS argument is a bare
        // boolean.
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onPurchaseResult('%s',%s)", sku, success));
    }

    @Override
    public void onSignIn() {
        JavaScriptProxy.runJSCode("AppProxy.onSignIn()");
    }

    @Override
    public void onLoadSaveFile(boolean success, String content) {
        // Stays empty when success is false or the write throws, so JS then receives an empty path
        // string.
        String localPath = "";
        if (success) {
            try {
                File tmp = File.createTempFile("save-tmp-", ".txt");
                FileWriter fileWriter = new FileWriter(tmp);
                fileWriter.write(content);
                fileWriter.close();
                // deleteOnExit removes the file only when the JVM exits, so the path stays
                // readable for the JS handler meanwhile.
                tmp.deleteOnExit();
                localPath = tmp.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onLoadSavefile(%s,'%s')", (success ? "true" : "false"), localPath));
    }

    @Override
    public void onGotSkuDetail(boolean success, String content) {
        String localPath = "";
        if (success) {
            try {
                File tmp = File.createTempFile("iap-details-tmp-", ".txt");
                FileWriter fileWriter = new FileWriter(tmp);
                fileWriter.write(content);
                fileWriter.close();
                tmp.deleteOnExit();
                localPath = tmp.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onGotSkuDetail(%s,'%s')", (success ? "true" : "false"), localPath));
    }

    @Override
    public void onSignOut() {
        JavaScriptProxy.runJSCode("AppProxy.onSignOut()");
    }

    @Override
    public void onRestorePurchases(List<String> skus) {
        Gson gson = new Gson();
        String json = gson.toJson(skus);
        // Restored SKUs go to the JS function onRestoreNonConsumablePurchase, not to a same-named
        // onRestorePurchases.
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "AppProxy.onRestoreNonConsumablePurchase('%s')", json));
    }
}
