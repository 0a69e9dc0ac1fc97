/*
 * Drives the category, channel and player screens against a playlist served by a local loopback
 * server and stored before each test. The stored list holds the m3u base entries plus one Esportes
 * entry with no URL: five channels in all, one Notícias, three Esportes and one without a
 * category. Each test builds a screen, clicks rows or menu items, and checks the started activity,
 * the alert, the history or the refreshed playlist.
 */
package br.com.privator.evm3umanager

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.privator.evm3umanager.adapters.CategoriaAdapter
import br.com.privator.evm3umanager.adapters.ItemListaAdapter
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.ListaCategorias
import br.com.privator.evm3umanager.atividades.ListaItensPlaylist
import br.com.privator.evm3umanager.atividades.Player
import br.com.privator.evm3umanager.atividades.tv.TvListaCategorias
import br.com.privator.evm3umanager.adapters.categorias.CategoryAdapter
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.repository.PlaylistRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CategoriesAndPlayTest {

    private val server = LoopbackServer()
    private lateinit var playlist: PlaylistIptv
    private val configBox = MainApplication.getBoxStore().boxFor(Configuracao::class.java)

    @Before
    fun store() {
        // The added entry has no URL line after it, which blankUrlIsInvalid relies on.
        val text = m3u(server.url("")) + "#EXTINF:-1 group-title=\"Esportes\",Sem URL\n"
        // The stored source is the server's list URL, which the info dialog and the
        // pull-to-refresh test read back.
        playlist = storePlaylist(text, server.url("/lista.m3u"))
    }

    @After
    fun stop() {
        server.shutdown()
        MainApplication.getBoxStore().close()
    }

    /**
     * Needs a Configuracao already stored: the first one found gets the change and is put back. A
     * null from findFirst fails the test.
     */
    private fun setConfig(change: Configuracao.() -> Unit) =
        configBox.put(configBox.query().build().findFirst()!!.apply(change))

    private fun RecyclerView.clickRow(position: Int) {
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        measure(1080, 1920)
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun categories(): ListaCategorias = Robolectric.buildActivity(
        ListaCategorias::class.java, Intent().putExtra("playlist_id", playlist.id)
    ).setup().get().also { idle() }

    private fun categoryRows(screen: ListaCategorias): List<String> {
        val adapter = screen.findViewById<RecyclerView>(R.id.rvCategoriaItens).adapter as CategoriaAdapter
        // Each row becomes its name and count, for example "Esportes 3".
        return (0 until adapter.itemCount).map { adapter.getItem(it).let { c -> "${c.nome} ${c.quantidade}" } }
    }

    /** The channels of a category, as ListaCategorias opens them. */
    private fun channels(categoria: String): ListaItensPlaylist = Robolectric.buildActivity(
        ListaItensPlaylist::class.java, Intent().putExtra("categoria", categoria).putExtra("playlist_id", playlist.id)
    ).setup().get().also { idle() }

    private fun ListaItensPlaylist.tap(nome: String) {
        val rows = findViewById<RecyclerView>(R.id.rvItens)
        val adapter = rows.adapter as ItemListaAdapter
        // Takes the first row whose name matches, so names must be unique; a name that is missing
        // throws NoSuchElementException.
        rows.clickRow((0 until adapter.itemCount).first { adapter.getItem(it).nome == nome })
    }

    /**
     * Reads the Historico with id 1 and lists the names of its items.
     */
    private fun history() = MainApplication.getBoxStore().boxFor(Historico::class.java).get(1).itens.map { it.nome }

    private fun alertText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialogMensagem).text.toString()

    @Test
    fun categoriesScreenCountsFiltersAndShowsInfo() {
        val screen = categories()
        assertEquals(listOf("todososcanais 5", "Notícias 1", "Esportes 3", "Sem categoria 1"), categoryRows(screen))
        val rows = screen.findViewById<RecyclerView>(R.id.rvCategoriaItens)
        rows.measure(1080, 1920)
        rows.layout(0, 0, 1080, 1920)
        assertEquals("Todos os canais", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvNomeCategoria).text.toString())

        val menu = screen.findViewById<Toolbar>(R.id.my_toolbar).menu
        (menu.findItem(R.id.menu_item_pesquisar).actionView as SearchView).setQuery("esp", false)
        // The filter finishes later, hence the wait; lowercase "esp" still keeps Esportes, so the
        // match ignores case.
        waitUntil("the filter") { categoryRows(screen) == listOf("Esportes 3") }

        shadowOf(screen).clickMenuItem(R.id.menu_item_info)
        val info = ShadowDialog.getLatestDialog()
        assertEquals("Minha Lista", info.findViewById<TextView>(R.id.tvNomePlaylist).text.toString())
        assertEquals(server.url("/lista.m3u"), info.findViewById<TextView>(R.id.tvUrl).text.toString())

        // After filtering, position 0 is the Esportes row, so the started screen gets categoria
        // Esportes.
        rows.clickRow(0)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ListaItensPlaylist::class.java.name, opened.component!!.className)
        assertEquals("Esportes", opened.getStringExtra("categoria"))
    }

    @Test
    fun tvCategoriesScreenOpensTheChannels() {
        val screen = Robolectric.buildActivity(TvListaCategorias::class.java, Intent().putExtra("playlist_id", playlist.id))
            .setup().get()
        idle()
        val rows = screen.findViewById<RecyclerView>(R.id.rvCategoriaItens)
        val adapter = rows.adapter as CategoryAdapter
        assertEquals(listOf(5, 1, 3, 1), (0 until adapter.itemCount).map { adapter.getItem(it).quantidade })
        rows.measure(1080, 1920)
        rows.layout(0, 0, 1080, 1920)
        // Position 2 is Esportes, since the TV counts come in the same order as the phone screen.
        // The click goes to the inner llCategoriaRow view, not to the item view.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.llCategoriaRow).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ListaItensPlaylist::class.java.name, opened.component!!.className)
        assertEquals("Esportes", opened.getStringExtra("categoria"))
    }

    @Test
    fun tapPlaysChannelInPlayerAndKeepsHistory() {
        val screen = channels("Esportes")
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.rvItens).adapter!!.itemCount)
        screen.tap("Canal C")
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(Player::class.java.name, started.component!!.className)
        val item = playlist.itens.first { it.nome == "Canal C" }
        // The player gets the tapped item's id and the playlist id, and the tap adds the item to
        // history.
        assertEquals(item.id, started.getLongExtra("playlist_position_ID", 0))
        assertEquals(playlist.id, started.getLongExtra("playlist_id", 0))
        assertEquals(listOf("Canal C"), history())
    }

    @Test
    fun withoutWifiTheUserIsAskedAndNoPlaysNothing() {
        setConfig { verWifi = true }
        val screen = channels("todososcanais")
        screen.tap("Canal A")
        assertEquals(screen.getString(R.string.mensagem_sem_wifi), alertText())
        // Answering no starts nothing and leaves history empty, so an item is recorded only once
        // playing goes ahead.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDialogNao).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun missingPlayerAppIsNamed() {
        setConfig { playerType = 1 }
        // With checkActivities on, Robolectric fails to start an activity that no app handles.
        // Choosing the external player, playerType 1, therefore ends in the alert naming it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val screen = channels("todososcanais")
        screen.tap("Canal A")
        assertEquals(screen.getString(R.string.tipo_player_erro, "MX Player"), alertText())
    }

    @Test
    fun blankUrlIsInvalid() {
        val screen = channels("todososcanais")
        // The tapped entry has an empty URL and is refused before any screen starts.
        screen.tap("Sem URL")
        assertEquals(screen.getString(R.string.url_invalida), alertText())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun pullToRefreshReplacesPlaylistFromServer() {
        // The infix to binds looser than +, so the pair is the content type and the whole new
        // list. That list drops the entry without a URL and adds one Filmes channel.
        server.served["/lista.m3u"] = "audio/x-mpegurl" to m3u(server.url("")) + "#EXTINF:-1 group-title=\"Filmes\",Filme\n${server.url("/f.mp4")}\n"
        val screen = categories()
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The listener is a private field of SwipeRefreshLayout; calling it directly runs the
        // refresh without a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("the refreshed categories") { categoryRows(screen).last() == "Filmes 1" }
        assertEquals("todososcanais 5", categoryRows(screen).first())
        // Still five items after the refresh (four base ones plus Filme) in a single playlist, so
        // the list was replaced, not added alongside.
        assertEquals(5, PlaylistRepository.getAllPlaylists().single().itens.size)
        shadowOf(screen).clickMenuItem(android.R.id.home)
        // Leaving through home sets result code 101 for the screen that opened this one.
        assertEquals(101, shadowOf(screen).resultCode)
    }
}
