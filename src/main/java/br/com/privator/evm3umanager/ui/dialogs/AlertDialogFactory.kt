/*
 * Builds one alert dialog from values set beforehand through the setters; nothing is built until
 * build is called. setActivity must be given a non-null activity first, or build throws. The
 * layout is the TV one on a television and the phone one otherwise, and both must contain the
 * message text and both buttons.
 */
package br.com.privator.evm3umanager.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.playlist.AppUtils

/**
 * Builds a message dialog with a single button. The button type picks which of the layout's two
 * buttons is used: DialogInterface.BUTTON_NEGATIVE the "no" one, any other type the "yes" one.
 * The button closes the dialog, then runs the click action when one is set.
 */
class AlertDialogFactory private constructor() {

    private var message: String = ""
    private var buttonText: String = ""
    private var activity: Activity? = null
    private var buttonType: Int = DialogInterface.BUTTON_POSITIVE
    private var onButtonClick: View.OnClickListener? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun setButtonText(buttonText: String) {
        this.buttonText = buttonText
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setButtonType(buttonType: Int) {
        this.buttonType = buttonType
    }

    fun setOnButtonClick(onButtonClick: View.OnClickListener) {
        this.onButtonClick = onButtonClick
    }

    fun build(): Dialog {
        val context = activity!!
        val dialog = Dialog(context)
        dialog.setContentView(if (AppUtils.isTelevision(context)) R.layout.tv_dialog_alert else R.layout.dialog_alert)
        dialog.findViewById<TextView>(R.id.tvDialogMensagem).text = message
        val btnSim = dialog.findViewById<Button>(R.id.btnDialogSim)
        val btnNao = dialog.findViewById<Button>(R.id.btnDialogNao)
        // BUTTON_NEGATIVE shows btnNao and hides btnSim; the default BUTTON_POSITIVE, or
        // BUTTON_NEUTRAL, shows btnSim and hides btnNao.
        val (button, hidden) = if (buttonType == DialogInterface.BUTTON_NEGATIVE) btnNao to btnSim else btnSim to btnNao
        hidden.visibility = View.GONE
        button.text = buttonText
        button.setOnClickListener {
            // Dismissing first leaves the dialog closed whatever the action does, even if it
            // throws.
            dialog.dismiss()
            onButtonClick?.onClick(it)
        }
        return dialog
    }

    companion object {
        /**
         * JvmStatic lets Java callers write AlertDialogFactory.builder() without going through
         * Companion.
         */
        @JvmStatic
        fun builder() = AlertDialogFactory()
    }
}
