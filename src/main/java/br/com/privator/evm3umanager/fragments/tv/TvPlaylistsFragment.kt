/*
 * Lists the stored IPTV playlists on a TV screen. The user can add a playlist from a URL or from a
 * picked document, edit its name and URL, download it again, delete it, open its categories, or
 * check how many of its items answer. Each add or update opens a status dialog and starts a
 * coroutine on the main dispatcher. That coroutine awaits an IO-dispatched async job, which
 * downloads or reads the text, hands it to the shared M3uParser and stores the result through
 * PlaylistRepository. The visible list changes only after that await. The playlists field is the
 * list given to playlistAdapter, and each change to it is followed by updateItems or
 * notifyItemRemoved.
 */
package br.com.privator.evm3umanager.fragments.tv

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.BuildConfig
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.adapters.categorias.PlaylistAdapter
import br.com.privator.evm3umanager.atividades.ListaCategorias
import br.com.privator.evm3umanager.atividades.tv.TvListaCategorias
import br.com.privator.evm3umanager.components.piechart.PieChart
import br.com.privator.evm3umanager.components.piechart.PieSlice
import br.com.privator.evm3umanager.repository.PlaylistRepository
import br.com.privator.evm3umanager.holders.IntHolder
import br.com.privator.evm3umanager.holders.TextWrapper
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.playlist.M3uParser
import br.com.privator.evm3umanager.playlist.PlaylistDownloader
import br.com.privator.evm3umanager.playlist.ads.AdManager
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.ItemLista
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.decoration.SpacingItemDecoration
import br.com.privator.evm3umanager.ui.dialogs.AlertDialogFactory
import com.crashlytics.android.Crashlytics
import io.objectbox.Box
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * The status line views are filled by EventBus handlers, so they only receive messages between
 * onStart and onStop.
 */
class TvPlaylistsFragment : Fragment() {
    /**
     * Chooses the source of the next add. It becomes true after a document is picked in
     * onActivityResult and false after the URL button, and the IO job in showAddPlaylistStatus
     * reads it when it starts.
     */
    private var fromFile: Boolean = false
    /**
     * Holds the row chosen in showEditPlaylistDialog. updatePlaylist writes to it, so it is always
     * set by that dialog before it is used.
     */
    private lateinit var mPlaylist: PlaylistIptv
    /**
     * Created in onCreateView and shared by every add and update. The close buttons of the status
     * dialogs set its skipping flag.
     */
    private lateinit var m3uParser: M3uParser
    /**
     * Points at the views of the most recently opened status dialog. Each add or update rebinds it
     * before its job starts.
     */
    private lateinit var statusPlaylistText: TextView
    private lateinit var statusItemText: TextView
    private lateinit var pieChart: PieChart
    private lateinit var mContext: Context
    private lateinit var playlistAdapter: PlaylistAdapter
    private lateinit var playlists: MutableList<PlaylistIptv>
    /**
     * Holds the IO part of the latest add or update. It is kept apart from addJob so the lifecycle
     * callbacks can cancel it on its own.
     */
    private var loadJob: Deferred<Unit>? = null
    /**
     * Holds the reachability check of the item being checked now. At most one exists at a time,
     * because each one is awaited before the next starts.
     */
    private var updateJob: Deferred<Double>? = null
    /**
     * Holds the main-thread coroutine of the latest add or update, which waits on loadJob and then
     * updates the list.
     */
    private var addJob: Job? = null
    private var statusJob: Job? = null
    /**
     * Set only in onActivityResult, just before fromFile becomes true. readFileText opens it.
     */
    private lateinit var fileUri: Uri
    /**
     * Replaced by a new instance on each add or update, so it always refers to the latest
     * download.
     */
    private lateinit var httpHandler: PlaylistDownloader

    /**
     * The two slices stay the same objects for the fragment's life. pieEntries holds them, so
     * changing their values and passing the list again redraws the chart.
     */
    private val onlineEntry = PieSlice()
    private val offlineEntry = PieSlice()
    private val pieEntries = mutableListOf<PieSlice>()

