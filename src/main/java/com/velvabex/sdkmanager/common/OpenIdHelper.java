/*
 * Resolves an open id for the device, returning the cached OPEN_ID value when one exists and
 * otherwise asking the source chosen by setType. Fresh ids go through OpenIdCacheCallback, which
 * replaces empty or all-zero values with a generated id and stores the result before the caller
 * receives it. Sources are loaded by reflection, so a missing module shows a toast and falls back
 * to a generated id.
 */
package com.velvabex.sdkmanager.common;

import android.content.Context;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.Utils;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.InvocationTargetException;

import support.util.id.gen.IdGenerator;

public class OpenIdHelper {
    public interface Callback{
        void onResult(String value , String msg );
    }
    public enum OpenIdType{
        INVALID,
        OAID,
        WeChat,
        GAID
    }
    /**
     * Defaults to INVALID, so unless setType is called, the first lookup stores a generated id.
     */
    private static OpenIdType currentType = OpenIdType.INVALID;
    public static final int DEFAULT_INDEX = 0;

    public static void setType(OpenIdType type){
        currentType = type;
    }
    public static void getOpenId(Context context,  Callback callback){
        MMKV mmkv = SDKManager.getMMKV();
        // The WeChat type skips the cache, so every call produces a new generated id that
        // overwrites OPEN_ID.
        if( mmkv.contains("OPEN_ID") && currentType != OpenIdType.WeChat ){
            callback.onResult( mmkv.getString("OPEN_ID" , "") , "" );
        }else{
            OpenIdCacheCallback openIdCacheCallback = new OpenIdCacheCallback( mmkv , callback);
            switch (currentType){
                case GAID:{
                    try {
                        Class cls = Class.forName("com.velvabex.googleservice.GSSDK");
                        cls.getMethod("requestGAID", Context.class, Callback.class).invoke(null, context, openIdCacheCallback);
                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        KLog.i("OpenIdHelper", e.toString());
                        Utils.showToast("未集成GoogleService");
                        // An empty value makes the cache callback generate and store an id, so the
                        // caller still gets a usable one.
                        openIdCacheCallback.onResult( "" , "" );
                    }
                    break;
                }
                case OAID: {
                    try {
                        Class cls = Class.forName("com.velvabex.oaidhelper.OAIDHelper");
                        cls.getMethod("getOAID", Context.class, Callback.class).invoke(null, context, openIdCacheCallback);
                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        KLog.i("OpenIdHelper", e.toString());
                        Utils.showToast("未集成OAID");
                        openIdCacheCallback.onResult( "" , "" );
                    }
                    break;
                }
                case INVALID:
                case WeChat:
                default:{
                    openIdCacheCallback.onResult( IdGenerator.newId() , "" );
                    break;
                }
            }
        }
    }
}
