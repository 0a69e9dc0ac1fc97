package br.com.privator.evm3umanager.models

/** The app settings, kept in a single row. */
class Configuracao {
    var id: Long = 0
    var verWifi: Boolean = false
    var playerType: Int = 0
    var mostraCard: Boolean = false
    var isChromecastShown: Boolean = false
    var consent: Int = 0
}
