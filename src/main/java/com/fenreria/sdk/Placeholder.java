package com.fenreria.sdk;

public class Placeholder {

    public String getName() {
        return getName();
    }
}
