/*
 * Searches the stored ItemLista records by name, lists them, and plays the chosen one after an
 * interstitial ad. onCreateView loads the Configuracao record. onViewCreated places the banner,
 * registers the fragment as the play listener of AdManager, prepares the list and starts
 * loadItems. loadItems runs the query on the IO dispatcher, then builds the adapter on the main
 * thread and adds a text watcher that filters it. A click stores its position, may warn about
 * missing Wi-Fi, and asks for an interstitial; onPlayRequested then opens that row with the player
 * chosen by config.playerType.
 */
package br.com.privator.evm3umanager.fragments.tv

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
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
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.ItemListaFields
import br.com.privator.evm3umanager.playlist.ads.AdManager
import br.com.privator.evm3umanager.playlist.AppUtils
import io.objectbox.Box
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TvSuperPesquisaFragment : Fragment(), ItemPlayListener {

    /**
     * Set in onAttach, which runs before onCreateView, so the view code and the dialogs can use it
     * from then on.
     */
    private lateinit var context: Context
    private lateinit var adapter: ItemListaAdapter
    /**
     * Adapter position of the last clicked row, written on click and read by playSelectedItem when
     * onPlayRequested arrives; it starts at 0.
     */
    private var selectedPosition = 0
    /**
     * Replaced as a whole by the query result in loadItems and then handed to the adapter; an
     * empty result gives an empty list.
     */
    private var items: MutableList<ItemLista> = mutableListOf()
    private lateinit var config: Configuracao
    private lateinit var configBox: Box<Configuracao>
    /**
     * Keeps the coroutine started by loadItems so that onDestroyView can cancel it.
     */
    private var job: Job? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(false)
        val view = inflater.inflate(R.layout.fragment_super_pesquisa, container, false)

        configBox = MainApplication.getBoxStore().boxFor(Configuracao::class.java)
        // Uses the first Configuracao record; because of the !! at least one must exist, or this
        // throws NullPointerException and no view is created.
        config = configBox.query().build().findFirst()!!

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AdManager.loadBanner(requireActivity(), R.id.adcontainer)
        // Registered before the list can be clicked, so AdManager has this fragment to call with
        // onPlayRequested.
        AdManager.setListener(this)

        setupRecyclerView()
        loadItems()
    }

    /**
     * Only the layout manager and the spacing are set here; loadItems attaches the adapter after
     * its query has finished.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rvSuperPesquisa).layoutManager = layoutManager

        val itemDecoration = SpacingItemDecoration(context, R.dimen.item_offset_lista_tv)
        requireView().findViewById<RecyclerView>(ViewIds.rvSuperPesquisa).addItemDecoration(itemDecoration)
    }

    private fun loadItems() {
        // Runs on the main thread. The async block moves only the database query to IO, and await
        // suspends without blocking until it returns, so the code below sees the new items.
        job = GlobalScope.launch(Dispatchers.Main) {
            async(Dispatchers.IO) {
                val itemListaBox = MainApplication.getBoxStore().boxFor(ItemLista::class.java)

                // Uses the search field's text as it is when the load runs. Later typing does not
                // rerun this query; it filters the adapter's list instead.
                items = itemListaBox.query().contains(ItemListaFields.nomeProperty, requireView().findViewById<EditText>(ViewIds.etSuperPesquisa).text.toString()).build().find()

            }.await()
            // A row click only saves the position and leads to an interstitial; playback waits for
            // onPlayRequested.
            val itemClickListener = object : ItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    selectedPosition = position
                    // With verWifi on and no Wi-Fi, the user confirms in a dialog before the ad is
                    // shown; with verWifi off the ad is shown at once.
                    if (config.verWifi) {
                        if (AppUtils.isWifiConnected(context)) {
                            AdManager.showInterstitial(requireActivity())

                        } else {
                            // A new dialog is built on each click, so each click without Wi-Fi
                            // opens its own dialog.
                            val dialog = Dialog(context)
                            dialog.setContentView(R.layout.tv_dialog_alert)

                            val tvDialogMensagem: TextView = dialog.findViewById(R.id.tvDialogMensagem)
                            tvDialogMensagem.text = getString(R.string.mensagem_sem_wifi)

                            val btnDialogSim: Button = dialog.findViewById(R.id.btnDialogSim)
                            val btnDialogNao: Button = dialog.findViewById(R.id.btnDialogNao)

                            btnDialogSim.setOnClickListener(object: View.OnClickListener {
                                override fun onClick(view: View) {
                                    dialog.dismiss()
                                    AdManager.showInterstitial(requireActivity())
                                }
                            })

                            // The no button only closes the dialog, so no ad is shown and nothing
                            // plays.
                            btnDialogNao.setOnClickListener(DismissClickListener(dialog))

                            dialog.show()
                        }

                    } else {
                        AdManager.showInterstitial(requireActivity())
                    }
                }
            }
            // Created only after await, so it receives the finished query result.
            adapter = ItemListaAdapter(items, context, itemClickListener)
            requireView().findViewById<RecyclerView>(ViewIds.rvSuperPesquisa).adapter = adapter

            // Quando o texto da caixa de texto de pesquisa mudar, filtramos a lista
            requireView().findViewById<EditText>(ViewIds.etSuperPesquisa).addTextChangedListener(object : TextWatcher {
                // Each edit filters the adapter with the whole current text, not with the change
                // alone.
                override fun afterTextChanged(s: Editable) {
                    adapter.filter.filter(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
        }
    }

    override fun onPlayRequested() {
        playSelectedItem()
    }

    /**
     * Reads the row from the adapter rather than from items, so the position is taken against the
     * adapter's own list.
     */
    private fun playSelectedItem() {
        val item = adapter.getItem(selectedPosition)
        // The item is saved to history before the URL check, so an item with a blank URL is still
        // recorded.
        AppUtils.saveToHistory(item)
        val url = item.url
        // trim makes a URL made only of spaces count as empty; such an item shows url_invalida and
        // starts no player.
        if (url.trim().isEmpty()) {
            val alertDialogFactory = AlertDialogFactory.builder()
            alertDialogFactory.setMessage(getString(R.string.url_invalida))
            alertDialogFactory.setButtonText(getString(R.string.fechar))
            alertDialogFactory.setActivity(requireActivity())
            alertDialogFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
            alertDialogFactory.build().show()

        } else {
            when (config.playerType) {
                // MX Player Free
                1 -> {
                    val mxFreeIntent = Intent(Intent.ACTION_VIEW)
                    mxFreeIntent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    mxFreeIntent.setPackage("com.mxtech.videoplayer.ad")

                    // setPackage ties the intent to one app, so if that app is missing
                    // startActivity throws ActivityNotFoundException, and the catch turns it into
                    // an error dialog that names the player.
                    try {
                        startActivity(mxFreeIntent)

                    } catch (e: java.lang.Exception) {
                        val alertDialogFactory = AlertDialogFactory.builder()
                        alertDialogFactory.setMessage(getString(R.string.tipo_player_erro, getString(R.string.tipo_player_mxplayer_free)))
                        alertDialogFactory.setButtonText(getString(R.string.fechar))
                        alertDialogFactory.setActivity(requireActivity())
                        alertDialogFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertDialogFactory.build().show()
                    }
                }

                // MX Player Pro
                2 -> {
                    val mxProIntent = Intent(Intent.ACTION_VIEW)
                    mxProIntent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    mxProIntent.setPackage("com.mxtech.videoplayer.pro")
                    try {
                        startActivity(mxProIntent)

                    } catch (e: java.lang.Exception) {
                        val alertDialogFactory = AlertDialogFactory.builder()
                        alertDialogFactory.setMessage(getString(R.string.tipo_player_erro, getString(R.string.tipo_player_mxplayer_pro)))
                        alertDialogFactory.setButtonText(getString(R.string.fechar))
                        alertDialogFactory.setActivity(requireActivity())
                        alertDialogFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertDialogFactory.build().show()
                    }
                }

                // VLC
                3 -> {
                    val vlcIntent = Intent(Intent.ACTION_VIEW)
                    vlcIntent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    vlcIntent.setPackage("org.videolan.vlc")

                    try {
                        startActivity(vlcIntent)

                    } catch (e: Exception) {
                        val alertDialogFactory = AlertDialogFactory.builder()
                        alertDialogFactory.setMessage(getString(R.string.tipo_player_erro, getString(R.string.tipo_player_vlc)))
                        alertDialogFactory.setButtonText(getString(R.string.fechar))
                        alertDialogFactory.setActivity(requireActivity())
                        alertDialogFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertDialogFactory.build().show()
                    }
                }

                // Player interno
                0 -> {
                    // Unlike the other branches, this one passes ids rather than the URL.
                    val i = Intent(context, Player::class.java)
                    // The internal Player gets the item id and the id of its playlist.
                    i.putExtra("playlist_position_ID", item.id)
                    i.putExtra("playlist_id", item.playlist.targetId)
                    context.startActivity(i)
                }

                // Qualquer player instalado
                4 -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        startActivity(intent)

                    } else {
                        val alertDialogFactory = AlertDialogFactory.builder()
                        alertDialogFactory.setMessage(getString(R.string.nenhum_player_instalado))
                        alertDialogFactory.setButtonText(getString(R.string.fechar))
                        alertDialogFactory.setActivity(requireActivity())
                        alertDialogFactory.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        alertDialogFactory.build().show()
                    }

                }
            }
        }
    }

    override fun onDestroyView() {
        // The load touches the view once it is done, so it does not outlive the view.
        job?.cancel()
        super.onDestroyView()
    }


}
