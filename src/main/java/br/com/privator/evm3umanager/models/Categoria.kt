/*
 * A plain holder for a category's name, channel count and logo.
 */
package br.com.privator.evm3umanager.models

/** A category of a playlist, built from its items; not stored. */
class Categoria {
    var nome: String = ""
    var quantidade: Int = 0
    var logo: String = ""
}
