// Stand-in for the Google Cast SDK's CastState constants (the Cast SDK is not served here).
package com.google.android.gms.cast.framework;

public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
