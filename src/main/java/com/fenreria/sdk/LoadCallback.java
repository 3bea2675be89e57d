/*
 * Receives the result of one load, or an error code with message and raw response.
 */
package com.fenreria.sdk;

public interface LoadCallback<T> {
    void onSuccess(T t);
    void onError(int code, String message, String response);
}
