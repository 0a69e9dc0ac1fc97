/*
 * Toggles an item's favorite flag when its icon is tapped, writes the item to its ObjectBox box,
 * and sets the holder's icon to match. ItemListaAdapter creates one on every bind, so the captured
 * item and holder stay paired after recycling.
 */
package br.com.privator.evm3umanager.adapters

import android.view.View
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.models.ItemLista

class FavoriteClickListener(private val lista: ItemLista, private val holder: ItemListaAdapter.ItemListaViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        lista.favorito = !lista.favorito
        MainApplication.getBoxStore().boxFor(ItemLista::class.java).put(lista)
        if(lista.favorito) {
            holder.favoriteIcon.setImageResource(R.drawable.svg_favorito_full)
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.svg_favorito_outline)
        }
    }

}
