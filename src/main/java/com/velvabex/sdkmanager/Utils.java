package com.velvabex.sdkmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * Small helpers shared by the SDK. The dialog helpers need SDKManager.gameActivity, so they work
 * only after init.
 */
public class Utils {

    public interface ModalCallback {
        /**
         * true for the confirm button, false for the cancel button.
         */
        void onResult(boolean confirmed);
    }

    /**
     * The versionName of the installed package, or "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is left alone.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    /**
     * Shows a short tip over the game on the UI thread.
     */
    public static void showToast(String text) {
        SDKManager.runOnUIThread(new ToastRunnable(text));
    }

    /**
     * Shows a non-cancelable modal on the UI thread. An empty cancelText gives a single confirm
     * button.
     */
    public static void showModal(String title, String content, String confirmText, String cancelText, ModalCallback callback) {
        SDKManager.runOnUIThread(new ModalDialogTask(title, content, cancelText, callback, confirmText));
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Copies each top-level value of a JSON object into a Bundle as a string. Malformed JSON gives
     * an empty Bundle.
     */
    public static Bundle jsonStr2Bundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, object.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }
}
