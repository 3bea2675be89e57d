// Stand-in for the Facebook Audience Network's AdSettings: the data processing options (e.g. "LDU",
// Limited Data Use) that its ad requests carry.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[0];

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options.clone();
    }
}
