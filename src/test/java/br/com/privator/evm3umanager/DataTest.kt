/*
 * Checks the data layer under Robolectric: the M3U parser filling a PlaylistIptv, playlists
 * written through PlaylistRepository surviving a close and reopen of the ObjectBox store, and
 * favourites after a playlist is replaced. Playlists come from the shared m3u() text and the
 * storePlaylist() helper. Every test ends by closing whatever store the application has open at
 * that point.
 */
package br.com.privator.evm3umanager

import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.ItemListaFields
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.playlist.M3uParser
import br.com.privator.evm3umanager.repository.PlaylistRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataTest {

    /**
     * Also runs after the test that closes and reopens the store, so it closes the store opened by
     * the last onCreate call.
     */
    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    /**
     * Every ItemLista flagged favorito in the whole store, across all playlists rather than one.
     */
    private fun favourites() = MainApplication.getBoxStore().boxFor(ItemLista::class.java).query()
        .equal(ItemListaFields.favoritoProperty, true).build().find()

    @Test
    fun parserReadsNameLogoGroupsTitlesAndUrls() {
        val playlist = PlaylistIptv()
        M3uParser(RuntimeEnvironment.getApplication()).parse(playlist, m3u())
        assertTrue(playlist.valid)
        assertEquals("Minha Lista", playlist.nome)
        assertEquals("http://img.example/lista.png", playlist.logo)
        assertEquals(listOf("Canal A", "Canal B", "Canal C", "Canal D"), playlist.itens.map { it.nome })
        // Group titles follow channel order; the fourth channel is expected to get "Sem
        // categoria".
        assertEquals(listOf("Notícias", "Esportes", "Esportes", "Sem categoria"), playlist.itens.map { it.categoria })
        assertEquals("http://img.example/a.png", playlist.itens[0].logo)
        assertEquals("", playlist.itens[1].logo)
        assertEquals("http://tv.example/d.ts", playlist.itens[3].url)

    }

    @Test
    fun storedPlaylistReadsBackAfterReopening() {
        storePlaylist()
        MainApplication.getBoxStore().close()
        // Calling onCreate again reopens the store, so the reads that follow go through a fresh
        // store rather than the objects this test created.
        RuntimeEnvironment.getApplication().onCreate()
        val stored = PlaylistRepository.getAllPlaylists().single()
        assertEquals("Minha Lista", stored.nome)
        assertEquals("http://tv.example/lista.m3u", stored.url)
        assertEquals(4, stored.itens.size)
        val c = stored.itens.first { it.nome == "Canal C" }
        assertEquals("Esportes", c.categoria)
        assertEquals("http://img.example/c.png", c.logo)
        assertEquals("http://tv.example/c.mp4", c.url)
        // The ToOne back-link of a reloaded channel still points at its own playlist's id.
        assertEquals(stored.id, c.playlist.target.id)
    }

    @Test
    fun favouriteCarriesOverByNameAndUrl() {
        val old = storePlaylist()
        old.itens.first { it.nome == "Canal B" }.favorito = true
        PlaylistRepository.savePlaylist(old)
        // Canal B moved to another URL, so it is another channel
        val nova = PlaylistIptv()
        M3uParser(RuntimeEnvironment.getApplication()).parse(nova, m3u().replace("/b.mp4", "/b2.mp4"))
        PlaylistRepository.replacePlaylist(old, nova)
        // The star on the old Canal B is not carried to the entry with the changed URL, so no
        // ItemLista in the store remains a favourite.
        assertTrue(favourites().isEmpty())
    }
}
