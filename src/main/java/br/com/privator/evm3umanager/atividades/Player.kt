/*
 * Plays one playlist entry full screen with ExoPlayer, can hand it to a Cast receiver, and lets
 * the user toggle its favorite flag. onCreate reads positions from the launching intent and starts
 * loadPlaylist. loadPlaylist finds the playlist and item in the object boxes inside a main-thread
 * coroutine and only then calls initPlayer, which builds the player and media source and opens the
 * resume dialog. The player field therefore does not exist until that coroutine has run.
 * currentItem is shared state: the ready state copies its duration, the pause path records its
 * position, and the favorite button flips its flag, and these paths store it back through itemBox.
 * Scrolling on the left half of the video drives screen brightness and on the right half drives
 * volume, while controller visibility switches the overlay buttons and the system bars together.
 */
package br.com.privator.evm3umanager.atividades

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.app.MediaRouteButton

import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.ui.dialogs.AlertDialogFactory
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.models.PlaylistIptvInfo
import br.com.privator.evm3umanager.playlist.AppUtils

import com.crashlytics.android.Crashlytics
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.common.images.WebImage
import com.google.firebase.analytics.FirebaseAnalytics

import java.net.CookieHandler
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Activity whose setup runs in a fixed order: onCreate, then the loadPlaylist coroutine, then
 * initPlayer, then showResumeDialog, and finally preparePlayer, either directly or from a dialog
 * button.
 */
class Player : AppCompatActivity() {

    /**
     * Assigned only in initPlayer, so the lifecycle callbacks test ::player.isInitialized before
     * using it.
     */
    private lateinit var player: SimpleExoPlayer

    /**
     * Start position in milliseconds that preparePlayer passes to seekTo. The resume dialog sets
     * it to 0 or to the item's stored position.
     */
    private var playbackPosition: Long = 0
    /**
     * These two values come from the launching intent, defaulting to 0, and finish returns them
     * unchanged; nothing else in the activity writes them.
     */
    private var playlistPosition: Int = 0
    private var playlistPositionOffset: Int = 0

    /**
     * Built in setupControls; touchListener forwards every touch on the player view to it.
     */
    private lateinit var gestureDetector: GestureDetector
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    /**
     * Used by the player and also handed to TrackSelectionDialog, which decides from it whether
     * there are tracks to offer.
     */
    private lateinit var trackSelector: DefaultTrackSelector

    /**
     * Set in loadPlaylist, or to an empty PlaylistIptv when the lookup throws.
     */
    private lateinit var playlist: PlaylistIptv
    /**
     * Built once in initPlayer and passed to prepare in preparePlayer.
     */
    private lateinit var mediaSource: MediaSource

    private lateinit var castContext: CastContext
    /**
     * Created on the first cast button tap, reused by later taps and released in onDestroy.
     */
    private var castPlayer: CastPlayer? = null

    /**
     * Blocks a second track dialog while one is open; the dialog's dismiss listener clears it.
     */
    private var trackDialogShowing = false
    /**
     * Boxes from the application's store: playlistBox is queried by id in loadPlaylist, and
     * itemBox receives every update made to currentItem.
     */
    private val playlistBox = MainApplication.getBoxStore().boxFor(PlaylistIptv::class.java)
    private val itemBox = MainApplication.getBoxStore().boxFor(ItemLista::class.java)

    /**
     * A default item until loadPlaylist replaces it. If the lookup throws, this item stays and
     * initPlayer works from it.
     */
    private var currentItem: ItemLista = ItemLista()

    /**
     * These lazy lookups must run after setContentView in onCreate, or findViewById finds nothing.
     */
    private val fullscreenButton by lazy { findViewById<FrameLayout>(R.id.exo_fullscreen_button) }

    private val fullscreenIcon by lazy { findViewById<ImageView>(R.id.exo_fullscreen_icon) }

    private val castButton by lazy { findViewById<MediaRouteButton>(R.id.media_route_button) }

