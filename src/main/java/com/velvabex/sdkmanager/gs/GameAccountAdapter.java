/*
 * Abstract contract for an account sign-in service: GameServiceManager holds one instance, init
 * prepares it with an activity and callback, then signIn, signOut and silentSignIn run, with
 * sign-in and sign-out results reported to a Listener.
 */
package com.velvabex.sdkmanager.gs;

import android.app.Activity;

public abstract class GameAccountAdapter {
    public static class Listener
    {
        public void onSignIn(boolean success, String msg){}
        public void onSignOut(boolean success, String msg){}
    }
    //init account service
    public abstract void init(Activity activity, GameServiceManager.InitCallback callback);

    public abstract void signIn();

    public abstract void signOut();

    public abstract void silentSignIn();

    /**
     * The base version ignores the listener, so a subclass must override this for Listener
     * callbacks to arrive.
     */
    public void setListener(Listener listener)
    {

    }
}
