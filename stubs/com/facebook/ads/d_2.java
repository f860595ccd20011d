/*
 * Stand-in for the Facebook Audience Network SDK (obfuscated names as the app calls them), which
 * no registry serves; ad services are not rebuilt. A load with a non-empty placement id succeeds
 * and one with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.facebook.ads;

/** Ad listener: a(ad) loaded, a(ad, error) failed, b(ad) clicked, c(ad) impression logged. */
public interface d_2 {
    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);
}
