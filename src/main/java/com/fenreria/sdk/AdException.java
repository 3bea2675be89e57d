package com.fenreria.sdk;

import androidx.annotation.NonNull;

import java.io.IOException;

public class AdException extends IOException {

    @NonNull
    public final ErrorCode errorCode;

    private final String detail;

    /**
     * Takes the first ErrorCode whose code equals the raw error.
     */
    AdException(int error, String detail) {
        ErrorCode code = null;
        for (ErrorCode value : ErrorCode.values()) {
            if (value.code == error) {
                code = value;
                break;
            }
        }

        // unmatched codes are reported through UNKNOWN, which takes over the raw code
        if (code == null) {
            code = ErrorCode.UNKNOWN;
            code.code = error;
        }

        this.errorCode = code;
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        // Without detail the message is the description alone; otherwise it reads "description:
        // detail".
        if (detail == null) {
            return errorCode.getDescription();
        }

        return errorCode.getDescription() + ": " + detail;

    }
}
