/*
 * A minimal game Activity that hands the SDK its setup and every lifecycle event. onCreate routes
 * the SDK's JavaScript to standard output, sets the ad configuration and SDK options, and only
 * then calls SDKManager.onActivityCreated. Pause, resume, activity results and back presses are
 * forwarded after the framework's own handling, except back, where the SDK decides first.
 */
package com.velvabex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvabex.sdkmanager.JavaScriptProxy;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.ad.AdModels;

/**
 * A game's Activity, doing only what a game does with the SDK: its own setup calls, then
 * SDKManager's lifecycle calls. JavaScript the SDK sends is printed as "JS> ...".
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so JavaScript produced by any later SDK call is already printed.
        JavaScriptProxy.setJSCodeRunner(code -> System.out.println("JS> " + code));
        AdModels.AdConfig config = new AdModels.AdConfig();
        config.rewardVideoAdId = "example-reward-unit";
        config.interstitialAdId = "example-interstitial-unit";
        config.bannerAdId = "example-banner-unit";
        config.nativeAdId = "example-native-unit";
        config.offerWallAdId = "example-offerwall-key";
        // The ad configuration, age prompt, logging and agreement callback are all set before
        // onActivityCreated receives the Activity.
        AdManager.setConfig(config);
        SDKManager.needAskAge(true);
        SDKManager.enableLog(true);
        SDKManager.afterUserAgreement(() -> System.out.println("game: user agreement accepted"));
        SDKManager.onActivityCreated(this);
        SDKManager.setVelvabexAppid("example-game");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.onActivityResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The platform's default back handling runs only when the SDK returns false.
        if (!SDKManager.onBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
