// Stand-in for the Google Mobile Ads SDK (AdMob is not served here): initialization only records
// that it happened; no ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static boolean initialized;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }
}
