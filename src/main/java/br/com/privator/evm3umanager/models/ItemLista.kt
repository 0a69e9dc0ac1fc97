/*
 * Holds one stored playlist entry and its link to the playlist that owns it. The store fills it
 * through the full constructor when reading and reads it back through the cursor's getter calls
 * when writing. The playlist relation is a ToOne that keeps only the target id until the target is
 * asked for.
 */
package br.com.privator.evm3umanager.models

import io.objectbox.BoxStore
import io.objectbox.relation.ToOne

/** A channel or video of a playlist. */
class ItemLista() {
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

    /** Used by ObjectBox when reading: the stored properties in the order of ObjectBoxModel. */
    constructor(
        id: Long, nome: String?, url: String?, logo: String?, categoria: String?, online: Boolean,
        position: Long, duration: Long, verified: Boolean, favorito: Boolean, playlistId: Long
    ) : this() {
        this.id = id
        // A null from the store becomes an empty string, so the non-null properties hold even for
        // rows written without that value.
        this.nome = nome ?: ""
        this.url = url ?: ""
        this.logo = logo ?: ""
        this.categoria = categoria ?: ""
        this.online = online
        this.position = position
        this.duration = duration
        this.verified = verified
        this.favorito = favorito
        playlist.targetId = playlistId
    }

    /** Set by ObjectBox; ToOne and ToMany look this field up by name. */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null
}
