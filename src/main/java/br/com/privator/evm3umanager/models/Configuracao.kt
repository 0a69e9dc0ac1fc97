/*
 * A plain settings holder that ObjectBox persists through ConfiguracaoInfo and ConfiguracaoCursor.
 * The no-argument constructor gives the defaults, and the full one rebuilds a stored row.
 */
package br.com.privator.evm3umanager.models

/** The app settings, kept in a single row. */
class Configuracao() {
    var id: Long = 0
    var verWifi: Boolean = false
    /**
     * Holds 0 to 4, as chosen in ConfigFragment and read by ListaItensPlaylist.
     */
    var playerType: Int = 0
    var mostraCard: Boolean = false
    var isChromecastShown: Boolean = false
    var consent: Int = 0

    /** Used by ObjectBox when reading: the stored properties in the order of ObjectBoxModel. */
    constructor(
        id: Long, verWifi: Boolean, playerType: Int, mostraCard: Boolean,
        isChromecastShown: Boolean, consent: Int
    ) : this() {
        this.id = id
        this.verWifi = verWifi
        this.playerType = playerType
        this.mostraCard = mostraCard
        this.isChromecastShown = isChromecastShown
        this.consent = consent
    }
}
