/*
 * Holds the history as one entity whose only data is a to-many relation to ItemLista.
 */
package br.com.privator.evm3umanager.models

import io.objectbox.BoxStore
import io.objectbox.relation.ToMany

/** The watch history, kept in a single row with id 1. */
class Historico {
    var id: Long = 0

    /** Stored as the standalone relation listaItens. */
    @JvmField
    var itens: ToMany<ItemLista> = ToMany(this, HistoricoInfo.listaItens)

    /** Set by ObjectBox; ToMany looks this field up by name. */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null
}
