/*
 * Inflates the about layout and fills in the version line.
 */
package br.com.privator.evm3umanager.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import br.com.privator.evm3umanager.ads.BuildConfig
import br.com.privator.evm3umanager.ads.R

/**
 * What the app is, and its version.
 */
class AboutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The version is BuildConfig.VERSION_NAME of the ads package, formatted into the
        // sobre_versao string.
        view.findViewById<TextView>(R.id.tvAboutVersao).text = getString(R.string.sobre_versao, BuildConfig.VERSION_NAME)
    }
}
