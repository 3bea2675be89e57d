package com.fenreria.sdk.jsbridge;

/**
 * JSBridge需要进行注解的方法
 */
public abstract class JsHandler {
}
