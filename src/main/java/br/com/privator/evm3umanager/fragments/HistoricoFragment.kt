/*
 * Shows the stored viewing history as a list and starts playback of a chosen entry, with a
 * separate layout and adapter for television devices. When the view is created it loads the first
 * Configuracao and, in a coroutine, the Historico with id 1 from the ObjectBox store. It then
 * fills the RecyclerView and swaps the progress bar for the list. A click records the position and
 * shows an interstitial through AdManager, with a Wi-Fi check when the configuration asks for one.
 * The fragment registers itself with AdManager as the ItemPlayListener, and onPlayRequested opens
 * the recorded item with the player type set in the configuration; clearing, from the menu or the
 * television button, empties the list, saves it and refreshes the adapter.
 */
package br.com.privator.evm3umanager.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.adapters.ItemListaAdapter
import br.com.privator.evm3umanager.atividades.Player
import br.com.privator.evm3umanager.decoration.SpacingItemDecoration
import br.com.privator.evm3umanager.ui.dialogs.AlertDialogFactory
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.listeners.ItemPlayListener
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.playlist.ads.AdManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HistoricoFragment : Fragment(), ItemPlayListener {

    /**
     * Starts as an empty Historico so that setupAdapter, called from onResume, has a list to show
     * before loadHistorico replaces it with the stored one.
     */
    private var historico = Historico()
    /**
     * setupAdapter assigns only the adapter that matches AppUtils.isTelevision, and every reader
     * of these two fields checks the same condition first.
     */
    private lateinit var itemAdapter: ItemListaAdapter
    private lateinit var tvItemAdapter: ItemListaAdapter
    private lateinit var mConfig: Configuracao
    /**
     * Index of the last clicked row, kept from the click until the play callback reads it in
     * playSelectedItem.
     */
    private var selectedPosition: Int = 0
    /**
     * Set in onAttach, which runs before onCreateView reads it.
     */
    private lateinit var mContext: Context
    private lateinit var itemClickListener: ItemClickListener
    /**
     * Coroutine started by loadHistorico, held so that onDestroyView can cancel it.
     */
    private var job: Job? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Only reached on non-television devices, because only there does onCreateView call
     * setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_historico, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On television no options menu is requested, and clearing goes through the button wired
        // in onViewCreated instead.
        return if (AppUtils.isNotTelevision(mContext)) {
            setHasOptionsMenu(true)
            inflater.inflate(R.layout.fragment_historico, container, false)
        } else {
            inflater.inflate(R.layout.fragment_tv_historico, container, false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Same steps as clearHistory: the emptied Historico is saved over the stored record,
            // then the adapter for this device type is told to redraw.
            R.id.menu_historico_deletar -> {
                // Limpa os itens do histórico
                historico.itens.clear()

                // Salva o histórico vazio
                MainApplication.getBoxStore().boxFor(Historico::class.java).put(historico)

                if (AppUtils.isTelevision(mContext)) {
                    tvItemAdapter.notifyDataSetChanged()
                } else {
                    itemAdapter.notifyDataSetChanged()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the adapter from the current historico.itens each time the screen resumes. It
        // needs itemClickListener, which onViewCreated sets before this runs.
        setupAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setListener(this) hands AdManager this fragment as its ItemPlayListener, and
        // onPlayRequested is the path by which a clicked row gets played.
        AdManager.loadBanner(requireActivity(), R.id.adcontainer)
        AdManager.loadInterstitial(requireActivity())
        AdManager.setListener(this)

        // loadConfig and createItemClickListener run first because the click handler reads
        // mConfig. setupAdapter, called from onResume and after the load, passes itemClickListener
        // to the adapter.
        loadConfig()
        createItemClickListener()
        loadHistorico()

        if (AppUtils.isTelevision(mContext)) {

            requireView().findViewById<LinearLayout>(ViewIds.btn_tv_historico_limpar)
                .setOnClickListener {
                    clearHistory()
                }
        }
    }

    private fun loadConfig() {
        // findFirst returns null when no Configuracao is stored, and the !! then throws, so one
        // record must already exist.
        mConfig = MainApplication.getBoxStore().boxFor(Configuracao::class.java).query().build().findFirst()!!
    }

    private fun loadHistorico(){
        // Runs on the main dispatcher so the view work after await happens there, and only the
        // database read moves to IO. Example: if onResume runs before the read finishes, the empty
        // initial historico is shown, and configureRecyclerView then rebuilds the adapter with the
        // loaded items.
        job = GlobalScope.launch(Dispatchers.Main) {
            async(Dispatchers.IO) {
                // Reads the record with id 1; clearing later puts this same object back into the
                // box.
                historico = MainApplication.getBoxStore().boxFor(Historico::class.java).get(1)
            }.await()

            // Configura a recycler view
            configureRecyclerView()

            //Desabilita progressbar
            requireView().findViewById<ProgressBar>(ViewIds.pbCarregando).visibility = View.GONE

            //Habilita a tela
            requireView().findViewById<RecyclerView>(ViewIds.rvHistoricoItens).visibility =
                View.VISIBLE
        }
    }

    private fun configureRecyclerView() {
        // Layout responsável por determinar como os itens são exibidos
        val manager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(ViewIds.rvHistoricoItens).layoutManager = manager

        // Permite dar um espaçamento nos itens da lista
        val spacing = if (AppUtils.isTelevision(mContext)) SpacingItemDecoration(mContext, R.dimen.item_offset_lista_tv) else SpacingItemDecoration(mContext, R.dimen.item_offset_lista)
        requireView().findViewById<RecyclerView>(ViewIds.rvHistoricoItens)
            .addItemDecoration(spacing)

        // Recreates the click listener, then builds the adapter now that historico holds the
        // loaded items.
        createItemClickListener()
        setupAdapter()
    }

    private fun createItemClickListener() {
        itemClickListener = object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                selectedPosition = position

                // With verWifi set, the interstitial is shown at once on Wi-Fi. Off Wi-Fi a dialog
                // asks first, and choosing no only dismisses it, without showing the interstitial.
                if (mConfig.verWifi) {

                    // Conectado wifi
                    if (AppUtils.isWifiConnected(mContext)){
                        AdManager.showInterstitial(requireActivity())
                    }else{
                        // Desconectado wifi
                        val dialog = Dialog(mContext)

                        //Define o layout de acordo com o tipo do dispositivo
                        dialog.setContentView(if (AppUtils.isTelevision(mContext)) R.layout.tv_dialog_alert else R.layout.dialog_alert)

                        //Recupera o textview da mensagem
                        val mensagem = dialog.findViewById<TextView>(R.id.tvDialogMensagem)
                        mensagem.text = getString(R.string.mensagem_sem_wifi)

                        val sim = dialog.findViewById<Button>(R.id.btnDialogSim)
                        val nao = dialog.findViewById<Button>(R.id.btnDialogNao)
                        sim.setOnClickListener {
                            dialog.dismiss()
                            AdManager.showInterstitial(requireActivity())
                        }
                        nao.setOnClickListener { dialog.dismiss() }
                        dialog.show()
                    }
                } else {
                    AdManager.showInterstitial(requireActivity())
                }

            }
        }
    }

    private fun playSelectedItem() {
        // Reads from the adapter for this device type at selectedPosition, the row stored by the
        // last click.
        val selectedItem =
            if (AppUtils.isTelevision(mContext)) tvItemAdapter.getItem(selectedPosition) else itemAdapter.getItem(
                selectedPosition
            )

        //Verifica se a url não está vaiza
        if (selectedItem.url.trim().isEmpty()) {
            // A blank or whitespace-only url shows an error alert and opens nothing.
            val alertFactory = AlertDialogFactory.builder()
            alertFactory.setMessage(getString(R.string.url_invalida))
            alertFactory.setButtonText(getString(R.string.fechar))
            alertFactory.setActivity(activity)
            alertFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
            alertFactory.build().show()
        } else {
            //Abre o player de vídeo de acordo com as configurações
            when (mConfig.playerType) {
                // playerType picks the target: 0 is the app's own Player activity, 1 to 3 are
                // specific external packages, and 4 is any app that handles video; any other value
                // does nothing.
                0 -> {
                    val intent = Intent(context, Player::class.java)
                    val playlist = selectedItem.playlist.target
                    // Player receives ids rather than the url: the item id and the id of the
                    // playlist the item points to through its target relation.
                    intent.putExtra("playlist_position_ID", selectedItem.id)
                    intent.putExtra("playlist_id", playlist.id)
                    mContext.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // setDataAndTypeAndNormalize lowercases the URI scheme and the MIME type
                    // before setting them.
                    intent.setDataAndTypeAndNormalize(Uri.parse(selectedItem.url), "video/*")
                    // With the package fixed, startActivity throws when that app is not installed,
                    // and the catch turns that into an alert naming the missing player.
                    intent.setPackage("com.mxtech.videoplayer.ad")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val alertFactory = AlertDialogFactory.builder()
                        alertFactory.setMessage(
                            getString(
                                R.string.tipo_player_erro,
                                getString(R.string.tipo_player_mxplayer_free)
                            )
                        )
                        alertFactory.setButtonText(getString(R.string.fechar))
                        alertFactory.setActivity(activity)
                        alertFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertFactory.build().show()
                    }
                }
                // Same flow as case 1, with a different package and its own player name in the
                // error message.
                2 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndTypeAndNormalize(Uri.parse(selectedItem.url), "video/*")
                    intent.setPackage("com.mxtech.videoplayer.pro")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val alertFactory = AlertDialogFactory.builder()
                        alertFactory.setMessage(
                            getString(
                                R.string.tipo_player_erro,
                                getString(R.string.tipo_player_mxplayer_pro)
                            )
                        )
                        alertFactory.setButtonText(getString(R.string.fechar))
                        alertFactory.setActivity(activity)
                        alertFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertFactory.build().show()
                    }
                }
                // Same flow again, targeting VLC and naming it in the alert.
                3 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndTypeAndNormalize(Uri.parse(selectedItem.url), "video/*")
                    intent.setPackage("org.videolan.vlc")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val alertFactory = AlertDialogFactory.builder()
                        alertFactory.setMessage(
                            getString(
                                R.string.tipo_player_erro,
                                getString(R.string.tipo_player_vlc)
                            )
                        )
                        alertFactory.setButtonText(getString(R.string.fechar))
                        alertFactory.setActivity(activity)
                        alertFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertFactory.build().show()
                    }
                }
                4 -> {
                    // No package is set, so the system may pick any installed handler for video,
                    // and the alert covers the case where starting one fails.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndTypeAndNormalize(Uri.parse(selectedItem.url), "video/*")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val alertFactory = AlertDialogFactory.builder()
                        alertFactory.setMessage(getString(R.string.nenhum_player_instalado))
                        alertFactory.setButtonText(getString(R.string.fechar))
                        alertFactory.setActivity(activity)
                        alertFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertFactory.build().show()
                    }
                }
            }
        }
    }

    private fun setupAdapter() {
        if (AppUtils.isTelevision(mContext)) {
            // A new adapter is built from historico.itens on every call, so whatever list
            // historico holds at that moment is what appears.
            tvItemAdapter = ItemListaAdapter(historico.itens, mContext, itemClickListener)
            requireView().findViewById<RecyclerView>(ViewIds.rvHistoricoItens).adapter = tvItemAdapter
        } else {
            itemAdapter = ItemListaAdapter(historico.itens, mContext, itemClickListener)
            requireView().findViewById<RecyclerView>(ViewIds.rvHistoricoItens).adapter = itemAdapter
        }
    }

    /**
     * Called from the television clear button. It expects setupAdapter to have already assigned
     * the adapter, which onResume does.
     */
    private fun clearHistory() {
        // Limpa os itens do histórico
        historico.itens.clear()

        // Salva o histórico vazio
        MainApplication.getBoxStore().boxFor(Historico::class.java).put(historico)

        if (AppUtils.isTelevision(mContext)) {
            tvItemAdapter.notifyDataSetChanged()
        } else {
            itemAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // The load touches the view once it is done, so it does not outlive the view.
        job?.cancel()
        super.onDestroyView()
    }

    /**
     * ItemPlayListener callback; it plays whichever row selectedPosition points at when it is
     * called.
     */
    override fun onPlayRequested() {
        playSelectedItem()
    }
}
