/*
 * Binds two checkboxes and a radio group to the single stored Configuracao row, and writes the row
 * back on every change.
 */
package br.com.privator.evm3umanager.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.models.Configuracao

/**
 * Edits the stored Configuracao: the Wi-Fi warning, the player type (0 built-in, 1 MX Player,
 * 2 MX Player Pro, 3 VLC, 4 any installed player) and card rows. Each change is stored at once.
 */
class ConfigFragment : Fragment() {

    private val configBox = MainApplication.getBoxStore().boxFor(Configuracao::class.java)
    private lateinit var config: Configuracao

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read in onViewCreated, so each new view shows the stored values. It throws if no row
        // exists.
        config = configBox.query().build().findFirst()!!

        view.findViewById<CheckBox>(R.id.cbVerWifi).apply {
            // The initial state is set before the listener is attached, so filling in the view
            // writes nothing back. The radio group below follows the same order.
            isChecked = config.verWifi
            setOnCheckedChangeListener { _, checked ->
                config.verWifi = checked
                configBox.put(config)
            }
        }
        view.findViewById<CheckBox>(R.id.cbMostraCard).apply {
            isChecked = config.mostraCard
            setOnCheckedChangeListener { _, checked ->
                config.mostraCard = checked
                configBox.put(config)
            }
        }
        // The buttons stand in the order of the player types.
        val players = intArrayOf(R.id.rbPlayerInterno, R.id.rbPlayerMxFree, R.id.rbPlayerMxPro, R.id.rbPlayerVlc, R.id.rbPlayerOutro)
        view.findViewById<RadioGroup>(R.id.rgTipoPlayer).apply {
            // playerType must be 0 to 4 to index players. A stored 3 checks rbPlayerVlc, and
            // checking rbPlayerMxPro stores 2.
            check(players[config.playerType])
            setOnCheckedChangeListener { _, checkedId ->
                config.playerType = players.indexOf(checkedId)
                configBox.put(config)
            }
        }
    }
}
