/*
 * Shows the items marked as favorites in the ObjectBox store and opens the one the user picks.
 * onViewCreated loads the ads, registers this fragment as the AdManager listener and reads the
 * first Configuracao, then carregaFavoritos queries the favorites on the IO dispatcher and builds
 * the RecyclerView on Main. A click stores the item's position and, depending on verWifi and the
 * Wi-Fi state, asks AdManager to show an interstitial, sometimes after a confirmation dialog.
 * onPlayRequested, the ItemPlayListener callback, runs playItem, which reads the item at the
 * stored position and opens it with the player selected by playerType. The click and that callback
 * share position, mConfig and the adapters.
 */
package br.com.privator.evm3umanager.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.listeners.ItemPlayListener
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.ItemListaFields
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.playlist.ads.AdManager
import br.com.privator.evm3umanager.decoration.SpacingItemDecoration
import br.com.privator.evm3umanager.ui.dialogs.AlertDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FavoritosFragment : Fragment(), ItemPlayListener {

    private lateinit var mContext: Context
    private lateinit var mConfig: Configuracao
    /**
     * Index of the last clicked row, set in onItemClick and read by playItem; it stays 0 until the
     * first click.
     */
    private var position: Int = 0

    /**
     * Assigned inside the IO block of carregaFavoritos, so onResume checks isInitialized before
     * using it.
     */
    private lateinit var mListaItens: List<ItemLista>
    /**
     * Only one of the two adapters is ever created, chosen by isTelevision, so playItem has to
     * test isTelevision the same way or it reads an uninitialized property.
     */
    private lateinit var itemAdapter: ItemListaAdapter
    private lateinit var tvItemAdapter: ItemListaAdapter

    private lateinit var itemClickListener: ItemClickListener
    private var job: Job? = null

    /**
     * Builds a new adapter over the current mListaItens and sets it on the RecyclerView, without
     * querying again. itemClickListener must already exist, which setupRecyclerView ensures by
     * calling createItemClickListener first.
     */
    private fun updateAdapter() {
        if(AppUtils.isTelevision(mContext)){
            tvItemAdapter      = ItemListaAdapter(mListaItens, mContext, itemClickListener)
            requireView().findViewById<RecyclerView>(ViewIds.rvFavoritosItens).adapter  = tvItemAdapter
        } else {
            itemAdapter      = ItemListaAdapter(mListaItens, mContext, itemClickListener)
            requireView().findViewById<RecyclerView>(ViewIds.rvFavoritosItens).adapter  = itemAdapter
        }
    }

    /**
     * Takes the first Configuracao in the box; if the box is empty, findFirst returns null and the
     * !! throws.
     */
    private fun loadConfig() {
        val configuracoes = MainApplication.getBoxStore().boxFor(Configuracao::class.java).query().build()
        mConfig = configuracoes.findFirst()!!
    }

    private fun carregaFavoritos() {

        // Launched on GlobalScope rather than a lifecycle scope, so the Job is kept here for
        // onDestroyView to cancel.
        job = GlobalScope.launch(Dispatchers.Main) {
            // The query runs off the main thread, and await suspends the Main coroutine until
            // mListaItens has been assigned.
            async (Dispatchers.IO) {
                val itemsQuery = MainApplication.getBoxStore()
                    .boxFor(ItemLista::class.java)
                    .query()
                    .equal(ItemListaFields.favoritoProperty, true)
                    .build()
                mListaItens = itemsQuery.find()
            }.await()
            // Runs on Main once the query is done; onDestroyView cancels the job, so this does not
            // run once the view is gone.
            setupRecyclerView()
            // The progress bar is hidden only after the layout manager, the decoration and the
            // adapter are in place.
            requireView().findViewById<ProgressBar>(ViewIds.pbCarregando).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvFavoritosItens).visibility = View.VISIBLE

        }

    }

    /**
     * Called once, when the favorites query finishes; every call would add one more spacing
     * decoration to the same RecyclerView.
     */
    private fun setupRecyclerView(){
        val layoutManager = LinearLayoutManager(mContext)

        requireView().findViewById<RecyclerView>(ViewIds.rvFavoritosItens).layoutManager = layoutManager

        // TV and phone use different offset dimensions for the gap between rows.
        val itemDecoration = (if(AppUtils.isTelevision(mContext)){
            SpacingItemDecoration( mContext, R.dimen.item_offset_lista_tv)
        } else {
            SpacingItemDecoration( mContext, R.dimen.item_offset_lista)
        })


        requireView().findViewById<RecyclerView>(ViewIds.rvFavoritosItens).addItemDecoration(itemDecoration)

        // The listener has to be created before updateAdapter, because the adapter receives it in
        // its constructor.
        createItemClickListener()
        updateAdapter()
    }


    /**
     * On click the item is not played directly; this listener only records the position and starts
     * the interstitial flow.
     */
    private fun createItemClickListener() {
        itemClickListener = object: ItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                position = pos
                // With verWifi on and Wi-Fi connected, the interstitial is shown at once; without
                // Wi-Fi a dialog asks first, and "no" only dismisses it, leaving nothing shown.
                // With verWifi off the interstitial is always requested.
                if(mConfig.verWifi) {
                    if (AppUtils.isWifiConnected(mContext)) {
                        AdManager.showInterstitial(requireActivity())
                    } else {
                        // Each click without Wi-Fi builds a new Dialog with the TV or phone
                        // layout; both layouts must contain the message view and the two button
                        // ids used below.
                        val dialog = Dialog(mContext)
                        if(AppUtils.isTelevision(mContext)){
                            dialog.setContentView(R.layout.tv_dialog_alert)
                        } else {
                            dialog.setContentView(R.layout.dialog_alert)
                        }
                        val tvMensagem = dialog.findViewById<TextView>(R.id.tvDialogMensagem)
                        tvMensagem.text = getString(R.string.mensagem_sem_wifi)
                        val btnSim = dialog.findViewById<Button>(R.id.btnDialogSim)
                        val btnNao = dialog.findViewById<Button>(R.id.btnDialogNao)

                        btnSim.setOnClickListener{
                            dialog.dismiss()
                            AdManager.showInterstitial(requireActivity())
                        }

                        btnNao.setOnClickListener{
                            dialog.dismiss()
                        }

                        dialog.show()
                    }
                } else {
                    AdManager.showInterstitial(requireActivity())
                }
            }
        }
    }

    /**
     * Looks up the item in the adapter that matches the device type, using the position saved by
     * the last click.
     */
    private fun playItem() {
        val item: ItemLista = if(AppUtils.isTelevision(mContext)){
            tvItemAdapter.getItem(position)
        }else {
            itemAdapter.getItem(position)
        }

        // A URL of only spaces, for example "   ", trims to empty and gets the invalid-URL dialog
        // instead of a launch attempt.
        if(item.url.trim().isEmpty()) {
            val builder = AlertDialogFactory.builder()
            builder.setMessage(getString(R.string.url_invalida))
            builder.setButtonText(getString(R.string.fechar))
            builder.setActivity(activity)
            builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
            val alertDialog = builder.build()
            alertDialog.show()

        } else {
            // The configured player type; 0 opens the built-in player, other unknown values do nothing
            when (mConfig.playerType) {
                1 -> {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    intent.setPackage("com.mxtech.videoplayer.ad")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val builder = AlertDialogFactory.builder()
                        builder.setMessage(getString(R.string.tipo_player_erro, getString(R.string.tipo_player_mxplayer_free)))
                        builder.setButtonText(getString(R.string.fechar))
                        builder.setActivity(activity)
                        builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        val alertDialog = builder.build()

                        alertDialog.show()
                    }
                }
                2 -> {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    intent.setPackage("com.mxtech.videoplayer.pro")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val builder = AlertDialogFactory.builder()
                        builder.setMessage(getString(R.string.tipo_player_erro, getString(R.string.tipo_player_mxplayer_pro)))
                        builder.setButtonText(getString(R.string.fechar))
                        builder.setActivity(activity)
                        builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        val alertDialog = builder.build()
                        alertDialog.show()
                    }
                }
                3 -> {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    intent.setPackage("org.videolan.vlc")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val builder = AlertDialogFactory.builder()
                        builder.setMessage(getString(R.string.tipo_player_erro, getString(R.string.tipo_player_vlc)))
                        builder.setButtonText(getString(R.string.fechar))
                        builder.setActivity(activity)
                        builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        val alertDialog = builder.build()
                        alertDialog.show()

                    }
                }
                4 -> {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        val builder = AlertDialogFactory.builder()
                        builder.setMessage(getString(R.string.nenhum_player_instalado))
                        builder.setButtonText(getString(R.string.fechar))
                        builder.setActivity(activity)
                        builder.setButtonType(DialogInterface.BUTTON_NEGATIVE)
                        val alertDialog = builder.build()
                        alertDialog.show()
                    }
                }
                // The built-in Player receives the item id and the id of its playlist, read
                // through the playlist relation's target.
                0 -> {
                    val intent = Intent(getContext(), Player::class.java)
                    val mPlaylist = item.playlist.target
                    intent.putExtra("playlist_position_ID", item.id)
                    intent.putExtra("playlist_id", mPlaylist.id)
                    mContext.startActivity(intent)
                }
            }
        }
    }

    /**
     * Storing the context here makes mContext usable in onCreateView, which runs after onAttach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View?
        if(AppUtils.isNotTelevision(mContext)){
            setHasOptionsMenu(true)
            view = inflater.inflate(R.layout.fragment_favoritos, container, false)
        } else {
            view = inflater.inflate(R.layout.fragment_tv_favoritos, container, false)
        }
        return view
    }

    /**
     * On return to the fragment the adapter is rebuilt from the list already loaded. Before the
     * first query completes, this step is skipped.
     */
    override fun onResume() {
        super.onResume()
        if(this::mListaItens.isInitialized) {
            updateAdapter()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loadConfig runs before carregaFavoritos, so mConfig is set before the list is shown and
        // can be clicked.
        AdManager.loadBanner(requireActivity(), R.id.adcontainer)
        AdManager.loadInterstitial(requireActivity())
        AdManager.setListener(this)
        loadConfig()
        carregaFavoritos()
    }

    /**
     * Cancelling here stops the pending coroutine from calling requireView on a destroyed view.
     */
    override fun onDestroyView() {
        job?.cancel()
        super.onDestroyView()
    }

    /**
     * Delegates to playItem, which uses whatever position the last click stored.
     */
    override fun onPlayRequested() {
        playItem()
    }
}
