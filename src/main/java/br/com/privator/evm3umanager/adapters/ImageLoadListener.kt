/*
 * Watches the Glide load of a row's icon and, once the image arrives, shows the image view in
 * place of the first-letter icon that bindLetterIcon displayed.
 */
package br.com.privator.evm3umanager.adapters

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(private val holder: ItemListaAdapter.ItemListaViewHolder) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide handle the failure itself. The image view stays hidden, so
        // the letter icon remains.
        return false
    }

    // Replaces the letter icon with the loaded image
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        holder.iconeImage.visibility = View.VISIBLE
        holder.iconeLetraLayout.visibility = View.GONE
        // False lets Glide still place the drawable into the image view made visible above.
        return false
    }
}
