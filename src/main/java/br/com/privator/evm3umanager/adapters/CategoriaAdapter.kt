/*
 * Shows Categoria rows in a RecyclerView, each with a logo, a name and a count, and filters them
 * by a typed search. The constructor list is kept for searching. CategoriaFilter computes matches
 * from it, and publishResults replaces the displayed list that getItemCount, getItem and
 * onBindViewHolder read. Row clicks reach the ItemClickListener with a position in the displayed
 * list, so getItem resolves it against the same filtered contents.
 */
package br.com.privator.evm3umanager.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.Categoria
import com.bumptech.glide.Glide
import java.util.Locale
import java.util.StringTokenizer

class CategoriaAdapter (private var mListaCategorias: List<Categoria>, private val mContext: Context, private val mListener: ItemClickListener) : RecyclerView.Adapter<CategoriaAdapter.CategoriaViewHolder>(), Filterable {

    /**
     * Holds the list passed to the constructor and is never reassigned. Each search therefore
     * starts from all categories rather than narrowing the previous result.
     */
    val filteredCategorias = mListaCategorias
    private var filtro: CategoriaFilter = CategoriaFilter()

    inner class CategoriaFilter : Filter() {

        // An empty query returns the full list. Otherwise a category is kept when its name
        // contains every word. A query made only of spaces has no words and so keeps all
        // categories.
        override fun performFiltering(palavrasPesquisadas: CharSequence): FilterResults {
            val results = FilterResults()
            if (palavrasPesquisadas.isNotEmpty()) {
                val filter: ArrayList<Categoria> = ArrayList()
                for (categoria in filteredCategorias.indices) {
                    if (matchesCategoria(filteredCategorias[categoria], palavrasPesquisadas))
                        filter.add(filteredCategorias[categoria])
                }
                results.count = filter.size
                results.values = filter
            } else {
                results.count = filteredCategorias.size
                results.values = filteredCategorias
            }
            return results
        }

        // Every searched word must appear in the category name
        private fun matchesCategoria(categoria: Categoria, palavrasPesquisadas: CharSequence): Boolean {
            // Starts true, so zero words match. Once one word is missing, the rest are still read
            // from the tokenizer but no longer compared. Example: the name "Filmes Acao" matches
            // the query "aca fil" but not "aca doc".
            var matches = true
            val palavras = StringTokenizer(palavrasPesquisadas.toString(), " ")
            for (palavraNumero in 0 until palavras.countTokens()) {
                val palavra = palavras.nextToken()
                if (matches) {
                    matches =  categoria.nome.uppercase(Locale.getDefault()).contains(palavra.uppercase(Locale.getDefault()))
                }
            }
            return matches
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the UI thread after filtering. The displayed list becomes the filter's own
            // list, or the full list itself when the query was empty.
            mListaCategorias = results.values as List<Categoria>
            notifyDataSetChanged()
        }

    }

    class CategoriaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconeImage: ImageView = itemView.findViewById(ViewIds.ivIconeCategoria)
        val nomeText: TextView = itemView.findViewById(ViewIds.tvNomeCategoria)
        val qtdCanaisText: TextView = itemView.findViewById(ViewIds.tvCategoriaQtdCanais)
    }

    override fun getFilter(): Filter {
        filtro = CategoriaFilter()
        return filtro
    }

    fun getItem(position: Int): Categoria {
        return mListaCategorias[position]
    }

    override fun getItemCount(): Int {
        return mListaCategorias.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriaViewHolder {
        val lf = LayoutInflater.from(mContext)
        val mView: View = lf.inflate(R.layout.recyclerview_row_categorias, parent, false)
        val holder = CategoriaViewHolder(mView)
        // The position is read when the click happens, not captured here, so a recycled view
        // reports the row it shows at that moment.
        mView.setOnClickListener { v ->
            mListener.onItemClick(v, holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: CategoriaViewHolder, position: Int) {
        val categoria = mListaCategorias[position]
        // A blank or whitespace-only logo sets the fallback icon directly. Otherwise Glide shows
        // the same icon while the logo loads.
        if(categoria.logo.trim().isEmpty()) {
            holder.iconeImage.setImageResource(R.drawable.svg_sem_foto)
        } else {
            Glide.with(mContext)
                .load(categoria.logo)
                .placeholder(R.drawable.svg_sem_foto)
                .into(holder.iconeImage)
        }
        // This exact stored name is shown as the categoria_todoscanais string instead of as
        // stored.
        if(categoria.nome == "todososcanais") {
            holder.nomeText.text = mContext.getString(R.string.categoria_todoscanais)
        } else {
            holder.nomeText.text = categoria.nome
        }
        holder.qtdCanaisText.text = categoria.quantidade.toString()
    }

}
