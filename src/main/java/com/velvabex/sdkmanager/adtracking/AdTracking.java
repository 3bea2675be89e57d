/*
 * Loads optional tracking integrations at runtime by reflection, saves the channel string, and
 * passes registration, purchase and key-action reports to one adapter held in a static field.
 * initSDK has to run first: until it loads the adapter, readChannel returns an empty string and
 * the report methods do nothing. reportToServer works without the adapter. It builds a GET request
 * from the stored open id, user id and event type, then turns the JSON reply into an integer for a
 * ReportListener.
 */
package com.velvabex.sdkmanager.adtracking;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTracking {

    /**
     * Set by initSDK only when the adapter class loads and instantiates; otherwise it stays null,
     * and each forwarding method below checks for that.
     */
    static private AdTrackingAdapter adapter = null;

    public interface InitCallback {
        void onSuccess();
    }
    public interface ReportListener {
        /**
         * @param eventConfigId
         *  -1 代表上报失败
         *  -2 代表上报异常
         *  否则为服务器返回的 data 值
         */
        void onSuccess(int eventConfigId);
    }


    /**
     * Each of the three integrations is tried in its own try block, so a missing class is only
     * logged and the next integration is still attempted.
     */
    public static void initSDK(Application application,  InitCallback callback)
    {
        try{
            Class cls = Class.forName("com.velvabex.sdk.bytedanceadtracking.ByteDanceAdTracking");

            AdTracking.adapter = (AdTrackingAdapter) cls.newInstance();
            KLog.d("AdTracking", "ReadChannel:%s", AdTracking.adapter.readChannel(application));
            // Saving the channel under CHANNEL_VALUE lets EventManager include it in its event
            // posts; sync writes the store out right away.
            SDKManager.getMMKV().putString("CHANNEL_VALUE" , AdTracking.adapter.readChannel( application ));
            KLog.d("AdTracking", "Save Channel %s to local" , SDKManager.getMMKV().getString("CHANNEL_VALUE" , "" ));
            SDKManager.getMMKV().sync();
        } catch(ClassNotFoundException | IllegalAccessException |InstantiationException e){
            KLog.i("AdTracking", e.toString());
        }

        try {
            Class cls = Class.forName("com.velvabex.sdk.adjusthelper.AdjustHelper");
            // Static no-argument init, invoked with a null receiver.
            cls.getMethod("init").invoke(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            KLog.i("AdTracking", e.toString());
        }

        try {
            Class cls = Class.forName("com.velvabex.sdk.Tenjin.Tenjin");
            // Static init taking a Context, also invoked with a null receiver.
            cls.getMethod("init", Context.class).invoke(null, application);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            KLog.i("AdTracking", e.toString());
        }


        // Reached after all three attempts, whether each integration loaded or not.
        callback.onSuccess();
    }

    public static String readChannel( Application application )
    {
        if( AdTracking.adapter != null )
        {
            return AdTracking.adapter.readChannel( application );
        }
        return "";
    }
    public static  void  reportInit()
    {
        if( AdTracking.adapter != null )
        {
            AdTracking.adapter.reportInit();
        }
    }

    public static void reportToServer( int event_type , ReportListener listener )
    {
        // An empty key action means no key_action parameter is added to the request.
        reportToServer(event_type, "", listener);
    }
    /**
     * event_type 用来告知服务器记录不同的事件
     */
     @SuppressLint ("DefaultLocale")
     public static void reportToServer( int event_type  , String keyAction , ReportListener listener)
     {
         // Open id and user id default to empty strings, so the request is still sent before
         // either has been stored.
         StringBuilder url = new StringBuilder(String.format("https://game.example/default/put/reportAndroid?" +
                 "oaid=%s&uid=%s&event_type=%d", SDKManager.getMMKV().getString("OPEN_ID", ""), SDKManager.getMMKV().getString("USER_ID", ""), event_type));
         if (keyAction != null && !keyAction.equals("")) {
             url.append("&key_action=").append(keyAction);
         }
         KLog.d("AdTracking", "上报链接:" + url.toString());
        HttpUtils.httpGetWithAppid(url.toString(), new HttpUtils.HttpListener() {
            @Override
            public void onSuccess(JSONObject object) {
                KLog.d("AdTracking", "上报结果："+ object.toString());
                try {
                    // Example: a reply of code 0 with data 7 passes 7 to the listener, and any
                    // nonzero code passes -1.
                    if (object.getInt("code") == 0) {
                        listener.onSuccess( object.getInt("data") );
                    } else {
                        listener.onSuccess( -1 );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a numeric code or data is reported like any other failed code.
                    listener.onSuccess( -1 );
                }
            }

            @Override
            public void onFail(JSONObject object) {
                try {
                    // A failed request always reports -2, whatever the failure body contains.
                    listener.onSuccess( -2 );

                } catch (Exception ignored) {
                }

            }
        });
     }
    public static  void reportRegister(  String registerMethod , boolean isSuccess )
    {
        if( AdTracking.adapter != null )
        {
            AdTracking.adapter.reportRegister( registerMethod  , isSuccess);
        }
    }
    public static  void reportPurchase( String purchaseMethod  , boolean isSuccess )
    {
        if( AdTracking.adapter != null )
        {
            AdTracking.adapter.reportPurchase( purchaseMethod , isSuccess);
        }
    }
    public  static void reportKeyAction( String key_action )
    {
        if( AdTracking.adapter != null )
        {
            AdTracking.adapter.reportKeyAction( key_action );
        }
    }
}
