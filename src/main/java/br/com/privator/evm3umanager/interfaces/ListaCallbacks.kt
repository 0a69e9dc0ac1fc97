package br.com.privator.evm3umanager.interfaces

/**
 * Marks the screens that list the contents of one playlist.
 */
interface ListaCallbacks
