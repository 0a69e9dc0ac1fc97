// Stand-in for the Google Mobile Ads SDK (AdMob is not served here): initialization has nothing to
// set up, and no ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
