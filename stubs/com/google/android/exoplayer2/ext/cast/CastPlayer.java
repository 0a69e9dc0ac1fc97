// Stand-in for ExoPlayer's cast extension CastPlayer (the extension is not served for 2.14.2, and
// CastContext is stood in): no cast session ever becomes available, so the listener is never
// called and there is no receiver to load items on. It is not an ExoPlayer Player.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;

public final class CastPlayer {

    /**
     * Ignores castContext; CastPlayer would listen to its session manager for sessions.
     */
    public CastPlayer(CastContext castContext) {
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
    }

    /** Called only once a session is available, which never happens here. */
    public void loadItems(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
    }

    /** Nothing was registered with the stood-in CastContext, so there is nothing to let go. */
    public void release() {
    }
}
