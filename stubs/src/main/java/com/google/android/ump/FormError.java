// Stand-in for the User Messaging Platform's FormError (com.google.android.ump:user-messaging-platform).
package com.google.android.ump;

public final class FormError {
    /**
     * This stub defines only two of UMP's error codes. It lacks the internal-error and time-out
     * codes.
     */
    public static final int INTERNET_ERROR = 2;
    public static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
