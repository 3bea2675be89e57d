package com.velvabex.sdkmanager.policy;

import android.app.Activity;

/**
 * Base for a policy or consent flow run by another SDK instead of the in-app dialog.
 */
public abstract class PolicyAdapter {
    public interface PolicyListener {
        /**
         * A positive code is agreement, a negative one an error, and 0 no answer.
         */
        void onResult(int code, String message);
    }

    public abstract void showOrRequest(Activity activity, PolicyListener listener);
}
