/*
 * Entry point for the consent flow: showPolicy either shows the in-app PolicyDialog or loads an
 * external policy adapter by class name and routes its answer through PolicyResultListener. The
 * two URLs, read by the link spans, can be replaced through setters. verifyId starts the real-name
 * check for the stored user id.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;

public class PolicyManager {

    /**
     * Package-visible so the link spans read the current value at tap time, which includes any
     * setter change.
     */
    static String privacyPolicyUrl = "https://static.sdkhost.example/EXTRAFILE/privacy.html";
    static String userAgreementUrl = "https://static.sdkhost.example/EXTRAFILE/yhxy.html";

    public interface Callback
    {
        void onResult(boolean result);
    }

    public static void showPolicy(boolean inAppPolicy, final Activity activity, final Callback callback){

        if(inAppPolicy) {
            // If either URL is empty there is nothing to show, so consent is granted at once with
            // true.
            if(userAgreementUrl.length() > 0 && privacyPolicyUrl.length() > 0) {
                activity.runOnUiThread(new PolicyDialog(activity, callback));
            } else {
                callback.onResult(true);
            }
        } else {
            try {
                // The loaded class needs a public no-argument constructor.
                PolicyAdapter adapter = (PolicyAdapter) Class.forName("com.velvabex.googleservice.ConsentPolicyAdapter").newInstance();
                adapter.showOrRequest(activity, new PolicyResultListener(callback, activity, inAppPolicy));
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                // A build without the external adapter asks in the app, so the callback still gets
                // an answer.
                KLog.i("PolicyManager", e.toString());
                activity.runOnUiThread(new PolicyDialog(activity, callback));
            }
        }
    }

    public static void setPrivacyPolicyUrl(String url) {
        privacyPolicyUrl = url;
    }
    public static void setUserAgreementUrl(String url) {
        userAgreementUrl = url;
    }

    public static void verifyId() {
        // Uses the user id stored under USER_ID, or an empty string when none is stored.
        PolicyVerifyId.checkPlayerID(SDKManager.getGameActivity(), SDKManager.getMMKV().getString("USER_ID", ""));
    }
}
