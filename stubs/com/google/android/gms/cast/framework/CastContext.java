// Stand-in for the Cast framework's CastContext.
// The real play-services-cast-framework 18.1.0 is served, but its CastContext.getSharedInstance loads
// its implementation from Google Play services (a Dynamite module), which is not here: under
// Robolectric it throws DynamiteModule$LoadingException and the Player cannot start.
// Here, with no Google Play services nothing can discover a cast device, so the state
// stays CastState.NO_DEVICES_AVAILABLE. It also provides the route selector the cast button is set
// up with.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastContext {

    private static CastContext sharedInstance;

    private final MediaRouteSelector mergedSelector;
    private final int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext() {
        // Uses the generic remote-playback category, where the framework derives it from the app's
        // Cast receiver id.
        this.mergedSelector = new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build();
    }

    /**
     * No main-thread check, unlike the framework.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    /** One of the CastState constants; NO_DEVICES_AVAILABLE here, as no device is ever found. */
    public int getCastState() {
        return castState;
    }

    /** The selector for routes that can take remote playback. */
    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }
}
