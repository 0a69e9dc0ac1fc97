// Stand-in for the Crashlytics SDK, which is not served here: it records custom keys, log lines and
// exceptions in memory (readable through the static getters) and sends nothing anywhere.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Crashlytics {

    private static final Map<String, String> KEYS = new HashMap<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    private static final List<String> LOG = new ArrayList<>();

    private Crashlytics() {
    }

    /** Records a custom key; a null value is kept as null. */
    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    /** Records a non-fatal exception; null is ignored. */
    public static synchronized void logException(Throwable throwable) {
        if (throwable != null) {
            EXCEPTIONS.add(throwable);
        }
    }

    /** Records a log line as "P/tag: msg", P being the android.util.Log priority letter. */
    public static synchronized void log(int priority, String tag, String msg) {
        LOG.add(priorityLetter(priority) + "/" + tag + ": " + msg);
    }

    /** The value last set for key, or null when none was set (or null was set). */
    public static synchronized String getString(String key) {
        return KEYS.get(key);
    }

    /** A snapshot of the exceptions logged so far, oldest first. */
    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(EXCEPTIONS);
    }

    /** A snapshot of the log lines recorded so far, oldest first. */
    public static synchronized List<String> getLog() {
        return new ArrayList<>(LOG);
    }

    private static String priorityLetter(int priority) {
        switch (priority) {
            case 2: return "V";
            case 3: return "D";
            case 4: return "I";
            case 5: return "W";
            case 6: return "E";
            case 7: return "A";
            default: return String.valueOf(priority);
        }
    }
}
