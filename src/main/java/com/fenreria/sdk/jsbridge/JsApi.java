/*
 * Marks a handler method as callable from JS under name; JsBridge checks permission, which
 * defaults to 0xFF, on each call.
 */
package com.fenreria.sdk.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSBridge对方法进行注册
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsApi {
    String name();

    long permission() default 0xFF;
}
