/*
 * Click listener that closes the dialog passed to its constructor, whichever view was clicked.
 */
package br.com.privator.evm3umanager.fragments.tv

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }

}