    /**
     * Set only in the else branch of createMediaSource's content type check. The exception
     * fallback leaves it false. pausePlayer saves the resume position only when it is true.
     */
    private var progressiveSource: Boolean = false

    /**
     * Runs for every finish call, including the error dialog buttons, and hands the two playlist
     * positions back to the caller with result code 200.
     */
    override fun finish() {
        val returnIntent = Intent()
        returnIntent.putExtra("playlist_position", playlistPosition)
        returnIntent.putExtra("playlist_position_offset", playlistPositionOffset)
        setResult(200, returnIntent)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the application's cookie manager the process-wide default, so HttpURLConnection
        // requests made by the player's HTTP data source share its cookies.
        if (CookieHandler.getDefault() != MainApplication.getCookieManager())
            CookieHandler.setDefault(MainApplication.getCookieManager())
        setContentView(R.layout.activity_player)

        playlistPosition = intent.getIntExtra("playlist_position", 0);
        playlistPositionOffset = intent.getIntExtra("playlist_position_offset", 0);

        // Only launches a coroutine. The player is built later inside it, after onCreate has
        // returned.
        loadPlaylist()

        setupFullscreen()
        setupControls()

        // Volume, brightness and cast are set up only off television, so castContext stays unset
        // on TV and later uses of it sit behind the same isNotTelevision check.
        if (AppUtils.isNotTelevision(this)) {
            initVolume()
            initBrightness()
            setupCast()
        }
    }

    /**
     * Releases both players. The guard covers an activity that is destroyed before the coroutine
     * has built the player.
     */
    override fun onDestroy() {
        if (::player.isInitialized) {
            player.release()
        }
        castPlayer?.release()
        super.onDestroy()
    }

    /**
     * Media keys act on the player directly and return true to consume the event; any other key
     * goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var result = false

        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                // Seeks 30,000 ms ahead, so from 100,000 ms the target is 130,000.
                player.seekTo(player.currentPosition.plus(30000))
                result = true
            }

            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // Seeks 30,000 ms back, so from 10,000 ms the requested position is -20,000.
                player.seekTo(player.currentPosition.plus(-30000))
                result = true
            }

            KeyEvent.KEYCODE_MEDIA_STOP -> {
                player.stop()
                result = true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                player.playWhenReady = true
                val state = player.playbackState
                // After the stop key the player is idle and has to be prepared again.
                if (state == com.google.android.exoplayer2.Player.STATE_IDLE) player.prepare()
                result = true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                player.playWhenReady = false
                result = true
            }

            KeyEvent.KEYCODE_DPAD_CENTER -> {
                // A centre press on a remote brings up the on-screen controls and is consumed.
                findViewById<PlayerView>(ViewIds.pvExo).showController()
                result = true
            }
            else -> result = super.onKeyDown(keyCode, event)
        }

        return result
    }

    override fun onResume() {
        super.onResume()
        // Both resumePlayback and pausePlayer do nothing until the player exists.
        resumePlayback()
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    private fun resumePlayback() {
        if (::player.isInitialized) {
            player.playWhenReady = true
        }
    }

    /**
     * Seeds the brightness bar from the system setting; for example, a stored 128 shows as 128 *
     * 100 / 255 = 50 with integer division. If the setting cannot be read, an alert is shown and
     * the bar keeps its inflated values.
     */
    private fun initBrightness() {
        try {
            val brightness = android.provider.Settings.System.getInt(
                    contentResolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS)
            findViewById<ProgressBar>(ViewIds.pbPlayerBrilho).apply {
                // The system keeps 0..255; the bar shows it as a percent.
                max = 100
                progress = brightness * 100 / 255
            }
        } catch (e: android.provider.Settings.SettingNotFoundException) {
            val builder = AlertDialogFactory.builder()
            builder.setMessage(getString(R.string.player_erro_acesso_brilho))
            builder.setButtonText(getString(R.string.fechar))
            builder.setActivity(this)
            builder.setButtonType(0)
            builder.build().show()
        }
    }

