/*
 * Subclasses the shared playlist adapter to inflate the TV row layout and wire its click targets.
 * Data binding and the item list stay with the parent.
 */
package br.com.privator.evm3umanager.adapters.categorias

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.PlaylistIptv

/**
 * The playlists screen's rows. Besides the row itself, its edit, update, verify and delete actions
 * report through the same listener, told apart by the id of the clicked view.
 */
class PlaylistAdapter(playlists: List<PlaylistIptv>, context: Context, listener: ItemClickListener) :
    br.com.privator.evm3umanager.adapters.PlaylistAdapter(playlists, context, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.tv_recyclerview_row_playlists, parent, false)
        val holder = PlaylistViewHolder(view)
        // The whole row and its four action views all call the same listener, and the receiver
        // tells them apart by view id. holder.adapterPosition is read at click time, so a row that
        // moved since binding reports where it is now; it is -1 (NO_POSITION) while the row is
        // being removed.
        for (id in intArrayOf(R.id.llItemRow, R.id.llEditar, R.id.llAtualizar, R.id.llVerificar, R.id.llDeletar)) {
            view.findViewById<View>(id).setOnClickListener { mListener.onItemClick(it, holder.adapterPosition) }
        }
        return holder
    }

    fun updateItems(items: List<PlaylistIptv>) = updatePlaylists(items)
}
