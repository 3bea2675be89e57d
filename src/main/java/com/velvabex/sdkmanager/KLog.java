/*
 * Wraps android.util.Log with one global on/off switch and printf-style formatting. Every public
 * method goes through print, which does nothing while logging is off, formats the message with
 * Locale.CHINA and writes it at the matching Log level under a prefixed tag. The Object overloads
 * take the tag from the runtime simple class name of their first argument.
 */
package com.velvabex.sdkmanager;

import android.util.Log;

import java.util.Locale;

public class KLog {
    enum LogLevel {
        d, v, w, e, i
    }

    /**
     * Formatting only happens while logging is on, so a disabled logger costs little more than the
     * varargs array. If the format string and arguments do not match, String.format throws, and
     * the catch prints the stack trace instead of passing the error to the caller. Example:
     * "Select age is %s" with 3 logs "Select age is 3".
     */
    private static void print(LogLevel level, String tag, String format, Object... args) {
        if (enabled) {
            try {
                String message = String.format(Locale.CHINA, format, args);
                switch (level) {
                    case d: Log.d("_[K]_" + tag, message); break;
                    case e: Log.e("_[K]_" + tag, message); break;
                    // Info messages get the _[I]_ prefix and every other level gets _[K]_, so a
                    // filter on _[K]_ leaves out info lines.
                    case i: Log.i("_[I]_" + tag, message); break;
                    case v: Log.v("_[K]_" + tag, message); break;
                    case w: Log.w("_[K]_" + tag, message); break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts as false, so nothing is logged until enableLog(true) is called; SDKManager.enableLog
     * forwards to that method.
     */
    private static boolean enabled;

    public static void d(String tag, String format, Object... args) {
        print(LogLevel.d, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(LogLevel.e, tag, format, args);
    }

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    /**
     * Only reports the current switch and never changes it.
     */
    public static boolean enaleLog() {
        return enabled;
    }

    public static void i(String tag, String format, Object... args) {
        print(LogLevel.i, tag, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        print(LogLevel.v, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        print(LogLevel.w, tag, format, args);
    }

    /**
     * thiz must be non-null. The tag is its runtime class, so a subclass logs under its own name
     * and an anonymous class under an empty name. A String first argument picks the String
     * overloads instead.
     */
    public static void d(Object thiz, String format, Object... args) {
        String tag = thiz.getClass().getSimpleName();
        print(LogLevel.d, tag, format, args);
    }

    public static void e(Object thiz, String format, Object... args) {
        String tag = thiz.getClass().getSimpleName();
        print(LogLevel.e, tag, format, args);
    }

    public static void i(Object thiz, String format, Object... args) {
        String tag = thiz.getClass().getSimpleName();
        print(LogLevel.i, tag, format, args);
    }

    public static void v(Object thiz, String format, Object... args) {
        String tag = thiz.getClass().getSimpleName();
        print(LogLevel.v, tag, format, args);
    }

    public static void w(Object thiz, String format, Object... args) {
        String tag = thiz.getClass().getSimpleName();
        print(LogLevel.w, tag, format, args);
    }
}