    /**
     * Takes the percent from the brightness bar, so 50 becomes a screenBrightness of 0.5 for this
     * window only. Values at or below 0 are never assigned back to window.attributes, so the
     * window keeps its previous brightness.
     */
    private fun setBrightness(brightness: Int) {
        // Convert the brightness percent to a float value
        val brightnessFloat = brightness.toFloat() / 100
        // Get the current window attributes
        val layoutpars = window.attributes
        // Set the brightness of this window
        layoutpars.screenBrightness = brightnessFloat
        // Apply attribute changes to this window
        if (layoutpars.screenBrightness > 0) {
            window.attributes = layoutpars
        }
    }

    /**
     * The bar counts in hundredths of a volume step so that small scroll distances can move it.
     * With a stream maximum of 15 steps the bar spans 0..1500, and step 7 shows as 700.
     */
    private fun initVolume() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        findViewById<ProgressBar>(ViewIds.pbPlayerVolume).apply {
            max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100
            progress =
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
        }
    }

    /**
     * Turns the bar value back into whole steps by integer division, so 750 sets step 7 and
     * anything below 100 sets 0. FLAG_PLAY_SOUND makes the system play its feedback sound on each
     * change.
     */
    private fun setVolume(volume: Int) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume / 100, AudioManager.FLAG_PLAY_SOUND)
    }

    /**
     * Builds the player and its collaborators, then lets showResumeDialog choose the start
     * position. The listener needs the player, and the media source needs bandwidthMeter, so both
     * come after the build; the view is bound before any prepare.
     */
    private fun initPlayer() {
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()

        val defaultRenderersFactory = DefaultRenderersFactory(this)
        // Prefers extension decoders over the platform ones when both can handle a format.
        defaultRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        trackSelector = DefaultTrackSelector(trackSelectionFactory)
        // Must be created before createMediaSource, which passes it to the HTTP data source
        // factory.
        bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        val loadControl: LoadControl = DefaultLoadControl()

        player = SimpleExoPlayer.Builder(this, defaultRenderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build()

        setupPlayerListener()

        mediaSource = createMediaSource()

        findViewById<PlayerView>(ViewIds.pvExo).apply {
            player = this@Player.player
        }

        // Either prepares at once or waits for a dialog button, so playback may start after the
        // track and favorite buttons are wired.
        showResumeDialog()

        setupTrackSelection()
        setupFavoriteButton()
    }

    /**
     * Shows the item's current flag. Each click flips it, stores the whole item (including any
     * position and duration it holds at that moment) and swaps the icon.
     */
    private fun setupFavoriteButton() {

        val svgFavoritoFull = R.drawable.svg_favorito_full
        val svgFavoritoOutline = R.drawable.svg_favorito_outline
        findViewById<ImageView>(ViewIds.ivFavorito).setImageResource(if (currentItem.favorito) svgFavoritoFull else svgFavoritoOutline)

        findViewById<ImageView>(ViewIds.ivFavorito).setOnClickListener {
            currentItem.favorito = !currentItem.favorito
            itemBox.put(currentItem)

            if (currentItem.favorito) {
                findViewById<ImageView>(ViewIds.ivFavorito).setImageResource(svgFavoritoFull)
            } else {
                findViewById<ImageView>(ViewIds.ivFavorito).setImageResource(svgFavoritoOutline)
            }
            findViewById<PlayerView>(ViewIds.pvExo).hideController()
        }
    }

    /**
     * A click does nothing while a dialog is already open or when the selector reports no tracks.
     */
    private fun setupTrackSelection() {
        findViewById<ImageView>(ViewIds.ivTrackSelection).setOnClickListener {
            if (!trackDialogShowing && TrackSelectionDialog.hasTracks(trackSelector)) {
                trackDialogShowing = true
                TrackSelectionDialog.create(trackSelector, DialogInterface.OnDismissListener { trackDialogShowing = false })
                        .show(supportFragmentManager, null)
            }
        }
    }

    /**
     * Chooses the source type from the extension of the URL's last path segment: a segment ending
     * in .m3u8 gives HLS, .mpd gives DASH, .ism gives Smooth Streaming, and anything else, such as
     * movie.mp4 or a segment with no extension, is played progressively.
     */
    private fun createMediaSource(): MediaSource {

        Timber.d("Video URL: ${currentItem.url}")

        val videoUrl = Uri.parse(currentItem.url)
        var mediaSource: MediaSource
        // The final true allows redirects that switch between http and https, and bandwidthMeter
        // receives the transfer events used for adaptive track selection.
        val dataSourceFactory = DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "evm3umanager"),
                bandwidthMeter,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true)

        try {
            // Any exception while inferring the type or building a source drops to the catch
            // below, which builds a progressive source without setting progressiveSource.
            val type = Util.inferContentType(videoUrl.lastPathSegment)

            mediaSource = when (type) {
                C.TYPE_DASH -> DashMediaSource.Factory(
                        DefaultDashChunkSource.Factory(dataSourceFactory),
                        dataSourceFactory
                ).createMediaSource(videoUrl)

                C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(videoUrl)

                C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(videoUrl)

                else -> {
                    progressiveSource = true
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(videoUrl)
                }
            }

        } catch (e: Exception) {
            mediaSource = ProgressiveMediaSource.Factory(
                    dataSourceFactory
            ).createMediaSource(videoUrl)
        }

        return mediaSource
    }

    /**
     * Turns two kinds of HTTP failure into alerts whose button finishes the activity; any other
     * playback error is only logged. State changes drive the buffering spinner and record the
     * duration once the media is ready.
     */
    private fun setupPlayerListener() {

        player.addListener(object : com.google.android.exoplayer2.Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                error?.let {
                    Timber.d("Erro ao carregar video: ${error.message}")

                    Timber.d("Url video: ${currentItem.url}")

                    val cause = error.cause

                    // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it
                    // has to be tested first, or its more specific message would never show.
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        val builder = AlertDialogFactory.builder()
                        builder.setMessage(getString(R.string.player_erro_invalid_response))
                        builder.setButtonText(getString(R.string.fechar))
                        builder.setActivity(this@Player)
                        builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        builder.setOnButtonClick(View.OnClickListener {
                            finish()
                        })
                        builder.build().show()
                    } else if (cause is HttpDataSource.HttpDataSourceException) {
                        val builder = AlertDialogFactory.builder()
                        builder.setMessage(getString(R.string.player_erro_unable_to_connect))
                        builder.setButtonText(getString(R.string.fechar))
                        builder.setActivity(this@Player)
                        builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        builder.setOnButtonClick(View.OnClickListener {
                            finish()
                        })
                        builder.build().show()
                    }
                }
            }

            // The spinner is visible only while buffering and hidden in every other state,
            // including idle and ended.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
                when (playbackState) {
                    com.google.android.exoplayer2.Player.STATE_BUFFERING -> progressBar.visibility = View.VISIBLE

                    else -> progressBar.visibility = View.INVISIBLE
                }
                // The duration is set on currentItem in memory only. It reaches storage the next
                // time the item is put into itemBox.
                when (playbackState) {
                    com.google.android.exoplayer2.Player.STATE_READY -> {
                        currentItem.duration = player.duration
                    }
                }
            }
        })
    }

    /**
     * Starts playback at playbackPosition in the current window. A single source has window 0, so
     * a playbackPosition of 90,000 starts 90 seconds in.
     */
    private fun preparePlayer() {
        player.playWhenReady = true
        player.prepare(mediaSource)
        if (player.currentWindowIndex != -1) player.seekTo(player.currentWindowIndex, playbackPosition)

    }

    /**
     * A saved position above zero asks whether to continue. With no saved position, playback
     * starts at once from playbackPosition's default of 0.
     */
    private fun showResumeDialog() {

        if (currentItem.position > 0) {

            val showDialog = Dialog(this).apply {
                if (AppUtils.isTelevision(this@Player)) {
                    setContentView(R.layout.tv_dialog_alert)
                } else {
                    setContentView(R.layout.dialog_alert)
                }
            }

            val tvMensagem = showDialog.findViewById<TextView>(R.id.tvDialogMensagem)
            tvMensagem.text = getString(R.string.continuar_reproducao_mensagem)

            // Formats the millisecond position as a UTC date with minutes and seconds only, so
            // hours are not shown. For example, 3,725,000 ms displays as "02:05".
            val position = SimpleDateFormat("mm:ss", Locale.getDefault())
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(currentItem.position)

            val btnSim = showDialog.findViewById<Button>(R.id.btnDialogSim)
            val btnNao = showDialog.findViewById<Button>(R.id.btnDialogNao)


            btnSim.text = getString(R.string.continuar_reproducao_sim)
            // The formatted position goes into the button text as its format argument.
            btnNao.text = getString(R.string.continuar_reproducao_nao, position)

            // btnSim restarts from the beginning, while btnNao resumes at the stored position.
            // Each dismisses the dialog before preparing.
            btnSim.setOnClickListener {
                showDialog.dismiss()
                playbackPosition = 0
                preparePlayer()
            }

            btnNao.setOnClickListener {
                showDialog.dismiss()
                playbackPosition = currentItem.position
                preparePlayer()
            }

            // The width is set after show(), once the dialog window exists. It is 80% of the
            // screen width, for example 864 px on a 1080 px wide display.
            showDialog.show()

            val displayMetrics = resources.displayMetrics
            val dialogWindowWidth = (displayMetrics.widthPixels * 0.8).toInt()
            showDialog.window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            preparePlayer()

        }
    }

    private fun setupCast() {
        // Only reached off television, so castContext is set only there.
        castContext = CastContext.getSharedInstance(this)

        val svgCast = R.drawable.svg_cast

        castButton.apply {
            setRemoteIndicatorDrawable(getDrawable(svgCast))

        }
        // Connects the button to the Cast route chooser. The controller listener shows the button
        // only when the cast state reports devices.
        CastButtonFactory.setUpMediaRouteButton(applicationContext, castButton)

        // The first tap builds the CastPlayer and later taps reuse it. The item is loaded only once
        // a cast session becomes available.
        castButton.setOnClickListener {
            val videoUrl = currentItem.url

            val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

            movieMetadata.putString(MediaMetadata.KEY_TITLE, currentItem.nome)
            movieMetadata.addImage(WebImage(Uri.parse(currentItem.logo)))

            val mediaInfo = MediaInfo.Builder(videoUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/x-unknown")
                    .setMetadata(movieMetadata)
                    .build()

            val mediaQueueItem = MediaQueueItem.Builder(mediaInfo).build()
            val mediaQueueItems = arrayOf(mediaQueueItem)

            val castPlayer = this.castPlayer ?: CastPlayer(castContext).also { this.castPlayer = it }

            // Each tap replaces the session listener, so the queue built on the latest tap is the
            // one that loads when a session becomes available.
            castPlayer.setSessionAvailabilityListener(object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                    FirebaseAnalytics.getInstance(this@Player).apply {

                        val bundle = Bundle()

                        bundle.putString("video_url", currentItem.url)

                        logEvent("chromecast_play", bundle)

                    }
                    // A negative local position starts the receiver at 0; otherwise it starts
                    // where the local player is, for example at 45,000 ms. pausePlayer then stops
                    // local output, which also saves the position for progressive items.
                    if (player.currentPosition < 0) {
                        castPlayer.loadItems(mediaQueueItems, 0, 0, com.google.android.exoplayer2.Player.REPEAT_MODE_OFF)
                    } else {
                        castPlayer.loadItems(mediaQueueItems, 0, player.currentPosition, com.google.android.exoplayer2.Player.REPEAT_MODE_OFF)
                    }
                    pausePlayer()
                }

                // No local action is taken when the session ends.
                override fun onCastSessionUnavailable() {
                }

            })
        }
    }

    /**
     * Every touch first shows the controls, then the event goes to the gesture detector, whose
     * result reports whether the touch was consumed.
     */
    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            findViewById<PlayerView>(ViewIds.pvExo).showController()
            return gestureDetector.onTouchEvent(event)
        }
    }

    /**
     * Keeps the overlay in step with the controller. Hiding the controller enters immersive mode
     * and hides the brightness, volume, track, favorite and cast views. Showing it restores the
     * system bars, the track and favorite icons, and the cast button only when devices exist. The
     * brightness and volume panels come back only through scrolling.
     */
    private fun setupControls() {

        findViewById<PlayerView>(ViewIds.pvExo).apply {

            setControllerVisibilityListener { controllerVisibility ->
                when (controllerVisibility) {
                    View.GONE -> {
                        hideSystemUi()
                        with(this@Player.findViewById<LinearLayout>(ViewIds.llPlayerBrilho)) {
                            if (visibility == View.VISIBLE) {
                                visibility = View.GONE
                            }
                        }
                        with(this@Player.findViewById<LinearLayout>(ViewIds.llPlayerVolume)) {
                            if (visibility == View.VISIBLE) {
                                visibility = View.GONE
                            }
                        }

                        with(this@Player.findViewById<ImageView>(ViewIds.ivTrackSelection)) {
                            if (visibility == View.VISIBLE) {
                                visibility = View.GONE
                            }
                        }
                        with(this@Player.findViewById<ImageView>(ViewIds.ivFavorito)) {
                            if (visibility == View.VISIBLE) {
                                visibility = View.GONE
                            }
                        }
                        if (AppUtils.isNotTelevision(this@Player)) {

                            if (castButton.visibility == View.VISIBLE) {
                                castButton.visibility = View.GONE
                            }
                        }
                    }
                    View.VISIBLE -> {

                        showSystemUi()

                        with(this@Player.findViewById<ImageView>(ViewIds.ivTrackSelection)) {
                            if (visibility == View.GONE) {
                                visibility = View.VISIBLE
                            }
                        }

                        with(this@Player.findViewById<ImageView>(ViewIds.ivFavorito)) {
                            if (visibility == View.GONE) {
                                visibility = View.VISIBLE
                            }
                        }
                        if (AppUtils.isNotTelevision(this@Player)) {

                            // castContext is read only behind isNotTelevision, because setupCast
                            // never runs on television.
                            if (castContext.castState != CastState.NO_DEVICES_AVAILABLE) {
                                castButton.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

        val gestureListener = object : GestureDetector.OnGestureListener {

            override fun onShowPress(e: MotionEvent?) {
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                return true
            }

            // Returning true here keeps the gesture alive. Without it the detector ignores the
            // rest of the touch and onScroll is never called.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return true
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // The gesture's start point e1 decides the side, so one drag stays on brightness
                // or volume even if it crosses the middle of the view.
                val videoPlayLeft: Int = findViewById<PlayerView>(ViewIds.pvExo).width / 2
                if (e1.x < videoPlayLeft) {
                    with(findViewById<LinearLayout>(ViewIds.llPlayerBrilho)) {

                        visibility = View.VISIBLE
                    }

                    with(findViewById<LinearLayout>(ViewIds.llPlayerVolume)) {

                        visibility = View.GONE
                    }

                    with(findViewById<ProgressBar>(ViewIds.pbPlayerBrilho)) {
                        // distanceY is positive when the finger moves up, so upward drags raise
                        // the value. Brightness moves one point per 10 px, so a 35 px step adds 35
                        // / 10 = 3.
                        val newBrilho = progress + (distanceY.toInt() / 10)
                        progress = newBrilho
                        setBrightness(newBrilho)
                    }
                } else {
                    with(findViewById<LinearLayout>(ViewIds.llPlayerVolume)) {

                        visibility = View.VISIBLE
                    }

                    with(findViewById<LinearLayout>(ViewIds.llPlayerBrilho)) {

                        visibility = View.GONE
                    }

                    with(findViewById<ProgressBar>(ViewIds.pbPlayerVolume)) {
                        // Volume moves two bar units per pixel, so 50 px of upward drag adds 100
                        // units, which is one whole step in setVolume.
                        val newVolume = progress + distanceY.toInt() * 2
                        progress = newVolume
                        setVolume(newVolume)
                    }
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {
            }
        }
        gestureDetector = GestureDetector(this, gestureListener)

        // The view's own touch handling is replaced, so every control toggle on touch goes through
        // touchListener.
        findViewById<PlayerView>(ViewIds.pvExo).setOnTouchListener(touchListener)
    }

    /**
     * Called from onPause and when a cast session starts. It saves the position only for
     * progressive sources, and it saves it before pausing.
     */
    private fun pausePlayer() {
        if (::player.isInitialized) {
            // Only progressive sources keep the position for resuming later
            if (progressiveSource) {
                currentItem.position = player.currentPosition
                itemBox.put(currentItem)
            }
            player.playWhenReady = false
        }
    }

    private fun showSystemUi() {
        // Shows the system bars by clearing all the flags
        window.decorView.systemUiVisibility = 0
        actionBar?.hide()
    }

    /**
     * IMMERSIVE_STICKY lets a swipe reveal the bars briefly without clearing these flags, while
     * LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the content laid out at full size as the bars
     * come and go.
     */
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        actionBar?.hide()
    }

    /**
     * On television the fullscreen controls are made invisible and inert. Elsewhere the activity
     * starts immersive, and any change that brings the navigation bar back shows the controller,
     * whose listener then calls showSystemUi.
     */
    private fun setupFullscreen() {
        if (AppUtils.isTelevision(this)) {
            fullscreenButton.apply {
                visibility = View.INVISIBLE
                isFocusable = false
                isClickable = false
            }

            fullscreenIcon.apply {
                visibility = View.INVISIBLE
                isFocusable = false
                isClickable = false
            }
        } else {
            hideSystemUi()
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    findViewById<PlayerView>(ViewIds.pvExo).showController()
                }
            }
            fullscreenButton.setOnClickListener {
                // UNSPECIFIED counts as portrait, so the first tap always locks landscape. Both
                // branches apply immersive mode again after switching the orientation.
                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    fullscreenIcon.setImageResource(R.drawable.svg_exit_fullscreen)
                    hideSystemUi()
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    fullscreenIcon.setImageResource(R.drawable.svg_fullscreen)
                    hideSystemUi()
                }
            }
        }
    }

    /**
     * Runs on the main thread after onCreate has returned. A missing playlist makes findFirst
     * return null, so the !! throws; the exception is logged to Crashlytics and replaced by an
     * empty playlist. initPlayer runs in both cases.
     */
    private fun loadPlaylist() {
        GlobalScope.launch(Dispatchers.Main) {

            val playlistId = intent.getLongExtra("playlist_id", 0)

            try {
                playlist = playlistBox.query().apply {
                    equal(PlaylistIptvInfo.idProperty, playlistId)
                }.build().findFirst()!!

                val playlistItemID = intent.getLongExtra("playlist_position_ID", 0)

                // Selects the entry by the item id from the intent, defaulting to 0. If this
                // throws, currentItem keeps its default value.
                currentItem = playlist.itens.getById(playlistItemID)

            } catch (e: Exception) {
                Crashlytics.logException(e)
                playlist = PlaylistIptv()
            }
            initPlayer()
        }
    }
}
