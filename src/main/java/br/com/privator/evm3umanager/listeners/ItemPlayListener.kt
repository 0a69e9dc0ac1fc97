/*
 * A single no-argument callback that starts playback of the chosen item.
 */
package br.com.privator.evm3umanager.listeners

/**
 * Called by AdManager once the interstitial before a channel is over, to play the chosen item.
 */
interface ItemPlayListener {
    fun onPlayRequested()
}
