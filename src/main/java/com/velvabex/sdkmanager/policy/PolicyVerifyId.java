/*
 * Runs the real-name and age check against the server and applies the play-time rule that follows.
 * checkPlayerID asks for the user's auth state; on code 0 it stores age, server-time offset and
 * canPlay and calls startAgeGate, otherwise it opens an external policy adapter or the real-name
 * dialog. submitRealName validates form input and verifyRealName posts it, mapping server codes to
 * callback results. startAgeGate either starts the repeating minor play-time check or schedules
 * the ad-tracking init report. MinorPlayTimeTask reads canPlay and serverTimeOffset from here.
 */
package com.velvabex.sdkmanager.policy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.R;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;
import com.velvabex.sdkmanager.adtracking.AdTracking;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyVerifyId
{

    /**
     * The server's latest canPlay answer; MinorPlayTimeTask reads it on every tick.
     */
    static boolean canPlay;

    interface RealNameAuthCallback {
        void onResult(int result);
    }
    /**
     * Policy adapters keyed by name and filled by setAdapter; checkPlayerID looks up one key here.
     */
    private static final Map<String, PolicyAdapter> adapters = new HashMap<>();
    /**
     * Age from the last successful server response; startAgeGate compares it with 18.
     */
    private static int playerAge;
    public static final String TapTap = "TapTap";
    static void startAgeGate() {
        // Under 18, a timer checks at once and then every 10,000 ms; at 18 or over, ad-tracking
        // init is reported after a stored delay.
        if (playerAge < 18) {
            Timer timer = new Timer();
            timer.schedule(new MinorPlayTimeTask(timer), 0, 10000);
        } else {
            // Delay in seconds, 10 by default; for example, 10 becomes 10 * 1000L = 10,000 ms for
            // postDelayed.
            int delay = SDKManager.getMMKV().getInt("ADTRACKING_DELAY_TIME", 10);
            KLog.d("Proxy", "上报激活 延迟"+delay+"秒");
            // The main-looper handler makes the report run on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> AdTracking.reportInit(), delay * 1000L);
        }
    }

    /**
     * Server time minus device time in ms when a response arrived; for example, server 1,000,500
     * and device 1,000,000 give 500, which is added back to the device clock when the hour is
     * checked.
     */
    static long serverTimeOffset = 0;
    public static void checkPlayerID(final Activity activity, final String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.httpPostWithAppid("https://api.sdkhost.example/default/user/getUserAuth", object, new HttpUtils.HttpListener() {

            @Override
            public void onFail(JSONObject object) {
                // A failed request shows a retry dialog for the same user id.
                activity.runOnUiThread(new ConnectFailDialog(activity, userId));
            }

            @Override
            public void onSuccess(JSONObject object) {
                KLog.d("PolicyVerifyId", object.toString());
                try {
                    // Code 0 carries age, timestamp and canPlay in data and goes straight to the
                    // age gate.
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        playerAge = data.getInt("age");
                        serverTimeOffset = data.getLong("timestamp") - System.currentTimeMillis();
                        canPlay = data.getBoolean("canPlay");
                        startAgeGate();
                    } else {
                        JSONObject data = object.getJSONObject("data");
                        // For any other code, if data's flag allows it and setAdapter stored an
                        // adapter under that key, the adapter handles the request; otherwise the
                        // real-name dialog is posted.
                        if (data.getBoolean("canTapTap") && adapters.containsKey(TapTap)) {
                            PolicyAdapter adapter = adapters.get(TapTap);
                            Objects.requireNonNull(adapter);
                            adapter.showOrRequest(activity, TapTapPolicyListener.INSTANCE);
                        } else {
                            SDKManager.runOnUIThread(new ShowRealNameDialog(activity));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new VerifyErrorDialog(activity, userId));
                }
            }
        });
    }

    // Validates the real-name form input before sending it to the server
    static void submitRealName(EditText nameInput, EditText idCardInput, Dialog dialog, TextView tipView, View view) {
        String realName = nameInput.getText().toString();
        String idcard = idCardInput.getText().toString();
        // Checks the name first, then the id number, which must be exactly 18 characters (17 shows
        // the format error); any failure shows a tip and sends nothing.
        if (realName.length() > 0) {
            if (idcard.length() == 18) {
                // Age is sent as -1 from this form path.
                verifyRealName(realName, idcard, -1, new RealNameAuthResult(dialog, tipView));
            } else {
                tipView.setText("提示：身份证格式错误");
                tipView.setVisibility(View.VISIBLE);
            }
        } else {
            tipView.setText("提示：请输入真实姓名");
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts user id, name, id number and age. The callback receives 0 on success, -2 for server
     * code 1, -3 for code 11, and -1 for a network or parse failure or any other code.
     */
    static void verifyRealName(final String realName, final String idcard, final int age, @NonNull final RealNameAuthCallback callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", SDKManager.getMMKV().getString("USER_ID", ""));
            object.put("name", realName);
            object.put("idcard", idcard);
            object.put("age", age);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.httpPostWithAppid("https://api.sdkhost.example/default/user/auth", object, new HttpUtils.HttpListener() {

            @Override
            public void onFail(JSONObject object) {
                callback.onResult(-1);
            }

            @Override
            public void onSuccess(JSONObject object) {
                KLog.d("PlayerCheck", object.toString());
                try {
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");

                        playerAge = data.getInt("age");
                        serverTimeOffset = data.getLong("timestamp") - System.currentTimeMillis();
                        canPlay = data.getBoolean("canPlay");

                        // The callback runs before the follow-up UI: minors get an agreement
                        // modal, while adults get a toast and startAgeGate at once.
                        callback.onResult(0);
                        if (playerAge < 18) {
                            Utils.showModal("防止沉迷限制提示", SDKManager.getGameActivity().getString(R.string.young_agreement), "我同意防沉迷限制进入游戏", "", MinorAgreementModalListener.INSTANCE);
                        } else {
                            Utils.showToast("认证成功！");
                            startAgeGate();
                        }
                    } else {
                        if (object.getInt("code") == 1) {
                            callback.onResult(-2);
                        }else if (object.getInt("code") == 11) {
                            callback.onResult(-3);
                        }else {
                            callback.onResult(-1);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-1);
                }
            }
        });
    }
    /**
     * A later call with the same name replaces the earlier adapter.
     */
    public static void setAdapter(String name, PolicyAdapter adapter) { adapters.put(name, adapter); }
}
