package br.com.privator.evm3umanager

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.playlist.M3uParser
import br.com.privator.evm3umanager.repository.PlaylistRepository
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs what the paused main looper holds. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until the condition holds (work on Dispatchers.IO runs on real threads). */
fun waitUntil(what: String, condition: () -> Boolean) {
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
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A playlist in M3U with a name, a logo and channels in two groups, plus one without a group. */
fun m3u(host: String = "http://tv.example") = """#EXTM3U pltv-name="Minha Lista" #PLAYLISTV pltv-logo="http://img.example/lista.png"
#EXTINF:-1 tvg-logo="http://img.example/a.png" group-title="Notícias",Canal A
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
    M3uParser(RuntimeEnvironment.getApplication()).parse(playlist, text)
    PlaylistRepository.savePlaylist(playlist)
    return playlist
}

/** Serves on loopback: path to (content type, body); HEAD gets the headers alone; other paths 404. */
class LoopbackServer {
    val served = mutableMapOf<String, Pair<String, String>>()
    val requested: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requested.add(request.path!!)
                val (type, body) = served[request.path] ?: return MockResponse().setResponseCode(404)
                val response = MockResponse().setHeader("Content-Type", type)
                return if (request.method == "HEAD") response else response.setBody(body)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    fun shutdown() = server.shutdown()
}
