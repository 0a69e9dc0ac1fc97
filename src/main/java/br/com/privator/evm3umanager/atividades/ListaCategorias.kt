/*
 * Shows the categories of one stored IPTV playlist, chosen by the "playlist_id" intent extra, and
 * opens ListaItensPlaylist for the tapped category. carregaDados reads the playlist from ObjectBox
 * and refills the shared categories list, grouping items by their categoria text. onCreate has to
 * run it before the toolbar and recycler setup, because both read playlist and the recycler's
 * adapter is built on categories. Pull-to-refresh downloads and parses the playlist URL on an IO
 * coroutine, replaces the stored copy, then reloads and notifies the adapter on the main thread.
 * Once a refresh has been started, leaving with back or Up returns result 101, and the search box
 * filters the adapter while hiding the toolbar titles.
 */
package br.com.privator.evm3umanager.atividades

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.adapters.CategoriaAdapter
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.models.Categoria
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.models.PlaylistIptvInfo
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.playlist.M3uParser
import br.com.privator.evm3umanager.playlist.PlaylistDownloader
import br.com.privator.evm3umanager.playlist.ads.AdManager
import br.com.privator.evm3umanager.decoration.SpacingItemDecoration
import br.com.privator.evm3umanager.repository.PlaylistRepository
import br.com.privator.evm3umanager.ui.dialogs.AlertDialogFactory
import com.bumptech.glide.Glide
import io.objectbox.Box
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ListaCategorias : AppCompatActivity() {

    /**
     * deferred is the IO download-and-parse task and job is the main-thread coroutine that awaits
     * it; both are cancelled in onDestroy.
     */
    private var deferred: Deferred<Unit>? = null
    private var job: Job? = null
    private val categories = mutableListOf<Categoria>()
    private lateinit var mAdapterCategorias: CategoriaAdapter
    private lateinit var httpHandler: PlaylistDownloader
    private lateinit var m3uParser: M3uParser
    private lateinit var playlist: PlaylistIptv
    private lateinit var mBoxListaIptv: Box<PlaylistIptv>
    /**
     * Set as soon as a network refresh starts, whether or not it succeeds; onBackPressed reads it.
     */
    private var resultChanged = false

    /**
     * Needs playlist loaded, because the click handler passes playlist.id along with the tapped
     * category's nome to ListaItensPlaylist.
     */
    private fun configuraRecycler() {
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvCategoriaItens).setLayoutManager(mLayoutManager)
        val itemDecoration = SpacingItemDecoration(this, R.dimen.item_offset_lista)
        findViewById<RecyclerView>(ViewIds.rvCategoriaItens).addItemDecoration(itemDecoration)

        val itemClickListener = object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val categoria = mAdapterCategorias.getItem(position)
                val intent = Intent(this@ListaCategorias, ListaItensPlaylist::class.java)
                intent.putExtra("categoria", categoria.nome)
                intent.putExtra("playlist_id", playlist.id)
                startActivity(intent)
            }
        }
        mAdapterCategorias = CategoriaAdapter(categories, this, itemClickListener)
        findViewById<RecyclerView>(ViewIds.rvCategoriaItens).setAdapter(mAdapterCategorias)
    }

    private fun configuraToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.my_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        atualizaTitulos()

    }

    /**
     * The !! makes this throw if the playlist has no update time. atualizaPlaylist calls it again
     * so the subtitle shows the new update time after a refresh.
     */
    private fun atualizaTitulos() {
        val toolbarTitulo = findViewById<TextView>(ViewIds.toolbarTitulo)
        toolbarTitulo?.text = playlist.nome
        val toolbarSubTitulo = findViewById<TextView>(ViewIds.toolbarSubTitulo)
        toolbarSubTitulo?.text =
            AppUtils.formatUpdateTime(playlist.dataAtualizacao!!, this)
    }

    private fun mostraInfoPlaylist() {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info_playlist)
        val tvNomePlaylist: TextView = dialog.findViewById(R.id.tvNomePlaylist)
        val tvUrl: TextView = dialog.findViewById(R.id.tvUrl)
        val tvUltimaAtualizacao: TextView = dialog.findViewById(R.id.tvDataAtualizacao)
        val btnFechar: Button = dialog.findViewById(R.id.btnDialogInfoFechar)
        val imgPlaylist: ImageView = dialog.findViewById(R.id.imgPlaylist)
        tvNomePlaylist.text = playlist.nome
        tvUrl.text = playlist.url
        tvUltimaAtualizacao.text =
            AppUtils.formatUpdateTime(playlist.dataAtualizacao!!, this)

        // A blank or whitespace-only logo shows the placeholder drawable directly; otherwise Glide
        // shows the same placeholder until the image loads.
        if (playlist.logo.trim().isEmpty()) {
            imgPlaylist.setImageResource(R.drawable.svg_sem_foto)
        } else {
            Glide.with(this).load(playlist.logo)
                .placeholder(R.drawable.svg_sem_foto)
                .into(imgPlaylist)
        }

        btnFechar.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

        // The window size is set after show(), so the dialog fills the screen width with its
        // height wrapping the content.
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onBackPressed() {
        // Without a refresh the result is left untouched, so the caller only sees 101 when the
        // stored playlist may have changed.
        if (resultChanged) {
            setResult(101, Intent())
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_categorias)
        AdManager.loadBanner(this, R.id.adcontainer)
        AdManager.loadInterstitial(this)
        // Must come first: configuraToolbar reads the lateinit playlist and would throw
        // UninitializedPropertyAccessException if it were not set yet.
        carregaDados()
        configuraToolbar()
        configuraRecycler()
        // The !! throws if no Configuracao object is stored.
        val configuracao = MainApplication.getBoxStore().boxFor(Configuracao::class.java).query().build()
            .findFirst()!!

        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Playlists imported from a file are not downloaded again. The spinner is cleared
                // at once and a notice is shown instead.
                if (playlist.fromFile) {
                    swipeRefreshLayout.setRefreshing(false)
                    val aviso = AlertDialogFactory.builder()
                    aviso.setMessage(getString(R.string.playlist_from_file))
                    aviso.setButtonText(getString(R.string.fechar))
                    aviso.setActivity(this@ListaCategorias)
                    aviso.setButtonType(0)
                    aviso.build().show()
                } else {
                    atualizaPlaylist()
                    resultChanged = true
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.menu_lista_playlists, menu)
        val pesquisar = menu.findItem(R.id.menu_item_pesquisar)
        // The SearchView is built with the action bar's themed context so it takes the toolbar's
        // styling.
        pesquisar.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        val actionBar = supportActionBar
        if (actionBar != null) {
            val context = actionBar.themedContext
            val searchView = SearchView(context)
            pesquisar.setActionView(searchView)
            searchView.setOnSearchClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val toolbarTitulo = findViewById<TextView>(ViewIds.toolbarTitulo)
                    toolbarTitulo.visibility = View.GONE
                    val toolbarSubTitulo = findViewById<TextView>(ViewIds.toolbarSubTitulo)
                    toolbarSubTitulo.visibility = View.GONE
                }
            })
            searchView.setOnCloseListener(object : SearchView.OnCloseListener {
                // Returning false keeps SearchView's default close handling, which clears the
                // query and collapses the view.
                override fun onClose(): Boolean {
                    val toolbarTitulo = findViewById<TextView>(ViewIds.toolbarTitulo)
                    toolbarTitulo.visibility = View.VISIBLE
                    val toolbarSubTitulo = findViewById<TextView>(ViewIds.toolbarSubTitulo)
                    toolbarSubTitulo.visibility = View.VISIBLE
                    return false
                }
            })
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    println(query)
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Filtering runs on every keystroke, so clearing the text shows the full list
                    // again.
                    mAdapterCategorias.getFilter().filter(newText)
                    return false
                }
            })
        }
        return true

    }

    override fun onDestroy() {
        // GlobalScope coroutines are not bound to the activity's lifecycle, so they are cancelled
        // here explicitly.
        job?.cancel()
        deferred?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Its own onBackPressed, so the Up button sets result 101 as the back key does.
                onBackPressed()
                return true
            }
            R.id.menu_item_info -> {
                mostraInfoPlaylist()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun atualizaPlaylist() {
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(true)

        // A fresh object with only name and URL copied; the parser fills its items and its valid
        // flag, and the stored playlist stays untouched until that succeeds.
        val novaLista = PlaylistIptv()
        novaLista.nome = playlist.nome
        novaLista.url = playlist.url

        job = GlobalScope.launch(Dispatchers.Main) {
            // download and parsing run off the main thread
            deferred = GlobalScope.async(Dispatchers.IO) {
                httpHandler = PlaylistDownloader()
                httpHandler.url = novaLista.url
                if (httpHandler.validate()) {
                    httpHandler.download()
                    if (httpHandler.statusCode == 200) {
                        m3uParser = M3uParser(this@ListaCategorias)
                        m3uParser.parse(novaLista, httpHandler.content)
                        if (novaLista.valid) {
                            // The new list takes the old id, so the "playlist_id" extra that
                            // carregaDados queries on still finds the replaced playlist.
                            novaLista.id = playlist.id
                            PlaylistRepository.replacePlaylist(playlist, novaLista)
                        }
                    }
                }
            }
            // Suspends without blocking the UI and resumes on Main once the IO block has finished.
            deferred?.await()
            if (novaLista.valid) {
                // Reloads from the database and refills categories in place, then the adapter is
                // told that every row may have changed.
                carregaDados()
                mAdapterCategorias.notifyDataSetChanged()
            } else {
                //mostra uma mensagem dizendo que a playlist esta invalida
                val aceita = AlertDialogFactory.builder()
                aceita.setMessage(getString(R.string.playlist_invalida))
                aceita.setButtonText(getString(R.string.fechar))
                aceita.setActivity(this@ListaCategorias)
                aceita.setButtonType(0)
                aceita.build().show()
            }
            // Runs on both the valid and invalid paths, so the spinner never stays on after the
            // await.
            swipeRefreshLayout.setRefreshing(false)
            atualizaTitulos()
        }
    }

    private fun carregaDados() {
        categories.clear()
        // A missing extra gives 0L, which is then used as the id in the query.
        val playlistId = intent.getLongExtra("playlist_id", 0L)
        mBoxListaIptv = MainApplication.getBoxStore().boxFor(PlaylistIptv::class.java)
        val queryBuilder = mBoxListaIptv.query()
        queryBuilder.equal(PlaylistIptvInfo.idProperty, playlistId)
        val query = queryBuilder.build()
        // If no playlist matches, findFirst() returns null and the !! throws. The catch then falls
        // back to an empty PlaylistIptv, so the screen shows only the aggregate row with a count
        // of 0.
        playlist = try {
            query.findFirst()!!
        } catch (e: Exception) {
            PlaylistIptv()
        }
        // The aggregate row counts every item and uses the playlist's own logo.
        val todos = Categoria()
        todos.nome = "todososcanais"
        todos.quantidade = playlist.itens.size
        todos.logo = playlist.logo
        categories.add(todos)
        playlist.itens.forEach { item ->
            val cat = categories.find { it.nome == item.categoria }
            if (cat != null) {
                cat.quantidade = cat.quantidade + 1
                // A category keeps the first non-blank logo among its items, so one blank logo
                // from an early item is replaced by a later one.
                if (cat.logo.trim().isEmpty()) {
                    if(item.logo.trim().isNotEmpty()) {
                        cat.logo = item.logo
                    }
                }
            } else {
                val novaCategoria = Categoria()
                novaCategoria.nome = item.categoria
                novaCategoria.logo = item.logo
                novaCategoria.quantidade = 1
                categories.add(novaCategoria)
            }
        }
    }
}
