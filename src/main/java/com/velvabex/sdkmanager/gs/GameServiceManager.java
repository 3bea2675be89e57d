/*
 * Holds one static instance each of a game-service, account and archive adapter, built
 * reflectively from class objects by the regist methods and read back through the getters. init
 * first tries to load a service adapter by class name if none exists yet, then initializes
 * whichever of the three adapters are present with the given activity, logging each result.
 * Account and archive adapters must be registered before init, because init only initializes
 * adapters that are already set.
 */
package com.velvabex.sdkmanager.gs;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.velvabex.sdkmanager.KLog;

import java.util.HashSet;

public class GameServiceManager {

    /**
     * Null until registGameServiceAdapter succeeds; init checks it to decide whether to look one
     * up by name.
     */
    private static GameServiceAdapter serviceAdapter = null;
    private static GameAccountAdapter accountAdapter = null;
    private static GameArchiveAdapter archiveAdapter = null;

    /**
     * Returns null if no account adapter class was registered or if building it failed.
     */
    public static GameAccountAdapter getGameAccountManager()
    {
        return accountAdapter;
    }

    public static GameArchiveAdapter getGameArchiveManager()
    {
        return archiveAdapter;
    }


    /**
     * A class with an empty onResult rather than an interface, so callers override only what they
     * need; adapters report init success and a message through it.
     */
    public static class InitCallback
    {
        public void onResult(boolean success, String msg){}
    }

    public static void init(Activity activity, final InitCallback callback) {
        // Lookup runs only while no service adapter exists, so repeated init calls keep the first
        // one.
        if (serviceAdapter == null) {
            HashSet<String> serviceAdapterSet = new HashSet<>();
            serviceAdapterSet.add("com.velvabex.huawei.hmshelper.HMSGameService");
            // Takes the first class name that loads; a missing class is logged at info level and
            // the next name is tried.
            for (String className : serviceAdapterSet) {
                try {
                    registGameServiceAdapter(Class.forName(className));
                    // The loop ends here even when construction failed, because
                    // registGameServiceAdapter catches its own errors.
                    break;
                } catch (ClassNotFoundException e) {
                    KLog.i("GameServiceManager", e.toString());
                }
            }
        }

        if(serviceAdapter != null)
        {
            serviceAdapter.init(activity, new InitCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    KLog.d("GameServiceManager", "Init GameService %s %s", success ? "success" : "fail", msg);
                }
            });
        }
        if(archiveAdapter != null)
        {
            archiveAdapter.init(activity, new InitCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    KLog.d("GameServiceManager", "Init GameArchive service %s, %s", success ? "success" : "fail", msg);
                }
            });
        }

        if(accountAdapter != null)
        {
            accountAdapter.init(activity, new InitCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    KLog.d("GameServiceManager", "Init GameAccount service %s, %s", success ? "success" : "fail", msg);
                }
            });
        }
    }

    /**
     * Needs a public no-argument constructor; on failure the stack trace is printed and any
     * previous adapter stays in place.
     */
    public static void registGameAccountAdapter(@NonNull Class<? extends GameAccountAdapter> adapterClass)
    {
        try {
            accountAdapter = adapterClass.newInstance();
        } catch (IllegalAccessException|InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static void registGameArchiveAdapter(@NonNull Class<? extends GameArchiveAdapter> adapterClass)
    {
        try {
            archiveAdapter = adapterClass.newInstance();
        } catch (IllegalAccessException|InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an untyped Class because init passes one loaded by name; the cast requires the class
     * to extend GameServiceAdapter.
     */
    public static void registGameServiceAdapter(@NonNull Class<?> adapterClass)
    {
        try {
            serviceAdapter = (GameServiceAdapter)adapterClass.newInstance();
        } catch (IllegalAccessException|InstantiationException e) {
            e.printStackTrace();
        }
    }

}
