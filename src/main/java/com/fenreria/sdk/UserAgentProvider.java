/*
 * Supplies the WebView user agent string, cached in a static field and in the file
 * "fenreria.useragent" in the app's files directory. While the field is empty, a call fills it
 * from that file. The first call also starts a background thread that fetches the live value from
 * WebSettings, stores it in the field and rewrites the file. A call made before both the file and
 * the thread have produced a value returns null.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.File;
import java.io.IOException;

class UserAgentProvider {

    static private volatile String userAgent;

    static private boolean loading;

    public static synchronized String getUserAgent(Context context) {
        String cacheUA = null;
        long start = System.currentTimeMillis();
        if (TextUtils.isEmpty(userAgent)) {
            File file = new File(context.getFilesDir(), "fenreria.useragent");
            if (file.exists()) {
                try {
                    cacheUA = SdkUtils.readFileWithCharsetName(file, "utf-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            userAgent = cacheUA;
        }
        // loading is never reset, so the refresh thread runs at most once per process.
        if (!loading) {
            loading = true;
            new Thread() {
                @Override
                public void run() {
                    String savedUserAgent = null;
                    try {
                        savedUserAgent = WebSettings.getDefaultUserAgent(context);
                    } catch (Exception e) {
                        // If WebSettings throws, the JVM's http.agent property is used instead.
                        savedUserAgent = System.getProperty("http.agent");
                    }
                    userAgent = savedUserAgent;

                    final File file = new File(context.getFilesDir(), "fenreria.useragent");


                    String data = userAgent;
                    if (!file.exists()) {
                        try {
                            // When createNewFile returns false the write is skipped, though the
                            // field already holds the new value.
                            if (!file.createNewFile()) {
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        SdkUtils.writeStringToFile(file, data, CharsetUtils.forName("utf-8"), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        long end = System.currentTimeMillis();
        return userAgent;
    }

}
