// Stand-in for the Cast framework's CastButtonFactory: gives the button the CastContext's route
// selector, so it only shows when a matching route exists.
// The real play-services-cast-framework 18.1.0 is served, but its CastContext.getSharedInstance loads
// its implementation from Google Play services (a Dynamite module), which is not here: under
// Robolectric it throws DynamiteModule$LoadingException and the Player cannot start.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
    }
}
