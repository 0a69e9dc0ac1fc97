/*
 * Keeps a string given to the constructor, which callers can read but not reassign.
 */
package br.com.privator.evm3umanager.holders

class TextHolder(texto: String) {
    var text: String = ""
        private set

    init {
        this.text = texto
    }
}
