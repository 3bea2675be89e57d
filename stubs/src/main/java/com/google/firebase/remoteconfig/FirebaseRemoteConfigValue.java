// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: a fetched string read as the
// type asked for; a value that is not of that type throws IllegalArgumentException.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public long asLong() {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public double asDouble() {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }

    public boolean asBoolean() {
        String v = value.trim().toLowerCase(java.util.Locale.ROOT);
        if (v.matches("1|true|t|yes|y|on")) {
            return true;
        }
        if (v.matches("0|false|f|no|n|off|")) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
    }
}
