/*
 * Thrown by JsRequestParser for any malformed request; it carries no message or cause.
 */
package com.fenreria.sdk.jsbridge;

/**
 * 当请求解析出问题时抛出
 */
public class JsRequestException extends Exception {

    public JsRequestException() {
    }
}
