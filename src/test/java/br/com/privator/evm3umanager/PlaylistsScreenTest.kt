/*
 * Drives the playlists screen of MainActivity against a LoopbackServer that serves a four-channel
 * M3U at /lista.m3u, whose channel URLs point back at the same server. Playlists are added by URL
 * or from a file through dialogs, then rows are edited, updated, verified or deleted. Each test
 * checks both the RecyclerView and what PlaylistRepository and the ObjectBox boxes hold. Dialogs
 * are always taken as the latest one shown, so each step has to run after the previous dialog
 * appeared, and downloads are awaited with waitUntil on the store or the adapter.
 */
package br.com.privator.evm3umanager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.MainActivity
import br.com.privator.evm3umanager.components.piechart.PieChart
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.repository.PlaylistRepository
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlaylistsScreenTest {

    private val server = LoopbackServer()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        server.served["/lista.m3u"] = "audio/x-mpegurl" to m3u(server.url(""))
        main = startMain()
    }

    @After
    fun stop() {
        server.shutdown()
        MainApplication.getBoxStore().close()
    }

    /**
     * A getter, so the RecyclerView is looked up again on every use.
     */
    private val rows get() = main.findViewById<RecyclerView>(R.id.rvTvPlaylists)

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Clicks a view inside a dialog, then idles so that effects such as the next dialog are in
     * place before the following lookup.
     */
    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        idle()
    }

    private fun addByUrl(url: String) {
        main.findViewById<View>(R.id.btn_tv_playlists_add_url).performClick()
        val add = dialog()
        add.findViewById<EditText>(R.id.etUrlPlaylist).setText(url)
        click(add, R.id.btnAddPlaylist)
    }

    /**
     * Forces a 1080 by 1920 layout so view holders exist; !! fails if that position was not bound.
     */
    private fun row(position: Int): View {
        rows.measure(1080, 1920)
        rows.layout(0, 0, 1080, 1920)
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun clickRow(position: Int, id: Int) {
        row(position).findViewById<View>(id).performClick()
        idle()
    }

    private fun rowName(position: Int) = row(position).findViewById<TextView>(R.id.tvNomePlaylist).text.toString()

    /** Stars the first channel in the store, as the channels screen does after the rows were drawn. */
    private fun starFirstChannel() = MainApplication.getBoxStore().boxFor(ItemLista::class.java)
        .put(PlaylistRepository.getAllPlaylists().single().itens.first().apply { favorito = true })

    /**
     * Adds the served playlist and waits for exactly one more row, returning the row count from
     * before the add.
     */
    private fun addAndWait(): Int {
        val before = rows.adapter!!.itemCount
        addByUrl(server.url("/lista.m3u"))
        waitUntil("the new row") { rows.adapter!!.itemCount == before + 1 }
        return before
    }

    @Test
    fun addByUrlStoresAndListsThePlaylist() {
        addAndWait()
        val stored = PlaylistRepository.getAllPlaylists().single()
        assertEquals("Minha Lista", stored.nome)
        assertEquals(4, stored.itens.size)
        assertEquals("Minha Lista", rowName(0))
    }

    @Test
    fun statusDialogShowsTheNameAndItsButtonCancels() {
        // The same M3U served at a second path and marked slow, so the add is still running when
        // its status dialog is read.
        server.served["/lenta.m3u"] = server.served["/lista.m3u"]!!
        server.slow += "/lenta.m3u"
        main.findViewById<View>(R.id.btn_tv_playlists_add_url).performClick()
        val add = dialog()
        add.findViewById<EditText>(R.id.etNomePlaylist).setText("Lenta")
        add.findViewById<EditText>(R.id.etUrlPlaylist).setText(server.url("/lenta.m3u"))
        click(add, R.id.btnAddPlaylist)
        val status = dialog()
        // The status dialog shows the name typed into the add dialog.
        assertEquals("Lenta", status.findViewById<TextView>(R.id.tvAddUpdPlaylist).text.toString())
        click(status, R.id.btnAddStatusFechar)
        waitUntil("the download") { "/lenta.m3u" in server.requested }
        // The download was requested and the status dialog closed; two seconds give it time to
        // finish, so an empty store and list show the add was cancelled rather than merely
        // unfinished.
        Thread.sleep(2_000)
        idle()
        assertTrue(PlaylistRepository.getAllPlaylists().isEmpty())
        assertEquals(0, rows.adapter!!.itemCount)
        // leaving the screen while an update downloads still stores it
        addAndWait()
        val old = PlaylistRepository.getAllPlaylists().single()
        // Makes the update's download slow, so it is still running when the drawer switches to
        // another screen.
        server.slow += "/lista.m3u"
        clickRow(0, R.id.llAtualizar)
        click(dialog(), R.id.btnDialogSim)
        openDrawerEntry(main, R.id.nav_favoritos)
        // A single playlist with a new id shows that the update still stored its replacement after
        // the screen was left.
        waitUntil("the update stored after leaving") { PlaylistRepository.getAllPlaylists().singleOrNull()?.let { it.id != old.id } == true }
    }

    @Test
    fun unreachableOrNotM3uIsInvalidAndNothingIsStored() {
        // A path the server does not serve and an HTML page must both end in the invalid-playlist
        // alert.
        server.served["/pagina.html"] = "text/html" to "<html>nada</html>"
        for (path in listOf("/nao-existe.m3u", "/pagina.html")) {
            addByUrl(server.url(path))
            waitUntil("the alert") { dialog().findViewById<TextView>(R.id.tvDialogMensagem)?.text == main.getString(R.string.playlist_invalida) }
        }
        assertTrue(PlaylistRepository.getAllPlaylists().isEmpty())
        assertEquals(0, rows.adapter!!.itemCount)
    }

    @Test
    fun addFromFile() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "lista.m3u")
        // The first pass picks a file that does not exist; the second writes the M3U text into
        // filesDir through apply and picks that file.
        for (picked in listOf(File(file.parent, "sumiu.m3u"), file.apply { writeText(m3u()) })) {
            main.findViewById<View>(R.id.btn_tv_playlists_add_file).performClick()
            // The add-file button must start an ACTION_OPEN_DOCUMENT picker for result, whose
            // answer is fed back as a file Uri.
            val pick = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            idle()
            click(dialog(), R.id.btnAddPlaylist)
            // The existing file ends the loop; the absent one must show the open-file error as the
            // only dialog showing and is then dismissed.
            if (picked.exists()) break
            waitUntil("the file alert") { dialog().findViewById<TextView>(R.id.tvDialogMensagem)?.text == main.getString(R.string.playlist_abrir_arquivo_erro) }
            assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
            click(dialog(), R.id.btnDialogSim)
        }
        waitUntil("the file's row") { rows.adapter!!.itemCount == 1 }
        val stored = PlaylistRepository.getAllPlaylists().single()
        // A playlist added from a file is flagged fromFile.
        assertTrue(stored.fromFile)
        assertEquals(4, stored.itens.size)
        // a file has nothing to download again
        clickRow(0, R.id.llAtualizar)
        click(dialog(), R.id.btnDialogSim)
        // Updating a file playlist shows the from-file message instead of downloading, and no
        // other dialog stays open.
        assertEquals(main.getString(R.string.playlist_from_file), dialog().findViewById<TextView>(R.id.tvDialogMensagem).text.toString())
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun sixthPlaylistShowsUpgradeDialog() {
        // Five playlists are allowed; the sixth attempt shows the limit message instead of the add
        // dialog.
        repeat(5) { addAndWait() }
        main.findViewById<View>(R.id.btn_tv_playlists_add_url).performClick()
        val upgrade = dialog()
        assertEquals(main.getString(R.string.mensagem_maximo_playlist), upgrade.findViewById<TextView>(R.id.tvDialogMensagem).text.toString())
        click(upgrade, R.id.btnDialogSim)
        assertEquals("market://details?id=br.com.privator.evm3umanager.pro", shadowOf(main).nextStartedActivity.dataString)
        // Confirming the upgrade only opens the store page activity; nothing is added.
        assertEquals(5, PlaylistRepository.getAllPlaylists().size)
    }

    @Test
    fun editStoresNameAndUrl() {
        addAndWait()
        starFirstChannel()
        clickRow(0, R.id.llEditar)
        val edit = dialog()
        edit.findViewById<EditText>(R.id.etEditNomePlaylist).setText("Outra")
        edit.findViewById<EditText>(R.id.etEditUrlPlaylist).setText("http://tv.example/outra.m3u")
        click(edit, R.id.btnEditPlaylistSalvar)
        val stored = PlaylistRepository.getAllPlaylists().single()
        assertEquals("Outra", stored.nome)
        assertEquals("http://tv.example/outra.m3u", stored.url)
        // Editing the name and URL keeps the favourite starred by starFirstChannel.
        assertEquals(1, stored.itens.count { it.favorito })
        assertEquals("Outra", rowName(0))
    }

    @Test
    fun updateReplacesPlaylistAndKeepsFavourites() {
        addAndWait()
        val itemBox = MainApplication.getBoxStore().boxFor(ItemLista::class.java)
        val old = PlaylistRepository.getAllPlaylists().single()
        itemBox.put(old.itens.first { it.nome == "Canal A" }.apply { favorito = true })
        // The served list gains a fifth channel, Canal E, before the update is triggered.
        server.served["/lista.m3u"] = "audio/x-mpegurl" to m3u(server.url("")) + "#EXTINF:-1,Canal E\nhttp://tv.example/e.ts\n"
        clickRow(0, R.id.llAtualizar)
        click(dialog(), R.id.btnDialogSim)
        // Waits for a playlist with a new id, since an update replaces the stored playlist instead
        // of changing it in place.
        waitUntil("the replaced playlist") { PlaylistRepository.getAllPlaylists().singleOrNull()?.let { it.id != old.id } == true }
        val stored = PlaylistRepository.getAllPlaylists().single()
        assertEquals(5, stored.itens.size)
        assertEquals(listOf("Canal A"), stored.itens.filter { it.favorito }.map { it.nome })
        // Five ItemLista in the whole box means the old playlist's four channels were removed,
        // while Canal A's favourite moved to the new entry.
        assertEquals(5, itemBox.count())
        // The row is checked apart from the store: its adapter must come to hold the new
        // playlist's id.
        waitUntil("the replaced row") { (rows.adapter as br.com.privator.evm3umanager.adapters.PlaylistAdapter).getItem(0).id == stored.id }
    }

    @Test
    fun verifyStoresOnlineStateOfEachItem() {
        // /ok.ts is served with an empty body while /fora.ts is not served at all, giving one
        // reachable and one unreachable channel.
        server.served["/ok.ts"] = "video/mp2t" to ""
        server.served["/lista.m3u"] = "audio/x-mpegurl" to "#EXTM3U\n#EXTINF:-1,No ar\n${server.url("/ok.ts")}\n#EXTINF:-1,Fora\n${server.url("/fora.ts")}\n"
        addAndWait()
        starFirstChannel()
        // Reads the PieChart's private slices list by reflection to count what it draws.
        val slices = PieChart::class.java.getDeclaredField("slices").apply { isAccessible = true }
        // Run twice, so a repeated verification must give the same result as the first.
        repeat(2) {
            clickRow(0, R.id.llVerificar)
            click(dialog(), R.id.btnDialogSim)
            val status = dialog()
            waitUntil("the end of the check") { status.findViewById<TextView>(R.id.tvMensagemStatus).text == main.getString(R.string.verificacao_finalizada) }
            // With one of the two items answering, the online share is 50.0.
            assertEquals(main.getString(R.string.porcentagem_online, 1.0, 50.0), status.findViewById<TextView>(R.id.tvStatusOnline).text.toString())
            assertEquals(2, (slices.get(status.findViewById<PieChart>(R.id.pieChart)) as List<*>).size)
        }
        val itens = PlaylistRepository.getAllPlaylists().single().itens
        // Items keep list order: the first is online and the second not.
        assertEquals(listOf(true, false), itens.map { it.online })
        // Verifying leaves favorito as it was, so only the first channel stays starred.
        assertEquals(listOf(true, false), itens.map { it.favorito })
        assertTrue(itens.all { it.verified })
    }

    @Test
    fun deleteRemovesRowAndStoredPlaylist() {
        addAndWait()
        starFirstChannel()
        // Gives the first channel a history entry too, so deletion has to clear both favourites
        // and history.
        AppUtils.saveToHistory(PlaylistRepository.getAllPlaylists().single().itens[0])
        clickRow(0, R.id.llDeletar)
        click(dialog(), R.id.btnDialogSim)
        waitUntil("the removal") { PlaylistRepository.getAllPlaylists().isEmpty() }
        assertEquals(0, rows.adapter!!.itemCount)
        // no favourite or history entry is left behind
        assertEquals(0, MainApplication.getBoxStore().boxFor(ItemLista::class.java).count())
        assertTrue(MainApplication.getBoxStore().boxFor(Historico::class.java).get(1).itens.isEmpty())
    }
}
