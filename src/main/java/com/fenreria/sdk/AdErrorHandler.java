/*
 * Turns a server reply or a transport failure into calls on a LoadCallback. parseResponse reads a
 * code or ret field from the JSON body. A value of 0 parses the body through TypedItem and passes
 * it to onSuccess; any other value reports onError with the first non-empty message field.
 * handleFailure maps an HTTP status or a throwable to a negative code. Neither method does
 * anything when the callback is null.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class AdErrorHandler<T> {
    private final TypedItem<T> typedItem;
    private final LoadCallback<T> callback;

    public void parseResponse(String responseString) {
        boolean delivered = false;
        try {
            JsonElement jsonElement = JsonParser.parseString(responseString);
            JsonObject jsObject = jsonElement.getAsJsonObject();
            // -1000 stays when neither code nor ret is present, which sends the reply down the
            // error path. When both are present, code wins over ret.
            int retCode = -1000;
            if (jsObject.has("code")) {
                retCode = jsObject.get("code").getAsInt();
            } else if (jsObject.has("ret")) {
                retCode = jsObject.get("ret").getAsInt();
            }

            if (retCode == 0) {
                if (callback != null) {
                    T response = typedItem.parse(jsonElement);
                    delivered = true;
                    callback.onSuccess(response);
                }
            } else {
                // The fields are tried in the order user_msg, message, msg, error. Each later
                // field is read only while msg is still null or empty. A field that is not a
                // string ends the search and keeps whatever was found so far, which may be null.
                String msg = null;
                try {
                    if (jsObject.has("user_msg")) {
                        msg = jsObject.get("user_msg").getAsString();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        if (jsObject.has("message")) {
                            msg = jsObject.get("message").getAsString();
                        }
                    }
                    if (TextUtils.isEmpty(msg)) {
                        if (jsObject.has("msg")) {
                            msg = jsObject.get("msg").getAsString();
                        }
                    }

                    if (TextUtils.isEmpty(msg)) {
                        if (jsObject.has("error")) {
                            msg = jsObject.get("error").getAsString();
                        }
                    }
                } catch (Exception e) {
                }

                if (callback != null) {
                    callback.onError(retCode, msg, responseString);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a non-object body or an exception from typedItem.parse,
            // reports -1000 with a fixed message; a throwing onSuccess gets no onError as well.
            if (callback != null && !delivered) {
                String msg = "Gửi yêu cầu thất bại";
                callback.onError(-1000, msg, responseString);
            }
        }
    }

    public AdErrorHandler(TypedItem<T> typedItem,
                          LoadCallback<T> callback) {

        this.typedItem = typedItem;
        this.callback = callback;
    }

    public void handleFailure(HttpClientRequest.Response<String> response, Throwable t) {
        if (callback != null) {
            // A null response counts as status -1, so it goes to the throwable branch with a null
            // body.
            int code = response != null ? response.statusCode : -1;
            String responseString = response != null ? response.body : null;
            String msg = "";

            int retCode;
            // Example: status 404 gives -1005 and 503 gives -1002, both with an empty message. Any
            // other status, including 200 or -1, is judged by the throwable.
            if (code >= 400 && code < 500) {
                retCode = -1005;
            } else if (code >= 500 && code < 600) {
                retCode = -1002;
            } else {
                // A throwable whose message contains "timeout" in any letter case gives -1003 with
                // an empty message. Otherwise the code is -1001 and the message is the throwable's
                // own (possibly null), or empty when t is null.
                if (t != null && t.getMessage() != null && t.getMessage().toLowerCase().contains("timeout")) {
                    msg = "";
                    retCode = -1003;
                    callback.onError(retCode, msg, responseString);
                    return;
                }

                retCode = -1001;
                msg = t != null ? t.getMessage() : "";
            }

            callback.onError(retCode, msg, responseString);
        }
    }
}
