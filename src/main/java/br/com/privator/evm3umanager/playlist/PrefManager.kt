/*
 * Keeps the app's own settings in a private preferences file. Reads fall back to a default when a
 * key has never been written, and writes are applied without waiting for the disk.
 */
package br.com.privator.evm3umanager.playlist

import android.content.Context

/**
 * The app's own preferences, kept in SharedPreferences.
 */
class PrefManager(context: Context) {

    private val preferences = context.getSharedPreferences("evm3umanager_prefs", Context.MODE_PRIVATE)

    /**
     * True until the tutorial has been finished once.
     */
    var isFirstRun: Boolean
        get() = preferences.getBoolean("is_first_run", true)
        set(value) = preferences.edit().putBoolean("is_first_run", value).apply()
}
