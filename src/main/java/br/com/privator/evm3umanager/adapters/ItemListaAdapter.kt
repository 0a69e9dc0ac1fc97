/*
 * Binds ItemLista entries to RecyclerView rows, in a list or card layout, and filters them by a
 * typed search. Each row shows an icon, name, category, online status, a missing-URL marker,
 * playback progress and a favorite toggle. The constructor list is kept for searching, while
 * ItemListaFilter's results replace the displayed list that getItemCount, getItem and
 * onBindViewHolder read. Each bind first shows a letter icon, then starts a Glide load whose
 * ImageLoadListener swaps in the image, and attaches a fresh FavoriteClickListener for that row's
 * item.
 */
package br.com.privator.evm3umanager.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.playlist.AppUtils
import com.bumptech.glide.Glide
import java.util.Locale
import java.util.StringTokenizer

class ItemListaAdapter (private var mListaItens: List<ItemLista>, private val mContext: Context, private val mListener: ItemClickListener, private val card: Boolean = false) : RecyclerView.Adapter<ItemListaAdapter.ItemListaViewHolder>(), Filterable {

    /**
     * Never reassigned, so every search runs over all items passed to the constructor, not over
     * the last result.
     */
    val filteredItens = mListaItens
    private var filtro: ItemListaFilter = ItemListaFilter()

    inner class ItemListaFilter : Filter() {

        // A blank query restores the full list. An item is kept when all words are in its name, or
        // all are in its category; words split between the two fields match neither. Example: with
        // name "Canal Esporte" and category "HD", "esporte canal" keeps the item and "esporte hd"
        // drops it.
        override fun performFiltering(palavrasPesquisadas: CharSequence): FilterResults {
            val results = FilterResults()
            if (palavrasPesquisadas.isNotEmpty()) {
                val filter: ArrayList<ItemLista> = ArrayList()
                for (lista in filteredItens.indices) {
                    if (matchesNome(filteredItens[lista], palavrasPesquisadas) || matchesCategoria(filteredItens[lista], palavrasPesquisadas))
                        filter.add(filteredItens[lista])
                }
                results.count = filter.size
                results.values = filter
            } else {
                results.count = filteredItens.size
                results.values = filteredItens
            }
            return results
        }

        private fun matchesCategoria(lista: ItemLista, palavrasPesquisadas: CharSequence): Boolean {
            // Same rule as matchesNome but applied to the category. It is true for zero words and
            // false as soon as one word is absent, and it compares in upper case under the default
            // locale.
            var matches = true
            val palavras = StringTokenizer(palavrasPesquisadas.toString(), " ")
            for (palavraNumero in 0 until palavras.countTokens()) {
                val palavra = palavras.nextToken()
                if (matches) {
                    matches =  lista.categoria.uppercase(Locale.getDefault()).contains(palavra.uppercase(Locale.getDefault()))
                }
            }
            return matches
        }

        private fun matchesNome(lista: ItemLista, palavrasPesquisadas: CharSequence): Boolean {
            var matches = true
            val palavras = StringTokenizer(palavrasPesquisadas.toString(), " ")
            for (palavraNumero in 0 until palavras.countTokens()) {
                val palavra = palavras.nextToken()
                if (matches) {
                    matches =  lista.nome.uppercase(Locale.getDefault()).contains(palavra.uppercase(Locale.getDefault()))
                }
            }
            return matches
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the UI thread. The cast holds because performFiltering always stores a list
            // of ItemLista.
            mListaItens = results.values as List<ItemLista>
            notifyDataSetChanged()
        }

    }

