// Stand-in for the Crashlytics SDK, which is not served here: custom keys are kept in memory
// (readable through getString); log lines and exceptions are sent nowhere.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {

    private static final Map<String, String> KEYS = new HashMap<>();

    private Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static void logException(Throwable throwable) {
    }

    /**
     * Crashlytics also writes this line to logcat; this writes nothing.
     */
    public static void log(int priority, String tag, String msg) {
    }

    /** The value last set for key, or null when none was set. */
    public static synchronized String getString(String key) {
        return KEYS.get(key);
    }
}
