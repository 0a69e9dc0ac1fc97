/*
 * Shows channel categories in a RecyclerView and narrows them by a typed search through Android's
 * Filter API. The adapter keeps two lists: categories, which the rows, getItem and click positions
 * use, and filteredCategories, the source the filter searches. performFiltering builds the
 * matching sublist off the UI thread, and publishResults makes it the displayed list and redraws
 * every row. The source list is set once at construction, so each new search starts again from all
 * categories.
 */
package br.com.privator.evm3umanager.adapters.categorias

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.Categoria
import com.bumptech.glide.Glide
import java.util.ArrayList
import java.util.Locale
import java.util.StringTokenizer

class CategoryAdapter(

    mListaCategorias: List<Categoria>,
    private val mContext: Context,
    private val mListener: ItemClickListener

): RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(), Filterable {

    /**
     * Starts equal to the source list and is replaced by each filter result.
     */
    private var categories: List<Categoria>
    // Full, unfiltered list that the filter searches in
    val filteredCategories: List<Categoria>
    private var filtro = CategoryFilter()

    init {
        categories = mListaCategorias
        filteredCategories = categories
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(ViewIds.ivIconeCategoria)
        val name: TextView = itemView.findViewById(ViewIds.tvNomeCategoria)
        val count: TextView = itemView.findViewById(ViewIds.tvCategoriaQtdCanais)
    }

    /**
     * Each call makes a new CategoryFilter, whose results always apply to this adapter's lists.
     */
    override fun getFilter(): Filter {
        filtro = CategoryFilter()
        return filtro

    }

    fun getItem(position: Int): Categoria {
        return categories[position]
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.tv_recyclerview_row_categorias, parent,false)
        val holder = CategoryViewHolder(view)

        // The click target is the inner llCategoriaRow layout, not the row root; the position is
        // read at click time and is -1 (NO_POSITION) if the row is unbound.
        view.findViewById<LinearLayout>(R.id.llCategoriaRow).setOnClickListener{
            mListener.onItemClick(it, holder.adapterPosition)
        }

        return holder
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        if (category.logo.trim().isEmpty()) {
            holder.icon.setImageResource(R.drawable.svg_sem_foto)
        } else {
            Glide.with(mContext).load(category.logo)
                .placeholder(R.drawable.svg_sem_foto)
                .into(holder.icon)
        }
        if (category.nome == "todososcanais") {
            holder.name.text = mContext.getString(R.string.categoria_todoscanais)
        } else {
            holder.name.text = category.nome
        }
        // Shows the category's own quantidade field, not a count of any list held here.
        holder.count.text = category.quantidade.toString()
    }

    inner class CategoryFilter : Filter() {
        override fun performFiltering(palavrasPesquisadas: CharSequence): FilterResults {
            val filterResults =  FilterResults()
            // An empty query returns the full source list, restoring all rows after a search is
            // cleared.
            if (palavrasPesquisadas.isNotEmpty()) {
                val novosFiltrados: MutableList<Categoria> = ArrayList()
                for (i in filteredCategories.indices) {
                    if (matches(filteredCategories[i], palavrasPesquisadas)) {
                        novosFiltrados.add(filteredCategories[i])
                    }
                }
                filterResults.count = novosFiltrados.size
                filterResults.values = novosFiltrados
            } else {
                filterResults.count = filteredCategories.size
                filterResults.values = filteredCategories
            }
            return filterResults
        }

        // Every space-separated search word must occur in the category name, ignoring case
        private  fun matches(category: Categoria, sequence: CharSequence): Boolean {
            // A query of only spaces is not empty but yields no tokens, so the loop never runs and
            // every category matches.
            val tokenizer = StringTokenizer(sequence.toString(), " ")
            val countTokens = tokenizer.countTokens()
            var allMatch = true
            for (i in 0 until countTokens) {
                if (!allMatch) {
                    break
                }
                val palavra = tokenizer.nextToken()
                // For example, "sport hd" matches "HD Sports": uppercased, "HD SPORTS" contains
                // both "SPORT" and "HD"; the first missing word sets allMatch false and ends the
                // loop.
                allMatch = category.nome.uppercase(Locale.getDefault()).contains(palavra.uppercase(Locale.getDefault()))
            }
            return allMatch
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the UI thread and replaces the displayed list with the values set in
            // performFiltering.
            categories = results.values as List<Categoria>
            this@CategoryAdapter.notifyDataSetChanged()
        }

    }
}
