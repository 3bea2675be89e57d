/*
 * Builds random strings of the requested length from the 62 ASCII letters and digits.
 */
package com.fenreria.sdk;

import java.util.Random;

public class RandomStrings {

    private static final String BASE_STR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String randomString(int length) {
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        // A length of 0 or less returns an empty string.
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(BASE_STR.length());
            stringBuffer.append(BASE_STR.charAt(number));
        }
        return stringBuffer.toString();
    }
}
