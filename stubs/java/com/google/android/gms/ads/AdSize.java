/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the size this app asks
 * for, SMART_BANNER (full width, height fitted to the screen).
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
