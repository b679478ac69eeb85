/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (the SDK at the API this app
 * calls is not served by any registry). An ad service is not rebuilt: the view stays empty, and
 * loadAd reports a no-fill failure to the listener on the main thread, so the app's fallback runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (!destroyed) {
            AdListener.noFill(listener);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
