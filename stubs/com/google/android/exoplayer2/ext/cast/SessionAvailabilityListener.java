// Stand-in for ExoPlayer's cast extension listener (the extension is not served for 2.14.2).
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
