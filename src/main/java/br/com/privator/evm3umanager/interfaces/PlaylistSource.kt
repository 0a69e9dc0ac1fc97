/*
 * Declares a playlist source whose parse does nothing unless a source overrides it. It also holds
 * two shared lists: the content types a playlist URL may answer with, and the device models that
 * get the TV screens.
 */
package br.com.privator.evm3umanager.interfaces

import br.com.privator.evm3umanager.models.PlaylistIptv

/**
 * Where a playlist's text comes from and how it is read into a [PlaylistIptv].
 */
interface PlaylistSource {

    /**
     * Reads the M3U text into the playlist; sources that only fetch the text keep this default.
     */
    fun parse(playlist: PlaylistIptv, streamM3u: String) {}

    companion object {
        /**
         * Content types a playlist URL may answer with.
         */
        val contentTypes = listOf(
            "audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl",
            "application/x-mpegURL", "application/octet-stream", "text/plain"
        )

        /**
         * Build.MODEL of TV boxes that get the TV screens.
         */
        val tvModels = listOf("AFTM", "AFTT", "AFTS", "AFTB", "AFTMM", "MiBOX3", "MIBOX4", "BRAVIA 4K GB", "SHIELD Android TV")
    }
}
