/*
 * Tests the Player activity under Robolectric against a LoopbackServer that serves a tiny WAV at
 * /b.mp4 and records every path requested. Before each test the screen brightness is seeded and a
 * playlist whose channel URLs point at that server is stored. Player is then opened with the same
 * extras the channel list passes. Private fields such as player, mediaSource and trackSelector are
 * read by reflection, and runUntil advances the main looper in 200 ms steps so delayed player work
 * gets delivered between checks.
 */
package br.com.privator.evm3umanager

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.Player
import br.com.privator.evm3umanager.atividades.TrackSelectionDialog
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.PlaylistIptv
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val server = LoopbackServer()
    private lateinit var playlist: PlaylistIptv
    private val itemBox = MainApplication.getBoxStore().boxFor(ItemLista::class.java)

    @Before
    fun store() {
        // Seeds the system brightness that the brightness bar is later expected to show as 50.
        Settings.System.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        server.served["/b.mp4"] = "audio/wav" to wav()
        // Passing the server's base URL makes channel paths such as /a.m3u8 and /b.mp4 requests to
        // the loopback server.
        playlist = storePlaylist(m3u(server.url("")))
    }

    @After
    fun stop() {
        // Stops the server before closing the store, so no request outlives the test.
        server.shutdown()
        MainApplication.getBoxStore().close()
    }

    private fun item(nome: String) = playlist.itens.first { it.nome == nome }

    /** Opens the player on the item as the channel list does. */
    private fun open(nome: String): ActivityController<Player> = Robolectric.buildActivity(
        Player::class.java,
        Intent().putExtra("playlist_position_ID", item(nome).id).putExtra("playlist_id", playlist.id).putExtra("playlist_position", 7)
    ).setup().also { idle() }

    private fun play(nome: String) = open(nome).get()

    /**
     * Reads a private Player field by name; renaming that field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private fun Player.field(name: String): Any = Player::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun Player.exo() = field("player") as SimpleExoPlayer

    /** Lets the clock run, so the player's own thread and its retries go on. */
    private fun runUntil(what: String, condition: () -> Boolean) = waitUntil(what) {
        // Each check first advances the main looper clock by 200 ms, so delayed posts run and the
        // condition sees their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        condition()
    }

    @Test
    fun hlsAndProgressiveSourcesAreRequestedFromTheServer() {
        val hls = play("Canal A")
        // A .m3u8 channel gets an HlsMediaSource and a .mp4 one a ProgressiveMediaSource, and each
        // must actually reach the server.
        assertTrue(hls.field("mediaSource") is HlsMediaSource)
        runUntil("the HLS request") { "/a.m3u8" in server.requested }
        val progressive = play("Canal B")
        assertTrue(progressive.field("mediaSource") is ProgressiveMediaSource)
        runUntil("the progressive request") { "/b.mp4" in server.requested }
    }

    @Test
    fun notFoundShowsInvalidResponseAndItsButtonClosesWithPositions() {
        val player = play("Canal C")
        runUntil("the error dialog") {
            // Canal C's path is not among the served ones, so the error shown must be the
            // invalid-response message.
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDialogMensagem)?.text == player.getString(R.string.player_erro_invalid_response)
        }
        // The Nao button finishes Player with result code 200 and returns the playlist_position
        // extra it was opened with, 7 here.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDialogNao).performClick()
        assertTrue(player.isFinishing)
        assertEquals(200, shadowOf(player).resultCode)
        assertEquals(7, shadowOf(player).resultIntent.getIntExtra("playlist_position", 0))
    }

    @Test
    fun savedPositionOffersResumeAndPauseStoresPosition() {
        // longer than the short sound served, which the player would cut the position to
        server.served.remove("/b.mp4")
        // 65 000 ms is 1 min 5 s, which is why the resume label must read 01:05.
        itemBox.put(item("Canal B").apply { position = 65_000 })
        val resumed = play("Canal B")
        val dialog = ShadowDialog.getLatestDialog()
        // Here the Nao button is the resume choice; its label carries the saved time.
        val resume = dialog.findViewById<Button>(R.id.btnDialogNao)
        assertEquals(resumed.getString(R.string.continuar_reproducao_nao, "01:05"), resume.text.toString())
        resume.performClick()
        idle()
        assertEquals(65_000, resumed.exo().currentPosition)

        val fromStart = open("Canal B")
        // Sim starts from the beginning although a position is saved.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDialogSim).performClick()
        idle()
        assertEquals(0, fromStart.get().exo().currentPosition)
        fromStart.get().exo().seekTo(12_000)
        // Pausing the activity writes the current 12 000 ms position back to the stored ItemLista.
        fromStart.pause()
        assertEquals(12_000, itemBox.get(item("Canal B").id).position)
    }

    @Test
    fun starTogglesTheStoredFavourite() {
        itemBox.put(item("Canal A").apply { favorito = true })
        val player = play("Canal A")
        val star = player.findViewById<ImageView>(R.id.ivFavorito)
        // A stored favourite opens with the full star drawable.
        assertEquals(R.drawable.svg_favorito_full, shadowOf(star.drawable).createdFromResId)
        // Each click flips favorito in the store, true to false and then back to true.
        star.performClick()
        assertFalse(itemBox.get(item("Canal A").id).favorito)
        star.performClick()
        assertTrue(itemBox.get(item("Canal A").id).favorito)
    }

    /** A short 8 kHz 8-bit mono WAV whose bytes are all ASCII, so the server can send it as text. */
    private fun wav(): String {
        // Writes value little-endian as size chars; le(8000, 4) gives 0x40, 0x1F, 0, 0, all below
        // 128.
        fun le(value: Int, size: Int) = (0 until size).map { (value shr (8 * it) and 0xff).toChar() }.joinToString("")
        // Fields follow the WAV header order: total size, a 16-byte fmt chunk, format 1, one
        // channel, 8000 Hz, 8000 bytes per second, block align 1, 8 bits, then a 64-byte data
        // chunk of "@" samples.
        return "RIFF" + le(100, 4) + "WAVEfmt " + le(16, 4) + le(1, 2) + le(1, 2) + le(8000, 4) + le(8000, 4) +
            le(1, 2) + le(8, 2) + "data" + le(64, 4) + "@".repeat(64)
    }

    @Test
    fun trackButtonOpensTheDialogWhenThereAreTracks() {
        val player = play("Canal B")
        // Waits until the track selector reports tracks for the served WAV, the precondition under
        // which the button is expected to open the dialog.
        runUntil("the tracks") { TrackSelectionDialog.hasTracks(player.field("trackSelector") as com.google.android.exoplayer2.trackselection.DefaultTrackSelector) }
        player.findViewById<View>(R.id.ivTrackSelection).performClick()
        idle()
        assertTrue(player.supportFragmentManager.fragments.any { it is TrackSelectionDialog })
    }

    /**
     * Sends a down, two moves and an up at a fixed x, going upward from y 800 to 500 over 150 ms.
     */
    private fun swipe(view: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 800f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 700f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 500f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 500f, 0))
    }

    @Test
    fun swipingChangesBrightnessAndVolume() {
        val player = play("Canal A")
        val view = player.findViewById<View>(R.id.pvExo)
        // Gives the player view a 1080 pixel width, so x 100 falls on the left side and x 1000 on
        // the right.
        view.measure(1080, 1920)
        view.layout(0, 0, 1080, 1920)
        val brilho = player.findViewById<ProgressBar>(R.id.pbPlayerBrilho)
        val volume = player.findViewById<ProgressBar>(R.id.pbPlayerVolume)
        assertEquals(50, brilho.progress)
        val (brilhoAntes, volumeAntes) = brilho.progress to volume.progress
        // An upward swipe on the left raises brightness and shows its panel; the same swipe on the
        // right raises volume.
        swipe(view, 100f)
        assertTrue(brilho.progress > brilhoAntes)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.llPlayerBrilho).visibility)
        swipe(view, 1000f)
        assertTrue(volume.progress > volumeAntes)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.llPlayerVolume).visibility)
    }
}