    /**
     * Keeps the context because onCreateView needs it for the parser, and the dialogs need it
     * later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_tv_playlists, container, false)
        m3uParser = M3uParser(mContext)
        return view
    }

    /**
     * Cancelling addJob does not reach loadJob, because loadJob runs in GlobalScope, so each of
     * the four jobs is cancelled here. The safe calls skip any job never started.
     */
    override fun onDestroy() {
        addJob?.cancel()
        statusJob?.cancel()
        loadJob?.cancel()
        updateJob?.cancel()
        super.onDestroy()
    }

    /**
     * Cancels the same four jobs as onDestroy, for the case where detaching happens on its own.
     */
    override fun onDetach() {
        addJob?.cancel()
        statusJob?.cancel()
        loadJob?.cancel()
        updateJob?.cancel()
        super.onDetach()
    }


    /**
     * Runs on the main thread because of ThreadMode.MAIN, so the IO job can post the count while
     * the view changes here safely on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: IntHolder) {
        statusItemText.text = "${event.value}"
    }

    override fun onStart() {
        super.onStart()
        // Registration needs at least one @Subscribe method, and this class has two. Messages
        // posted while the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * setupRecyclerView must run before setupPlaylistAdapter, which attaches the adapter to the
     * same RecyclerView. Both click handlers read playlists, which setupPlaylistAdapter fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AdManager.loadBanner(requireActivity(), R.id.adcontainer)
        setupRecyclerView()
        setupPlaylistAdapter()
        requireView().findViewById<LinearLayout>(ViewIds.btn_tv_playlists_add_url).setOnClickListener {

            // the "ads" flavour allows at most 5 playlists
            if (BuildConfig.FLAVOR == "ads" && playlists.size >= 5) {
                showMaxPlaylistDialog()
            } else {
                showAddPlaylistDialog()
                // Resetting the flag after the dialog opens is enough, because the flag is only
                // read once the add button in the dialog is pressed.
                fromFile = false
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.btn_tv_playlists_add_file).setOnClickListener {
            if (BuildConfig.FLAVOR == "ads" && playlists.size >= 5) {
                showMaxPlaylistDialog()
            } else {
                // The picked document goes to the same add dialog, from onActivityResult.
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                // Request code 102 is the one onActivityResult matches to reopen the add dialog.
                startActivityForResult(intent, 102)
            }
        }
    }

    /**
     * 102 brings the document picked to add; 101 from the categories screen means the playlist
     * was downloaded again, so the rows are read again from the store.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The data is null when the picker is cancelled, so nothing happens in that case.
        val uri = data?.data
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && uri != null) {
            // fileUri is assigned before fromFile turns true, so readFileText never sees the flag
            // without a URI.
            fileUri = uri
            fromFile = true
            showAddPlaylistDialog()
        } else if (requestCode == 100 && resultCode == 101) {
            // The same list object is refilled rather than replaced, so playlists and the adapter
            // keep referring to one list.
            playlists.clear()
            playlists.addAll(PlaylistRepository.getAllPlaylists())
            playlistAdapter.updateItems(playlists)
        }

    }

    /**
     * For the playlist at the given position, checks each item's URL in order, stores the online
     * and verified flags item by item, and keeps the counts, percentages and pie chart current
     * after each item.
     */
    private fun showVerifyStatusDialog(position: Int) {

        val dialog = Dialog(mContext)
        dialog.setTitle(R.string.tv_title_add_playlist)
        dialog.setContentView(R.layout.tv_dialog_verifica_status)

        val tvNomeLista = dialog.findViewById<TextView>(R.id.tvNomeLista)
        val tvMensagemStatus = dialog.findViewById<TextView>(R.id.tvMensagemStatus)
        val tvStatusOnline = dialog.findViewById<TextView>(R.id.tvStatusOnline)
        val tvStatusOffline = dialog.findViewById<TextView>(R.id.tvStatusOffline)
        val pbStatus = dialog.findViewById<ProgressBar>(R.id.pbStatus)
        val btnFechar = dialog.findViewById<Button>(R.id.btnVerificaStatusFechar)

        btnFechar.setOnClickListener {
            statusJob?.cancel()
            dialog.dismiss()
        }

        dialog.show()
        // For example, a screen 1920 px wide gives a dialog 1536 px wide, which is 80 percent.
        val displayWidth = resources.displayMetrics.widthPixels
        val dialogWindowWidth = (displayWidth * 0.8).toInt()
        dialog.window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        //Setup PieChart
        pieChart = dialog.findViewById(R.id.pieChart)
        // setupPieEntries resets the slices to 0 online and 100 offline, so the chart starts all
        // offline until the first item is checked.
        setupPieChart()
        setupPieEntries()

        // The loop runs on the main thread. Each item's network check goes to IO and is awaited,
        // so items are checked one at a time and the counters are never changed by two threads at
        // once.
        statusJob = GlobalScope.launch(Dispatchers.Main) {
            // These are Doubles so the percentages below divide as floating point, not as
            // integers.
            var playlistOnline = 0.0
            var playlistOffline = 0.0
            val lista = playlistAdapter.getItem(position)
            // The items are read again from the store, so favourites starred since the rows were
            // shown are not written back as they were.
            lista.itens.reset()
            tvNomeLista.text = lista.nome
            // The bar's maximum is the item count, and progress is set to the 1-based index of the
            // current item.
            pbStatus.max = lista.itens.size
            var total = 0
            for (item in lista.itens) {
                total++
                tvMensagemStatus.text =
                    getString(R.string.msg_verificando_itens, total, lista.itens.size)
                pbStatus.progress = total

                updateJob = GlobalScope.async(Dispatchers.IO) {
                    // A URL that fails isValidUrl is counted offline without a network call and is
                    // not written to the store.
                    if (AppUtils.isValidUrl(item.url)) {
                        val downloader = PlaylistDownloader()
                        downloader.url = item.url

                        item.online = downloader.checkReachable()
                        item.verified = true
                        val box: Box<ItemLista> = MainApplication.getBoxStore().boxFor(ItemLista::class.java)
                        // Each item is stored right after its check, so results already found stay
                        // stored even if the dialog is closed part way through.
                        box.put(item)

                        if (item.online) {
                            playlistOnline++
                        } else {
                            playlistOffline++
                        }
                    } else {
                        playlistOffline++
                    }
                }
                updateJob?.await()

                // getString needs an attached fragment, so the counts are only drawn while the
                // fragment is still added.
                if (activity != null && isAdded) {
                    // total is at least 1 here because it was incremented before. For example, 2
                    // online out of 3 checked gives 66.67 online and 33.33 offline.
                    val porcentagemOnline = playlistOnline * 100 / total
                    val porcentagemOffline = playlistOffline * 100 / total
                    tvStatusOnline.text = getString(
                        R.string.porcentagem_online,
                        playlistOnline,
                        porcentagemOnline
                    )
                    tvStatusOffline.text = getString(
                        R.string.porcentagem_offline,
                        playlistOffline,
                        porcentagemOffline
                    )

                    // The slices are the objects inside pieEntries, so setting their values and
                    // passing the list again draws the new split.
                    onlineEntry.value = porcentagemOnline.toFloat()
                    offlineEntry.value = porcentagemOffline.toFloat()
                    pieChart.setaDados(pieEntries)
                }
            }
            // Also reached for a playlist with no items. In that case the loop never runs and the
            // counts and chart keep their starting values.
            tvMensagemStatus.text = getString(R.string.verificacao_finalizada)
            btnFechar.text = getString(R.string.fechar)
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.rvTvPlaylists).also {
            // The manager reports support for predictive item animations, so the removal animation
            // from removePlaylist can run.
            it.layoutManager = object : LinearLayoutManager(context) {
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return true
                }
            }
            it.layoutManager?.supportsPredictiveItemAnimations()

            // Spacing between rows comes from the item_offset_lista_tv dimension.
            val itemDecoration = SpacingItemDecoration(
                mContext,
                R.dimen.item_offset_lista_tv
            )

            requireView().findViewById<RecyclerView>(ViewIds.rvTvPlaylists)
                .addItemDecoration(itemDecoration)
            // Tells RecyclerView that its own size does not depend on the adapter's contents, so
            // adding or removing rows does not force a new layout of the view itself.
            requireView().findViewById<RecyclerView>(ViewIds.rvTvPlaylists).setHasFixedSize(true)

        }
    }

    /**
     * Clearing first stops the two slices being added twice when the check dialog is opened again.
     */
    private fun setupPieEntries() {
        pieEntries.clear()

        onlineEntry.paint.color =
            ContextCompat.getColor(mContext, R.color.texto_status_online)
        onlineEntry.value = 0f

        offlineEntry.paint.color =
            ContextCompat.getColor(mContext, R.color.texto_status_offline)
        offlineEntry.value = 100f

        pieEntries.add(onlineEntry)
        pieEntries.add(offlineEntry)
    }

    /**
     * Shown when the ads flavour already has five playlists. It offers a store page and tries the
     * market: scheme first.
     */
    private fun showMaxPlaylistDialog() {

        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.tv_dialog_alert)

        val tvDialogMessage = dialog.findViewById<TextView>(R.id.tvDialogMensagem)
        tvDialogMessage.text = getString(R.string.mensagem_maximo_playlist)
        val btnYes = dialog.findViewById<Button>(R.id.btnDialogSim)
        val btnNo = dialog.findViewById<Button>(R.id.btnDialogNao)
        btnYes.text = getString(R.string.atualize_pro)

        btnYes.setOnClickListener {

            dialog.dismiss()
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=br.com.privator.evm3umanager.pro"
                        )
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // Used when no app handles the market: scheme, which is signalled by
                // ActivityNotFoundException.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=br.com.privator.evm3umanager.pro"
                        )
                    )
                )
            }
        }
        btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }

    /**
     * The name and URL are read only when the add button is pressed. Whether the text comes from
     * the URL or from fileUri depends on fromFile at that moment.
     */
    private fun showAddPlaylistDialog() {

        val dialog = Dialog(mContext)
        dialog.setTitle(R.string.tv_title_add_playlist)
        dialog.setContentView(R.layout.tv_dialog_add_playlist)
        val etNomePlaylist = dialog.findViewById<EditText>(R.id.etNomePlaylist)
        val etUrlPlaylist = dialog.findViewById<EditText>(R.id.etUrlPlaylist)
        val btnAddPlaylist = dialog.findViewById<Button>(R.id.btnAddPlaylist)
        val btnCloseAddPlaylist = dialog.findViewById<Button>(R.id.btnCloseAddPlaylist)
        btnCloseAddPlaylist.setOnClickListener { dialog.dismiss() }

        btnAddPlaylist.setOnClickListener {
            dialog.dismiss()
            showAddPlaylistStatus(
                etNomePlaylist.text.toString(),
                etUrlPlaylist.text.toString()
            )
        }

        dialog.show()
        val displayWidth = resources.displayMetrics.widthPixels
        val dialogWindowWidth = (displayWidth * 0.8).toInt()
        dialog.window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Empties both status lines before the dialog that owns them is dismissed.
     */
    private fun clearStatusViews() {
        statusPlaylistText.text = ""
        statusItemText.text = ""
    }

    /**
     * Delivered on the main thread like the IntHolder handler, and shown in the playlist line of
     * the current status dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TextWrapper) {
        statusPlaylistText.text = event.text
    }

    /**
     * Asks for confirmation first, because the check makes one network call per item. The check
     * starts only if the user agrees.
     */
    private fun showSlowStatusWarning(position: Int) {

        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.tv_dialog_alert)

        val tvDialogMessage = dialog.findViewById<TextView>(R.id.tvDialogMensagem)
        tvDialogMessage.text = getString(R.string.mensagem_verificar_status_demora)
        val btnYes = dialog.findViewById<Button>(R.id.btnDialogSim)
        val btnNo = dialog.findViewById<Button>(R.id.btnDialogNao)

        btnYes.setOnClickListener {
            dialog.dismiss()
            showVerifyStatusDialog(position)
        }
        btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }

    /**
     * Loads every stored playlist into the list shared with the adapter. One listener handles all
     * row actions by the id of the view clicked, and position indexes that list.
     */
    private fun setupPlaylistAdapter() {
        playlists = PlaylistRepository.getAllPlaylists()

        val itemClickListener = object : ItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                try {
                    when (v.id) {
                        R.id.llEditar -> {
                            showEditPlaylistDialog(position)
                        }
                        // Asks before downloading the playlist again. showUpdatePlaylistStatus
                        // then replaces it only if the new download parses as valid.
                        R.id.llAtualizar -> {
                            val dialog = Dialog(mContext)
                            dialog.setContentView(R.layout.tv_dialog_alert)
                            val tvDialogMessage = dialog.findViewById<TextView>(R.id.tvDialogMensagem)
                            tvDialogMessage.text = getString(R.string.mensagem_atualizar_playlist)
                            val btnYes = dialog.findViewById<Button>(R.id.btnDialogSim)
                            val btnNo = dialog.findViewById<Button>(R.id.btnDialogNao)
                            btnYes.setOnClickListener {
                                dialog.dismiss()
                                showUpdatePlaylistStatus(position)
                            }
                            btnNo.setOnClickListener { dialog.dismiss() }
                            dialog.show()
                        }
                        R.id.llVerificar -> {
                            showSlowStatusWarning(position)
                        }
                        R.id.llDeletar -> {

                            // The playlist is taken when the row is clicked, so the object passed
                            // to removePlaylist is the one the user chose.
                            val playlistToDelete = playlistAdapter.getItem(position)

                            val dialog = Dialog(mContext)
                            dialog.setContentView(R.layout.tv_dialog_alert)
                            val tvDialogMessage = dialog.findViewById<TextView>(R.id.tvDialogMensagem)
                            tvDialogMessage.text = getString(R.string.mensagem_excluir_playlist)
                            val btnYes = dialog.findViewById<Button>(R.id.btnDialogSim)
                            val btnNo = dialog.findViewById<Button>(R.id.btnDialogNao)
                            btnYes.setOnClickListener {
                                dialog.dismiss()
                                removePlaylist(playlistToDelete, position)
                            }
                            btnNo.setOnClickListener { dialog.dismiss() }
                            dialog.show()
                        }
                        R.id.llItemRow -> {
                            val playlistIptv = playlists[position]
                            // Opens the categories screen that matches the device. Request code
                            // 100 paired with result 101 makes onActivityResult reload the list.
                            val screen = if (AppUtils.isTelevision(mContext)) TvListaCategorias::class.java else ListaCategorias::class.java
                            val intent = Intent(context, screen)
                            intent.putExtra("playlist_id", playlistIptv.id)
                            startActivityForResult(intent, 100)
                        }
                    }
                } catch (e: Exception) {
                    // failures of a row action are ignored
                }
            }
        }
        // The adapter receives the same list that the fragment changes later.
        playlistAdapter = PlaylistAdapter(playlists, mContext, itemClickListener)

        // The RecyclerView becomes visible only once it has its adapter.
        view?.findViewById<RecyclerView>(ViewIds.rvTvPlaylists)?.also { rv ->
            rv.adapter = playlistAdapter
            rv.visibility = View.VISIBLE
        }
    }

    /**
     * Changes the name and URL of the playlist chosen in the edit dialog and saves it without a
     * new download.
     */
    private fun updatePlaylist(nome: String, url: String) {
        // This edits the object held by the adapter's list in place, so the list and the store
        // hold the same values. Its items are read again from the store first, as replacePlaylist
        // does.
        mPlaylist.nome = nome
        mPlaylist.url = url
        mPlaylist.itens.reset()
        PlaylistRepository.savePlaylist(mPlaylist)
        playlistAdapter.updateItems(playlists)
    }

    /**
     * Adds a new playlist from the URL or the picked document. The main-thread coroutine awaits
     * the IO job, then either adds the row or shows an error alert.
     */
    private fun showAddPlaylistStatus(name: String, url: String) {
        val dialog = Dialog(mContext)
        dialog.setTitle(R.string.tv_title_add_playlist)
        dialog.setContentView(R.layout.tv_dialog_add_upd_status)
        statusPlaylistText = dialog.findViewById(R.id.tvAddUpdPlaylist)
        statusItemText = dialog.findViewById(R.id.tvAddUpdItem)
        // Set by the close button and read by the IO job, so a playlist the user gave up on is not
        // stored.
        var closed = false
        dialog.findViewById<Button>(R.id.btnAddStatusFechar).setOnClickListener {
            // loadJob is not a child of addJob, so addJob.cancel() does not reach the parse
            // running inside it. The flag on the parser stops a parse under way; a download under
            // way goes on, but closed then keeps it from being stored.
            m3uParser.setSkipping(true)
            closed = true
            addJob?.cancel()
            dialog.dismiss()
        }
        dialog.show()
        val displayWidth = resources.displayMetrics.widthPixels
        val dialogWindowWidth = (displayWidth * 0.8).toInt()
        dialog.window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Set on the IO thread and read on the main thread only after loadJob has been awaited. It
        // picks the file error message over the generic invalid one.
        var readError = false
        val playlist = PlaylistIptv()
        // A blank or whitespace-only name keeps the name PlaylistIptv starts with. Otherwise the
        // name is stored trimmed, for example "  News " becomes "News".
        if (name.trim().isNotEmpty()) {
            playlist.nome = name.trim()
        }
        statusPlaylistText.text = playlist.nome
        addJob = GlobalScope.launch(Dispatchers.Main) {
            loadJob = GlobalScope.async(Dispatchers.IO) {
                if (fromFile) {
                    playlist.fromFile = true
                    try {
                        val playlistText = readFileText()
                        // The parse is skipped once the fragment no longer has a context.
                        if (context != null) {
                            m3uParser.parse(playlist, playlistText)
                        }
                    } catch (e: Exception) {
                        // The alert is shown on the main thread once the load is over.
                        readError = true
                    }
                } else {
                    httpHandler = PlaylistDownloader()
                    playlist.url = url.trim()
                    httpHandler.url = url.trim()
                    // If validation fails or the status is not 200, the parser is never called for
                    // this playlist.
                    if (httpHandler.validate()) {
                        httpHandler.download()
                        // Only HTTP 200 is parsed. A 404 or a redirect status, for example, skips
                        // the parse.
                        if (httpHandler.statusCode == 200 && context != null) {
                            m3uParser.parse(playlist, httpHandler.content)
                        }
                    }
                }
                // Only a valid playlist whose dialog is still open is stored.
                if (playlist.valid && !closed) {
                    PlaylistRepository.savePlaylist(playlist)
                }
            }
            loadJob?.await()
            // The row is added only after it has been stored, and only while the fragment is
            // attached, because the adapter and getString need it.
            if (activity != null && isAdded) {
                clearStatusViews()
                dialog.dismiss()
                if (playlist.valid) {
                    playlists.add(playlist)
                    playlistAdapter.updateItems(playlists)
                } else {
                    try {
                        val alert = AlertDialogFactory.builder()
                        alert.setMessage(getString(if (readError) R.string.playlist_abrir_arquivo_erro else R.string.playlist_invalida))
                        alert.setButtonText(getString(R.string.fechar))
                        alert.setActivity(activity)
                        alert.setButtonType(0)
                        alert.build().show()
                    } catch (e: Exception) {
                        Crashlytics.logException(e)
                    }
                }
            }
        }

    }

    /**
     * Runs on the IO thread inside loadJob. It reads the picked document line by line and adds
     * "\n" after each line, so the lines "#EXTM3U" and "#EXTINF" become "#EXTM3U\n#EXTINF\n".
     */
    private fun readFileText(): String {
        val inputStream = activity?.contentResolver?.openInputStream(fileUri)
        val stringBuilder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(inputStream))
        var line = reader.readLine()
        while (line != null) {
            // reading only goes on while the device is not low on memory
            if (!AppUtils.getMemoryInfo(mContext).lowMemory) {
                stringBuilder.append(line + "\n")
                line = reader.readLine()
            }
        }
        val content = stringBuilder.toString()
        return content
    }

    /**
     * Downloads the playlist at the given position again. Playlists that came from a document have
     * no URL to fetch, so they only get an alert.
     */
    private fun showUpdatePlaylistStatus(position: Int) {
        val dialog = Dialog(mContext)
        dialog.setTitle(R.string.tv_title_add_playlist)
        dialog.setContentView(R.layout.tv_dialog_add_upd_status)
        statusPlaylistText = dialog.findViewById(R.id.tvAddUpdPlaylist)
        statusItemText = dialog.findViewById(R.id.tvAddUpdItem)
        var closed = false
        dialog.findViewById<Button>(R.id.btnAddStatusFechar).setOnClickListener {
            m3uParser.setSkipping(true)
            closed = true
            addJob?.cancel()
            dialog.dismiss()
        }

        dialog.show()
        val displayWidth = resources.displayMetrics.widthPixels
        val dialogWindowWidth = (displayWidth * 0.8).toInt()
        dialog.window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        val playlist = playlistAdapter.getItem(position)
        if (playlist.fromFile) {
            dialog.dismiss()
            if (activity != null && isAdded) {
                val alert = AlertDialogFactory.builder()
                alert.setMessage(getString(R.string.playlist_from_file))
                alert.setButtonText(getString(R.string.fechar))
                alert.setActivity(activity)
                alert.setButtonType(0)
                alert.build().show()
            }
        } else {

            // A new object is parsed, so the old playlist and its row stay unchanged if the
            // download or the parse fails.
            val newPlaylist = PlaylistIptv()
            newPlaylist.nome = playlist.nome
            newPlaylist.url = playlist.url
            statusPlaylistText.text = playlist.nome
            addJob = GlobalScope.launch(Dispatchers.Main) {
                loadJob = GlobalScope.async(Dispatchers.IO) {
                    httpHandler = PlaylistDownloader()
                    httpHandler.url = newPlaylist.url
                    if (httpHandler.validate()) {
                        httpHandler.download()
                        if (httpHandler.statusCode == 200) {
                            m3uParser.parse(newPlaylist, httpHandler.content)
                            // The store is changed only if the result is valid and the dialog was
                            // not closed. replacePlaylist gets both the old and the new object.
                            if (newPlaylist.valid && !closed) {
                                PlaylistRepository.replacePlaylist(playlist, newPlaylist)
                            }
                        }
                    }
                }
                loadJob?.await()
                dialog.dismiss()
                if (newPlaylist.valid) {
                    // The new playlist takes the old one's position, so the row stays in the same
                    // place.
                    playlists.removeAt(position)
                    playlists.add(position, newPlaylist)
                    playlistAdapter.updateItems(playlists)
                } else {
                    if (activity != null && isAdded) {
                        val alert = AlertDialogFactory.builder()
                        alert.setMessage(getString(R.string.playlist_invalida))
                        alert.setButtonText(getString(R.string.fechar))
                        alert.setActivity(activity)
                        alert.setButtonType(0)
                        alert.build().show()
                    }
                }
            }
        }

    }

    /**
     * Remembers the chosen row in mPlaylist and fills the fields with its current name and URL, so
     * updatePlaylist can change the same object.
     */
    private fun showEditPlaylistDialog(position: Int) {

        mPlaylist = playlistAdapter.getItem(position)

        val dialog = Dialog(mContext)
        dialog.setTitle(R.string.tv_title_add_playlist)
        dialog.setContentView(R.layout.tv_dialog_edit_playlist)
        val etNomePlaylist = dialog.findViewById<EditText>(R.id.etEditNomePlaylist)
        val etUrlPlaylist = dialog.findViewById<EditText>(R.id.etEditUrlPlaylist)
        val btnEditPlaylist = dialog.findViewById<Button>(R.id.btnEditPlaylistSalvar)
        val btnCloseEditPlaylist = dialog.findViewById<Button>(R.id.btnEditPlaylistFechar)

        etNomePlaylist.setText(mPlaylist.nome)
        etUrlPlaylist.setText(mPlaylist.url)

        btnCloseEditPlaylist.setOnClickListener {
            dialog.dismiss()
        }
        btnEditPlaylist.setOnClickListener {
            dialog.dismiss()
            updatePlaylist(
                etNomePlaylist.text.toString(),
                etUrlPlaylist.text.toString()
            )
        }

        dialog.show()
        val displayWidth = resources.displayMetrics.widthPixels
        val dialogWindowWidth = (displayWidth * 0.8).toInt()
        dialog.window?.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Sets up the chart that was just found in the check dialog and hands it the shared slice
     * list. It relies on pieChart having been assigned first.
     */
    private fun setupPieChart() {
        pieChart.mRadioInterno = 0.2f
        pieChart.mRadioExterno = 0.3f
        pieChart.alphaColor = ContextCompat.getColor(mContext, R.color.pie_chart_alpha_color)
        pieChart.setaDados(pieEntries)
    }

    /**
     * The row leaves the list and the adapter at once on the main thread, while the stored copy is
     * deleted in a background coroutine.
     */
    private fun removePlaylist(playlistIptv: PlaylistIptv, position: Int) {
        playlists.removeAt(position)
        playlistAdapter.notifyItemRemoved(position)

        GlobalScope.launch {
            // ObjectBox gives id 0 to objects never put, so only playlists that were stored are
            // deleted from the store.
            if (playlistIptv.id > 0) {
                PlaylistRepository.removePlaylist(playlistIptv)
            }
        }


    }
}
