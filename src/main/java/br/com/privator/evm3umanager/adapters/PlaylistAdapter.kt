/*
 * Shows IPTV playlists in a RecyclerView, one row per PlaylistIptv with its logo, name, URL and
 * item count. Rows are inflated and wired to the listener once in onCreateViewHolder, then filled
 * from the current list in onBindViewHolder whenever they are reused. updatePlaylists replaces the
 * list and redraws every row.
 */
package br.com.privator.evm3umanager.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.PlaylistIptv
import com.bumptech.glide.Glide

open class PlaylistAdapter(
    mListaPlaylists: List<PlaylistIptv>,
    protected val mContext: Context,
    protected val mListener: ItemClickListener
) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>(){

    /**
     * Read by getItem, getItemCount and onBindViewHolder, so click positions index into whichever
     * list was set last.
     */
    private var playlists : List<PlaylistIptv>
    init {
        playlists = mListaPlaylists
    }

    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(ViewIds.ivIconePlaylist)
        val name: TextView = itemView.findViewById(ViewIds.tvNomePlaylist)
        val url: TextView = itemView.findViewById(ViewIds.tvUrlPlaylist)
        val count: TextView = itemView.findViewById(ViewIds.tvQtdItensPlaylist)
        val dots: ImageView = itemView.findViewById(ViewIds.ivDots)
    }

    fun getItem(position: Int) : PlaylistIptv {
        return playlists[position]
    }

    override fun getItemCount(): Int {
        return playlists.size
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {

        val playlist = playlists[position]

        // A blank logo shows the fallback drawable directly; otherwise Glide shows it as a
        // placeholder until the load finishes, so a reused row doesn't keep the previous
        // playlist's image meanwhile.
        if (playlist.logo.trim().isEmpty()) {
            holder.icon.setImageResource(R.drawable.svg_sem_foto)
        } else {
            Glide.with(mContext).load(playlist.logo)
                .placeholder(R.drawable.svg_sem_foto)
                .into(holder.icon)
        }
        if (playlist.nome.trim().isEmpty()) {
            holder.name.text = mContext.getString(R.string.lista_sem_nome)
        } else {
            holder.name.text = playlist.nome
        }
        holder.url.text = playlist.url
        // The count is the size of the playlist's item list, e.g. 12 items shows "12".
        holder.count.text = String.format("%s", playlist.itens.size)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_row_playlists, parent,false)
        val holder = PlaylistViewHolder(view)

        // The row and the dots icon report to the same listener, which must tell them apart by the
        // View it gets; the position is read at click time and is -1 (NO_POSITION) if the row is
        // unbound.
        view.setOnClickListener {
            mListener.onItemClick(it, holder.adapterPosition)
        }

        holder.dots.setOnClickListener{
            mListener.onItemClick(it, holder.adapterPosition)
        }
        return holder
    }

    fun updatePlaylists(listaPlaylists: List<PlaylistIptv>) {
        playlists = listaPlaylists
        // Redraws every row, since no per-item change is computed.
        notifyDataSetChanged()
    }

}
