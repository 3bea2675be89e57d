package com.fenreria.sdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * A screen that starts activities for others and hands each result back to the one that asked,
 * by request code (the web ad view's file chooser uses it).
 */
public class ResultActivity extends Activity {

    private final SparseArray<ActivityLifecycle> pending = new SparseArray<>();

    public void startForResult(Intent intent, int requestCode, ActivityLifecycle receiver) {
        pending.put(requestCode, receiver);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLifecycle receiver = pending.get(requestCode);
        if (receiver != null) {
            pending.remove(requestCode);
            receiver.onActivityResult(requestCode, resultCode, data);
        }
    }
}
