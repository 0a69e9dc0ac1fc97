// Stand-in for ExoPlayer's cast extension CastPlayer (the extension is not served for 2.14.2, and
// the Cast SDK is stood in): no cast session ever becomes available, so the listener is never
// called and loadItems only remembers the queue it was given. It is not an ExoPlayer Player.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CastPlayer {

    private final CastContext castContext;
    private SessionAvailabilityListener sessionAvailabilityListener;
    private List<MediaQueueItem> queue = Collections.emptyList();
    private int queueStartIndex;
    private long queuePositionMs;
    private int queueRepeatMode;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        this.sessionAvailabilityListener = listener;
    }

    /** Remembers the queue; with no session there is nothing to send it to. */
    public void loadItems(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
        if (items == null || items.length == 0) {
            throw new IllegalArgumentException("items must not be empty");
        }
        if (startIndex < 0 || startIndex >= items.length) {
            throw new IndexOutOfBoundsException("startIndex " + startIndex + " of " + items.length);
        }
        this.queue = Collections.unmodifiableList(Arrays.asList(items.clone()));
        this.queueStartIndex = startIndex;
        this.queuePositionMs = positionMs;
        this.queueRepeatMode = repeatMode;
    }
}
