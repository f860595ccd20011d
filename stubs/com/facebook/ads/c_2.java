/*
 * Stand-in for the Facebook Audience Network SDK (obfuscated names as the app calls them), which
 * no registry serves; ad services are not rebuilt. A load with a non-empty placement id succeeds
 * and one with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.facebook.ads;

/** An ad error; b() is its message. */
public class c_2 {
    private final int code;
    private final String message;

    public c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
