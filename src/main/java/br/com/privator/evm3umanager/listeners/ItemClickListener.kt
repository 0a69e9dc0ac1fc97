/*
 * One callback for list row clicks, carrying the clicked view.
 */
package br.com.privator.evm3umanager.listeners

import android.view.View

/**
 * Receives a click on a list row and the adapter position it had at click time.
 */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
