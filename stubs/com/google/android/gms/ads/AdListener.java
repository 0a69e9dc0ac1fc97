// Stand-in for the Google Mobile Ads SDK's AdListener (AdMob is not served here): callbacks with
// empty defaults, to be overridden.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
