/*
 * Stand-in for the StartApp SDK's com.startapp.android.publish.StartAppAd, the interstitial (not
 * served by any registry). It never has an ad: loadAd finds none, showAd shows nothing and says so.
 * The app builds it in a field initializer, before its activity is attached, so the constructor
 * only keeps the context.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd() {
    }

    /**
     * Returns whether an ad was shown: never.
     */
    public boolean showAd() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
