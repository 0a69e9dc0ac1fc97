package br.com.privator.evm3umanager.repository

import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.PlaylistIptv
import io.objectbox.Box
import io.objectbox.relation.ToMany

/**
 * The boxes are taken from MainApplication.getBoxStore() on each use, so the store must exist
 * before first use and a store opened again is the one used.
 */
object PlaylistRepository {

    private val playlistBox: Box<PlaylistIptv> get() = MainApplication.getBoxStore().boxFor(PlaylistIptv::class.java)
    private val itemBox: Box<ItemLista> get() = MainApplication.getBoxStore().boxFor(ItemLista::class.java)

    fun getAllPlaylists(): MutableList<PlaylistIptv> {
        return playlistBox.query().build().find()
    }

    fun savePlaylist(lista: PlaylistIptv) {
        saveItems(lista.itens)
        playlistBox.put(lista)

    }

    private fun saveItems(itens: ToMany<ItemLista>) {
        itemBox.put(itens)
    }


    /**
     * Its items go with it, so no favourite or history entry is left without its playlist.
     */
    fun removePlaylist(lista: PlaylistIptv) {
        itemBox.remove(lista.itens)
        playlistBox.remove(lista)
    }

    /**
     * Favourites carry over only when both nome and url match exactly; each old favourite is
     * compared against every new item.
     */
    fun replacePlaylist(playlistAntiga: PlaylistIptv, playlistNova: PlaylistIptv) {
        // The items are read again from the store, where favourites starred since they were
        // loaded are.
        playlistAntiga.itens.reset()
        for (canalAntigo in 0 until playlistAntiga.itens.size) {

            if (playlistAntiga.itens[canalAntigo].favorito) {
                for (canalNovo in 0 until playlistNova.itens.size) {
                    if (playlistAntiga.itens[canalAntigo].nome == playlistNova.itens[canalNovo].nome) {
                        if (playlistAntiga.itens[canalAntigo].url == playlistNova.itens[canalNovo].url) {
                            playlistNova.itens[canalNovo].favorito = true
                        }
                    }
                }
            }
        }

        // These calls run after the favourite flags have been copied onto playlistNova's items.
        removePlaylist(playlistAntiga)
        savePlaylist(playlistNova)
    }

}
