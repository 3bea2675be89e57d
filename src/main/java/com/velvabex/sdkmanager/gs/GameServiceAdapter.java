package com.velvabex.sdkmanager.gs;

import android.app.Activity;

/**
 * Base for a platform game service that GameServiceManager finds by class name.
 */
public abstract class GameServiceAdapter {
    public abstract void init(Activity activity, GameServiceManager.InitCallback callback);
}
