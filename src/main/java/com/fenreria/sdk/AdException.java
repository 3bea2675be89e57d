package com.fenreria.sdk;

import androidx.annotation.NonNull;

import java.io.IOException;

public class AdException extends IOException {

    @NonNull
    public final ErrorCode errorCode;

    /** The raw error, kept here so that UNKNOWN, shared by every exception, stays unchanged. */
    public final int rawCode;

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

        // unmatched codes are reported through UNKNOWN; the raw code stays in rawCode
        if (code == null) {
            code = ErrorCode.UNKNOWN;
        }

        this.errorCode = code;
        this.rawCode = error;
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
