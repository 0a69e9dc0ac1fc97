// Stand-in for the Google Mobile Ads SDK's AdListener (AdMob is not served here): the callback the
// app overrides, with an empty default.
package com.google.android.gms.ads;

/**
 * The SDK class has more callbacks.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
