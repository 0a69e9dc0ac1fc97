/*
 * State is shared across screens: one interstitial and one listener. The main screen reports
 * onCreated and onResumed to ActivityTracker so an ad is ready. A screen then registers itself
 * with setListener before calling showInterstitial, because either path ends by calling that
 * listener, and the last screen registered is the one that plays.
 */
package br.com.privator.evm3umanager.playlist.ads

import android.app.Activity
import android.view.ViewGroup
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.listeners.ItemPlayListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

/**
 * Banners and the interstitial shown before a channel plays. The interstitial is shown only when
 * the application's timer has marked one as due; the registered listener plays the channel once
 * the ad closes, or at once when no ad is shown.
 */
object AdManager {

    private var interstitial: InterstitialAd? = null
    private var listener: ItemPlayListener? = null

    /**
     * Told of the main screen's lifecycle, so the ad SDK is started and an interstitial is loaded.
     */
    object ActivityTracker {
        fun onCreated(activity: Activity) {
            MobileAds.initialize(activity.applicationContext)
        }

        fun onResumed(activity: Activity) {
            // A missing interstitial counts as not loaded, since null != true, so the first resume
            // loads one.
            if (interstitial?.isLoaded != true) {
                loadInterstitial(activity)
            }
        }
    }

    /**
     * Puts a banner into the container with the given id, when the screen has one.
     */
    fun loadBanner(activity: Activity, containerId: Int) {
        val container = activity.findViewById<ViewGroup>(containerId) ?: return
        val banner = AdView(activity)
        // Old views are cleared first, so loading again leaves one banner rather than stacking
        // them.
        container.removeAllViews()
        container.addView(banner)
        banner.loadAd(AdRequest.Builder().build())
    }

    fun loadInterstitial(activity: Activity) {
        // Each call replaces the held ad; every ad still plays the listener's item when closed.
        interstitial = InterstitialAd(activity).apply {
            setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    listener?.onPlayRequested()
                }
            })
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * The screen whose item is played when the interstitial is over.
     */
    fun setListener(itemPlayListener: ItemPlayListener) {
        listener = itemPlayListener
    }

    fun showInterstitial(activity: Activity) {
        val ad = interstitial
        if (MainApplication.isAdReady() && ad != null && ad.isLoaded) {
            // The flag is cleared before showing, so later taps play at once until the timer marks
            // an ad due again. The next ad starts loading while this one is on screen.
            MainApplication.setAdReady(false)
            ad.show()
            loadInterstitial(activity)
        } else {
            listener?.onPlayRequested()
        }
    }
}
