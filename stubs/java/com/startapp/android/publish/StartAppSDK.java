/*
 * Stand-in for the StartApp SDK's com.startapp.android.publish.StartAppSDK (not served by any
 * registry). init only records the app id; the stand-in SDK has no ads to fetch.
 */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    private static String appId;

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }
}
