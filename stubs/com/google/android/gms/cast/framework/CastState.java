// Stand-in for the Cast framework's CastState constants.
// The real play-services-cast-framework 18.1.0 is served, but its CastContext.getSharedInstance loads
// its implementation from Google Play services (a Dynamite module), which is not here: under
// Robolectric it throws DynamiteModule$LoadingException and the Player cannot start.
package com.google.android.gms.cast.framework;

public final class CastState {
    /**
     * The framework defines three more states.
     */
    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
