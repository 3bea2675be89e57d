/*
 * Result that JsCallback sends to the page as ret, msg and params.
 */
package com.fenreria.sdk.jsbridge;

import com.google.gson.JsonObject;

public class JsResponse {
    private int code;
    private String msg;
    private JsonObject data;

    public JsResponse(int code, String msg, JsonObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static JsResponse error(int code, String msg) {
        return new JsResponse(code, msg, null);
    }

    /**
     * Success is code 0 with an empty message; error responses carry no data, which JsCallback
     * sends as null params.
     */
    public static JsResponse success(JsonObject data) {
        return new JsResponse(0, "", data);
    }

    public String getMsg() {
        return msg;
    }

    public JsonObject getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

}
