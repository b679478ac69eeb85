/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the callbacks the app
 * overrides, each doing nothing by default. With the stand-ins only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
