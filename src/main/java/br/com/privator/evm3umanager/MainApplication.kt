/*
 * Sets up process-wide services when the app starts: an ObjectBox store seeded with one default
 * Configuracao and Historico row, a shared cookie manager, logging, Remote Config, and a daemon
 * timer that raises an ad-ready flag every three minutes. The companion object holds this shared
 * state, so other code reaches the store, the cookies and the flag through static getters.
 * getBoxStore works only after onCreate has built the store.
 */
package br.com.privator.evm3umanager

import android.app.Application
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.models.MyObjectBox
import br.com.privator.evm3umanager.playlist.logging.LogTree
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.objectbox.BoxStore
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class MainApplication : Application() {

    /**
     * Assigned in startInterstitialTimer; its thread is a daemon, so it does not keep the JVM from
     * exiting.
     */
    private lateinit var interstitialTimer: Timer

    companion object {
        fun getBoxStore(): BoxStore {
            return boxStore
        }

        fun getCookieManager(): CookieManager {
            return cookieManager
        }

        /**
         * Set to true by InterstitialTask on the timer thread; callers use setAdReady(false) to
         * clear it after handling it.
         */
        fun isAdReady(): Boolean {
            return adReady
        }

        fun setAdReady(ready: Boolean) {
            adReady = ready

        }

        /**
         * Assigned only in onCreate; reading it earlier, or after onCreate returned early for
         * missing splits, throws UninitializedPropertyAccessException.
         */
        private lateinit var boxStore: BoxStore
        private var adReady = false
        private val cookieManager: CookieManager = CookieManager()
    }

    private fun configureCookies() {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
    }

    /**
     * Inserts a default row only when the box has none, so repeated launches never add duplicates.
     */
    private fun seedDatabase() {
        boxStore.let {
            val configuracoes = it.boxFor(Configuracao::class.java)
            if (configuracoes.query().build().findFirst() == null) {
                configuracoes.put(Configuracao())
            }

            val historico = it.boxFor(Historico::class.java)
            if (historico.query().build().findFirst() == null) {
                historico.put(Historico())
            }
        }
    }

    /**
     * A 10-second minimum fetch interval allows frequent refetches; fetchAndActivate is not
     * awaited, so the XML defaults apply until the fetched values activate.
     */
    private fun setupRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings =
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(10)
                .build()

        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        remoteConfig.fetchAndActivate()
    }

    private fun setupLogging() {
        Timber.plant(LogTree())
    }

    // Marks an interstitial ad as due each time the timer fires.
    private class InterstitialTask : TimerTask() {
        override fun run() {
            setAdReady(true)
        }
    }

    private fun startInterstitialTimer() {
        interstitialTimer = Timer("InterstitialAd", true)
        // 3 * 60 * 1000 = 180000 ms; the first run comes after one full interval, not at start.
        val interval = 3 * 60 * 1000L
        interstitialTimer.scheduleAtFixedRate(InterstitialTask(), interval, interval)
    }

    override fun onCreate() {
        // When required splits are missing, setup stops before super.onCreate, so none of the
        // shared state is initialized.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            return
        }
        super.onCreate()

        FirebaseApp.initializeApp(this)
        // 2000 * 1024 KB is 2,048,000 KB, about 2 GB; the store must exist before seedDatabase
        // runs.
        boxStore = MyObjectBox.builder()
            .maxSizeInKByte(2000 * 1024L)
            .androidContext(this)
            .build()
        seedDatabase()
        configureCookies()
        setupLogging()
        setupRemoteConfig()
        startInterstitialTimer()
    }
}
