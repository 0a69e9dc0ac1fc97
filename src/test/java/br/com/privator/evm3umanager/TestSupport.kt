/*
 * Shared helpers for the Robolectric tests. They run the paused main looper, poll for work done on
 * background threads and read the texts on screen. They also build a sample M3U playlist and store
 * it through the app's own parser and repository, serve HTTP content on loopback and drive the
 * phone main screen's drawer. startMain and storePlaylist both use the box store that
 * MainApplication opens, and startMain expects its Configuracao row to exist already.
 */
package br.com.privator.evm3umanager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.MainActivity
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.playlist.M3uParser
import br.com.privator.evm3umanager.repository.PlaylistRepository
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs what the paused main looper holds. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until the condition holds (work on Dispatchers.IO runs on real threads). */
fun waitUntil(what: String, condition: () -> Boolean) {
    // Polls for up to 15 seconds in 20 ms steps. Each round idles the looper first, so main-thread
    // callbacks posted by background work run before the condition is checked. When time runs out
    // the test fails instead of hanging.
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** The texts of the TextViews (buttons included) on screen under the view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    // A view that is hidden, or has no part inside the window, adds nothing, and its children are
    // not walked either.
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    // A TextView ends the walk with its own text; its children, if any, are not visited.
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A playlist in M3U with a name, a logo and channels in two groups, plus one without a group; Canal A has a domain-like id before its logo. */
fun m3u(host: String = "http://tv.example") = """#EXTM3U pltv-name="Minha Lista" #PLAYLISTV pltv-logo="http://img.example/lista.png"
#EXTINF:-1 tvg-id="canala.br" tvg-logo="http://img.example/a.png" group-title="Notícias",Canal A
$host/a.m3u8
#EXTINF:-1 group-title="Esportes",Canal B
$host/b.mp4
#EXTINF:-1 tvg-logo="http://img.example/c.png" group-title="Esportes",Canal C
$host/c.mp4
#EXTINF:-1,Canal D
$host/d.ts
"""

/** Parses the text with the app's parser and stores the playlist as the playlists screen does. */
fun storePlaylist(text: String = m3u(), url: String = "http://tv.example/lista.m3u"): PlaylistIptv {
    val playlist = PlaylistIptv()
    playlist.url = url
    // The parser fills the given playlist object in place, so the returned playlist carries the
    // parsed channels in itens for the tests to index.
    M3uParser(RuntimeEnvironment.getApplication()).parse(playlist, text)
    PlaylistRepository.savePlaylist(playlist)
    return playlist
}

/** Serves on loopback: path to (content type, body); HEAD gets the headers alone; other paths 404. */
class LoopbackServer {
    /**
     * Maps a request path such as /lista.m3u to the content type and body sent for it.
     */
    val served = mutableMapOf<String, Pair<String, String>>()
    /** Paths whose body comes a second late. */
    val slow = mutableSetOf<String>()
    /**
     * Synchronized because MockWebServer dispatches on its own threads while the test reads the
     * list.
     */
    val requested: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request is recorded, including those that end in 404, so tests can check
                // which paths were asked for.
                requested.add(request.path!!)
                val (type, body) = served[request.path] ?: return MockResponse().setResponseCode(404)
                val response = MockResponse().setHeader("Content-Type", type)
                // setBodyDelay holds back only the body; the headers are sent at once.
                if (request.path in slow) response.setBodyDelay(1, TimeUnit.SECONDS)
                return if (request.method == "HEAD") response else response.setBody(body)
            }
        }
        // Port 0 lets the system choose a free port, which url() reads back from the server.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    fun shutdown() = server.shutdown()
}

/** Opens the drawer, picks the entry and lets the drawer slide closed, as frames are drawn. */
fun openDrawerEntry(main: MainActivity, id: Int) {
    // The drawer opens without animation, but picking an entry closes it with an animation, hence
    // the frames drawn below.
    main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
    idle()
    main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
    val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    // Sixty steps of 16 ms move the clock on by 960 ms and draw the window each time, so
    // animations that advance on drawing, such as the drawer closing, run to their end.
    repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        main.window.decorView.draw(frame)
    }
}

/** Starts the phone main screen with the Chromecast notice already understood. */
fun startMain(): MainActivity {
    val configBox = MainApplication.getBoxStore().boxFor(Configuracao::class.java)
    // Sets the Chromecast flag in the stored Configuracao row before the activity is built, so the
    // main screen starts as if that notice had already been seen. The !! fails if no row exists
    // yet.
    configBox.put(configBox.query().build().findFirst()!!.apply { isChromecastShown = true })
    // setup() runs create, start and resume, and idle() then runs the work those steps posted to
    // the main looper.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}
