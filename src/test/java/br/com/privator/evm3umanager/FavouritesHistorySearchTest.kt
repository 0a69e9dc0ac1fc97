/*
 * Drives the favourites, history and super-search screens end to end under Robolectric over two
 * stored playlists of four channels each, the second naming its channels "Rádio" instead of
 * "Canal". Channels are starred or played from the ListaItensPlaylist screen, then MainActivity is
 * started and the matching drawer entry must list them. Clicking a listed row must start Player
 * with that channel's id, read back from the shadow activity's started intents. Rows are found by
 * name in an ItemListaAdapter after a forced layout.
 */
package br.com.privator.evm3umanager

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.adapters.ItemListaAdapter
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.ListaItensPlaylist
import br.com.privator.evm3umanager.atividades.MainActivity
import br.com.privator.evm3umanager.atividades.Player
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.models.PlaylistIptv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FavouritesHistorySearchTest {

    private lateinit var primeira: PlaylistIptv
    private lateinit var segunda: PlaylistIptv

    @Before
    fun store() {
        primeira = storePlaylist()
        // Same channel list under another base URL with Canal replaced by Rádio, so the two
        // playlists hold eight distinct channels, such as Canal D and Rádio D.
        segunda = storePlaylist(m3u("http://outra.example").replace("Canal", "Rádio"), "http://outra.example/lista.m3u")
    }

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    private fun channels(playlist: PlaylistIptv) = Robolectric.buildActivity(
        ListaItensPlaylist::class.java, Intent().putExtra("categoria", "todososcanais").putExtra("playlist_id", playlist.id)
    ).setup().get().also { idle() }

    /**
     * Lays the list out at 1080 by 1920 so view holders get bound, then finds the adapter position
     * whose item has this name; first throws if no item matches, and !! fails if that position has
     * no bound holder.
     */
    private fun RecyclerView.row(nome: String): View {
        measure(1080, 1920)
        layout(0, 0, 1080, 1920)
        val adapter = adapter as ItemListaAdapter
        return findViewHolderForAdapterPosition((0 until adapter.itemCount).first { adapter.getItem(it).nome == nome })!!.itemView
    }

    /**
     * Names in adapter order, read from the adapter's items rather than from the views on screen.
     */
    private fun shown(list: RecyclerView) =
        (list.adapter as ItemListaAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it).nome } }

    /**
     * Opens the drawer entry and waits until the list with the given id exists and has an adapter
     * before returning it.
     */
    private fun screen(main: MainActivity, entry: Int, list: Int): RecyclerView {
        openDrawerEntry(main, entry)
        waitUntil("the list") { main.findViewById<RecyclerView>(list)?.adapter != null }
        return main.findViewById(list)
    }

    /**
     * Consumes the next activity the shadow recorded as started, requires it to be Player, and
     * returns the playlist_position_ID extra, 0 if absent.
     */
    private fun MainActivity.playedItem(): Long {
        val started = shadowOf(this).nextStartedActivity
        assertEquals(Player::class.java.name, started.component!!.className)
        return started.getLongExtra("playlist_position_ID", 0)
    }

    @Test
    fun starredChannelsAreTheFavouritesAndPlay() {
        channels(primeira).findViewById<RecyclerView>(R.id.rvItens).row("Canal B").findViewById<View>(R.id.ivFavorito).performClick()
        channels(segunda).findViewById<RecyclerView>(R.id.rvItens).row("Rádio D").findViewById<View>(R.id.ivFavorito).performClick()
        val main = startMain()
        val list = screen(main, R.id.nav_favoritos, R.id.rvFavoritosItens)
        // Favourites from both playlists appear together in one list, Canal B before Rádio D.
        assertEquals(listOf("Canal B", "Rádio D"), shown(list))
        list.row("Rádio D").performClick()
        idle()
        assertEquals(segunda.itens.first { it.nome == "Rádio D" }.id, main.playedItem())
    }

    @Test
    fun playedChannelsAreTheHistoryUntilCleared() {
        val canais = channels(primeira)
        canais.findViewById<RecyclerView>(R.id.rvItens).row("Canal C").performClick()
        canais.findViewById<RecyclerView>(R.id.rvItens).row("Canal A").performClick()
        val main = startMain()
        val list = screen(main, R.id.nav_historico, R.id.rvHistoricoItens)
        // Compared as sets, so only membership is checked and not the order the history shows.
        assertEquals(setOf("Canal C", "Canal A"), shown(list).toSet())
        shadowOf(main).clickMenuItem(R.id.menu_historico_deletar)
        // Clearing empties the list at once.
        assertEquals(0, list.adapter!!.itemCount)
        MainApplication.getBoxStore().close()
        RuntimeEnvironment.getApplication().onCreate()
        // After a close and reopen, the Historico with id 1 still has no items, so the clear was
        // stored and not only shown.
        assertEquals(0, MainApplication.getBoxStore().boxFor(Historico::class.java).get(1).itens.size)
    }

    @Test
    fun superSearchFindsChannelsAcrossPlaylistsAndPlays() {
        val main = startMain()
        val list = screen(main, R.id.nav_super_pesquisa, R.id.rvSuperPesquisa)
        val text = main.findViewById<EditText>(R.id.etSuperPesquisa)
        // Before anything is typed, all eight channels of both playlists are listed.
        assertEquals(8, shown(list).size)
        text.setText("d")
        // Typing "d" keeps every name containing that letter: Canal D and all four Rádio channels,
        // because Rádio itself contains a d.
        waitUntil("the matches") { shown(list).toSet() == setOf("Canal D", "Rádio A", "Rádio B", "Rádio C", "Rádio D") }
        list.row("Rádio D").performClick()
        idle()
        val item = segunda.itens.first { it.nome == "Rádio D" }
        assertEquals(item.id, main.playedItem())
        // Playing from the search also records the channel in history, and it is the only entry
        // because nothing else was played in this test.
        assertEquals(listOf("Rádio D"), MainApplication.getBoxStore().boxFor(Historico::class.java).get(1).itens.map { it.nome })
    }

    @Test
    fun anyAppPlayerWithNoAppInstalledShowsTheAlert() {
        val canais = channels(primeira).findViewById<RecyclerView>(R.id.rvItens)
        // Starring and then playing Canal B puts it in both the favourites and the history screens
        // checked below.
        canais.row("Canal B").findViewById<View>(R.id.ivFavorito).performClick()
        canais.row("Canal B").performClick()
        val configBox = MainApplication.getBoxStore().boxFor(Configuracao::class.java)
        // findFirst()!! needs the Configuracao row to exist already; the changed playerType is
        // stored before MainActivity starts.
        configBox.put(configBox.query().build().findFirst()!!.apply { playerType = 4 })
        val main = startMain()
        // With activity checking on, starting an activity that nothing resolves throws, as on a
        // device where no app handles the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        for ((entry, list) in listOf(R.id.nav_favoritos to R.id.rvFavoritosItens, R.id.nav_historico to R.id.rvHistoricoItens)) {
            screen(main, entry, list).row("Canal B").performClick()
            idle()
            val alert = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialogMensagem)
            assertEquals(main.getString(R.string.nenhum_player_instalado), alert.text.toString())
            // Forgets the dialogs shown so far, so the next pass of the loop reads its own alert
            // as the latest dialog.
            ShadowDialog.reset()
        }
    }
}
