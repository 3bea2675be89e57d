package com.velvabex.googleservice;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velvabex.sdkmanager.KLog;

/**
 * Stateless singleton that only logs the sign-in result.
 */
public final class SignInCompleteListener implements OnCompleteListener<String> {
    public static final SignInCompleteListener instance = new SignInCompleteListener();

    private SignInCompleteListener() {
    }

    @Override
    public final void onComplete(Task<String> task) {
        // getResult would throw for a failed or cancelled task, so its exception is logged instead.
        String message = task.isSuccessful() ? task.getResult() : String.valueOf(task.getException());
        KLog.d("GSSDK", "SignIn:" + message);
    }
}
