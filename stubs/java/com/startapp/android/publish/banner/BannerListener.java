/*
 * Stand-in for the StartApp SDK's com.startapp.android.publish.banner.BannerListener (not served
 * by any registry): the callbacks the app implements. The stand-in Banner only ever calls
 * onFailedToReceiveAd.
 */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
