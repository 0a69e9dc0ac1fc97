/*
 * Holds one stored playlist with its source, state and update time. Its items hang off the itens
 * backlink, which is filled from the items whose playlist relation points at this id. The full
 * constructor is the one the store calls when reading, and it takes logo before nome, as stored.
 */
package br.com.privator.evm3umanager.models

import io.objectbox.BoxStore
import io.objectbox.relation.ToMany
import java.util.Date

/** A stored playlist. Its items are the ItemLista whose playlist points here. */
class PlaylistIptv() {
    var id: Long = 0
    var nome: String = ""
    var logo: String = ""
    var url: String = ""
    var params: String = ""
    var valid: Boolean = false
    /**
     * Defaults to the moment the object is made. A null passed back by the store is kept, not
     * replaced.
     */
    var dataAtualizacao: Date? = Date()
    var fromFile: Boolean = false

    /** Backlink of ItemLista.playlist. */
    @JvmField
    var itens: ToMany<ItemLista> = ToMany(this, PlaylistIptvInfo.itensListaRelation)

    /** Used by ObjectBox when reading: the stored properties in the order of ObjectBoxModel. */
    constructor(
        id: Long, logo: String?, nome: String?, url: String?, params: String?,
        valid: Boolean, dataAtualizacao: Date?, fromFile: Boolean
    ) : this() {
        this.id = id
        this.logo = logo ?: ""
        this.nome = nome ?: ""
        this.url = url ?: ""
        this.params = params ?: ""
        this.valid = valid
        this.dataAtualizacao = dataAtualizacao
        this.fromFile = fromFile
    }

    /** Set by ObjectBox; ToOne and ToMany look this field up by name. */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null
}
