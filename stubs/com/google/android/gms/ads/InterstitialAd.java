// Stand-in for the Google Mobile Ads SDK's InterstitialAd (AdMob is not served here): loadAd marks
// it loaded; show() displays nothing, leaves it unloaded and reports the ad closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes even when not loaded; the SDK shows nothing then.
     */
    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
