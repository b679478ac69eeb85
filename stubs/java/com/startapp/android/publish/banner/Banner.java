/*
 * Stand-in for the StartApp SDK's com.startapp.android.publish.banner.Banner (not served by any
 * registry). An empty view: the banner's load, started when it is made, finds no ad and reports
 * onFailedToReceiveAd to its listener on the main thread, so the app's fallback runs.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private BannerListener listener;

    public Banner(Context context) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
