/*
 * Abstract contract for a save-game archive service: after init, saveArchive stores raw bytes and
 * readArchive fetches them, with results reported through a GameArchiveListener whose base setter
 * ignores its argument.
 */
package com.velvabex.sdkmanager.gs;

import android.app.Activity;

public abstract class GameArchiveAdapter {

    public static class GameArchiveListener
    {
        public void onReadArchiveResult(boolean success, byte[] archiveData){}

        public void onSaveArchiveResult(boolean success){}
    }

    public abstract void init(Activity activity, GameServiceManager.InitCallback callback);

    public abstract void saveArchive(byte[] archiveData);

    public abstract void readArchive();

    public void setListener(GameArchiveListener listener){};

}
