/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the SDK at the API this
 * app calls is not served by any registry). A request carries nothing: the stand-in has no ads.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The failure code the stand-ins report: the request was fine, but there is no ad to show. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
