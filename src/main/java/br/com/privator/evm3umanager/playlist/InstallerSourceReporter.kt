/*
 * Records as a Crashlytics key which package installed this app, and sets the key to an empty
 * string if the lookup throws.
 */
package br.com.privator.evm3umanager.playlist

import android.content.Context
import com.crashlytics.android.Crashlytics

class InstallerSourceReporter(private val context: Context) {

    fun saveInstallerSource() {
        try {
            val installer = context.packageManager.getInstallerPackageName(context.packageName)

            Crashlytics.setString("Loja da instalação", installer)
        } catch (t: Throwable) {
            Crashlytics.setString("Loja da instalação", "")
        }
    }
}