    class ItemListaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconeLetraLayout: RelativeLayout = itemView.findViewById(R.id.rlIconeLetra)
        val iconeLetraText: TextView = itemView.findViewById(R.id.tvIconeLetra)
        val iconeImage: ImageView = itemView.findViewById(R.id.ivIconeItem)
        val onlineText: TextView = itemView.findViewById(R.id.tvOnline)
        val urlErrorLayout: LinearLayout = itemView.findViewById(R.id.llUrlError)
        val statusLayout: LinearLayout = itemView.findViewById(R.id.llStatusHolder)
        val categoriaText: TextView = itemView.findViewById(R.id.tvCategoriaItem)
        val nomeText: TextView = itemView.findViewById(R.id.tvNomeItem)
        val progressBar: ProgressBar = itemView.findViewById(R.id.pbProgresso)
        val favoriteIcon: ImageView = itemView.findViewById(R.id.ivFavorito)
    }

    override fun getFilter(): Filter {
        filtro = ItemListaFilter()
        return filtro
    }

    fun getItem(position: Int): ItemLista {
        return mListaItens[position]
    }

    override fun getItemCount(): Int {
        return mListaItens.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemListaViewHolder {
        val lf = LayoutInflater.from(mContext)
        // card picks the card row layout. Both layouts must contain every view ItemListaViewHolder
        // looks up, or constructing the holder throws.
        val view = if(card) {
            lf.inflate(R.layout.recyclerview_row_itens_card, parent, false)
        } else {
            lf.inflate(R.layout.recyclerview_row_itens, parent, false)
        }
        val holder = ItemListaViewHolder(view)
        // The position is read at click time, so a recycled view reports the row it currently
        // shows.
        view.setOnClickListener { v ->
            mListener.onItemClick(v, holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ItemListaViewHolder, position: Int) {
        val lista = mListaItens[position]
        // Must run before the Glide request, so the letter icon shows and the image stays hidden
        // until ImageLoadListener reports a loaded image.
        bindLetterIcon(holder, lista)
        if(lista.logo.trim().isNotEmpty()) {
            val requisicao = Glide.with(mContext).load(lista.logo)
            requisicao.listener(ImageLoadListener(holder))
            requisicao.into(holder.iconeImage)
        } else {
            // A request still pending for the row this holder showed before is dropped.
            Glide.with(mContext).clear(holder.iconeImage)
        }
        holder.categoriaText.text = lista.categoria
        holder.nomeText.text = lista.nome

        // Verification only decides whether the status strip is visible; its text and color below
        // are set either way.
        if (lista.verified) {
            holder.statusLayout.visibility = View.VISIBLE
        }else{
            holder.statusLayout.visibility = View.GONE
        }
        if(lista.online) {
            // The status label is stacked one character per line.
            holder.onlineText.text = mContext.resources.getString(R.string.status_online).toVerticalText()
            holder.statusLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verde_escuro))
        } else {
            holder.onlineText.text = mContext.resources.getString(R.string.status_offline).toVerticalText()
            holder.statusLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vermelho_escuro))
        }

        // A blank or whitespace-only URL shows the error marker.
        if(lista.url.trim().isEmpty()) {
            holder.urlErrorLayout.visibility = View.VISIBLE
        } else {
            holder.urlErrorLayout.visibility = View.GONE
        }

        // Items with no positive duration hide the bar. Example: a duration of 120000 and a
        // position of 30000 fill a quarter of it.
        if(lista.duration <= 0L) {
            holder.progressBar.visibility = View.GONE
        } else {
            holder.progressBar.max = lista.duration.toInt()
            holder.progressBar.progress = lista.position.toInt()
            holder.progressBar.visibility = View.VISIBLE
        }

        if(lista.favorito) {
            holder.favoriteIcon.setImageResource(R.drawable.svg_favorito_full)
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.svg_favorito_outline)
        }
        // Set on every bind because the holder is reused. The new listener keeps this row's item
        // and updates the same icon.
        holder.favoriteIcon.setOnClickListener(FavoriteClickListener(lista, holder))
    }

    // Puts every character on its own line
    private fun String.toVerticalText(): String {
        // Appends a newline after each character, then drops the last one, so "ON" becomes "O\nN".
        // The string must not be empty, since substring(0, -1) throws.
        return this
            .toCharArray()
            .map { "$it\n" }
            .fold("") { s, s1 -> s + s1 }
            .run { substring(0, lastIndex) }
    }

    // Shows the first letter of the name until the icon image is loaded
    private fun bindLetterIcon(holder: ItemListaViewHolder, lista: ItemLista) {
        // Resets both views on every bind, because a recycled holder may still show the image made
        // visible for its previous row.
        holder.iconeLetraLayout.visibility = View.VISIBLE
        holder.iconeImage.visibility = View.GONE
        try {
            // Uses the first character of the cleaned, trimmed name, uppercased. If the name is
            // blank the text is cleared; if the call throws, it is left unchanged.
            if(AppUtils.removeNonAlphanumeric(lista.nome).trim().isNotEmpty())
                holder.iconeLetraText.text = AppUtils.removeNonAlphanumeric(lista.nome).trim().substring(0, 1).uppercase(Locale.getDefault())
            else
                holder.iconeLetraText.text = ""
        }catch (e: Exception){}
    }
}
