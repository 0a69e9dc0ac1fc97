/*
 * Shows what the pro version offers and opens its store listing when the button is pressed.
 */
package br.com.privator.evm3umanager.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import br.com.privator.evm3umanager.ads.R

/**
 * What the pro version offers, and a button to its store page.
 */
class ProFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnProLoja).setOnClickListener {
            // The market scheme opens the store app; without one, the store's web page.
            val id = "br.com.privator.evm3umanager.pro"
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
            } catch (anfe: ActivityNotFoundException) {
                // Reached only when no app handles the market scheme. It sends the same package id
                // to the store's web page instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            }
        }
    }
}
