/*
 * For each stats upload, builds the log endpoint URL and the common request fields from the config
 * held by the owning AdInitializer's InitController. buildUrl returns null until a config with
 * complete log info has arrived. After that, a non-null post body adds a sign query parameter
 * derived from the body and the log secret. getParams adds a fresh six-character nonce, the
 * current time in milliseconds and the stored uid to every request.
 */
package com.fenreria.sdk.cache;

import android.text.TextUtils;

import com.fenreria.sdk.AdConfig;
import com.fenreria.sdk.AppUtils;
import com.fenreria.sdk.StatsReporter;
import com.fenreria.sdk.RandomStrings;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives StatsReporter the log endpoint URL and the common request fields, all taken from the
 * current config.
 */
class SignedUrlProvider implements StatsReporter.StatsParams {

    /**
     * Gives access to the controller's current config and to the application context for the uid.
     */
    final AdInitializer owner;

    @Override
    public String buildUrl(String postData) {
        AdConfig config = this.owner.manager.getConfig();
        MessageDigest digest = null;
        if (config != null && config.getLogInfo() != null) {
            String protocol = config.getLogInfo().getScheme();
            String host = config.getLogInfo().getHost();
            String file = config.getLogInfo().getPath();
            String key = config.getLogInfo().getSecret();
            // All four parts must be non-empty; if any is missing the method returns null rather
            // than a partial URL.
            if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(file) && !TextUtils.isEmpty(key)) {
                String signedUrl = null;
                try {
                    // A malformed URL, or any exception from overrideHost, leaves signedUrl null,
                    // and the method then returns null.
                    signedUrl = AppUtils.overrideHost(new URL(protocol, host, file));
                } catch (Exception e) {
                    // an invalid URL leaves signedUrl unset
                }
                if (signedUrl == null) {
                    return null;
                }
                // Without post data the URL is returned with no sign parameter.
                if (postData != null) {
                    // sign = hex MD5 of the post data followed by the sign key
                    String signSource = postData + key;
                    try {
                        digest = MessageDigest.getInstance("MD5");
                        try {
                            digest.update(signSource.getBytes("UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    byte[] hash = digest.digest();
                    StringBuffer hexString = new StringBuffer();
                    for (int i = 0; i < hash.length; i++) {
                        // Each byte becomes two lowercase hex digits, high nibble first: a byte of
                        // 0x3F gives "3f", so the 16-byte MD5 yields 32 characters.
                        hexString.append(Character.forDigit((hash[i] & 240) >> 4, 16));
                        hexString.append(Character.forDigit(hash[i] & 15, 16));
                    }
                    signedUrl = signedUrl + "?sign=" + hexString.toString();
                }
                return signedUrl;
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> data = new HashMap<>();
        AdConfig config = this.owner.manager.getConfig();
        // Without a config, only the nonce, time and uid are sent.
        if (config != null) {
            if (config.getLogInfo() != null) {
                data.put("key", config.getLogInfo().getKey());
            }

            data.put("publisherName", config.getPublisherName());
        }

        data.put("noce", RandomStrings.randomString(6));
        data.put("requestMs", System.currentTimeMillis());
        data.put("uid", UidStore.getUid(owner.application));
        return data;
    }

    @Override
    public String getProcessName() {
        return AdSdk.SdkHolder.instance.getProcessName();
    }

    SignedUrlProvider(AdInitializer owner) {
        this.owner = owner;
    }
}
