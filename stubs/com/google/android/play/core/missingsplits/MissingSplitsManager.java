// Stand-in for Play Core's missing-splits check (Play Core is not served here); see
// MissingSplitsManagerFactory for how the answer is worked out.
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {

    /** True when the app needs split APKs that are not installed. */
    boolean disableAppIfMissingRequiredSplits();
}
