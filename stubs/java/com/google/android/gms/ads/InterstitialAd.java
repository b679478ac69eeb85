/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (the SDK at the API
 * this app calls is not served by any registry). It never has an ad: loadAd reports a no-fill
 * failure to the listener on the main thread, and show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.noFill(listener);
    }

    public void show() {
    }
}
