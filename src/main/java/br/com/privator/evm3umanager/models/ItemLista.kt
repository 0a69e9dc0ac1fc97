package br.com.privator.evm3umanager.models

import io.objectbox.BoxStore
import io.objectbox.relation.ToOne

/** A channel or video of a playlist. */
class ItemLista {
    var id: Long = 0
    var nome: String = ""
    var url: String = ""
    var logo: String = ""
    var categoria: String = ""
    var online: Boolean = false
    var position: Long = 0
    var duration: Long = 0
    var verified: Boolean = false
    var favorito: Boolean = false

    /** Stored as playlistId. */
    @JvmField
    var playlist: ToOne<PlaylistIptv> = ToOne(this, ItemListaFields.playlist)

    /** Set by ObjectBox; ToOne and ToMany look this field up by name. */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null
}
