/*
 * Gives every RecyclerView item the same inset on all four sides, in pixels, either passed
 * directly or read from a dimension resource.
 */
package br.com.privator.evm3umanager.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration : RecyclerView.ItemDecoration {

    private var spacing = 0

    constructor(context: Context, dimenId: Int) : this(context.resources.getDimensionPixelSize(dimenId))

    constructor(spacing: Int) {
        this.spacing = spacing

    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Overwrites whatever the base call set, so two neighbouring items end up twice the
        // spacing apart.
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
