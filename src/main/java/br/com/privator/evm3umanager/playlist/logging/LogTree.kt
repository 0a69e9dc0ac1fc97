/*
 * Passes every priority through unfiltered, so debug lines reach the crash log too; a call without
 * a throwable sends just the one log record.
 */
package br.com.privator.evm3umanager.playlist.logging

import com.crashlytics.android.Crashlytics
import timber.log.Timber

/**
 * Timber tree that hands what the app logs to the crash reporter: each message, and each
 * exception as a non-fatal report.
 */
class LogTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Crashlytics.log(priority, tag, message)
        if (t != null) {
            Crashlytics.logException(t)
        }
    }
}
