/*
 * Loads one playlist from ObjectBox by the "playlist_id" extra and groups its items by category
 * name into Categoria entries. Each entry gets an item count and the first non-blank logo, and the
 * list starts with an all-channels entry. The list is shown in a RecyclerView, and tapping an
 * entry opens ListaItensPlaylist with the category name and playlist id. The toolbar shows the
 * playlist name and update time, a SearchView filters the adapter, and an info dialog shows the
 * playlist's details. onCreate must call loadCategorias before the toolbar and list setup, because
 * both read the lateinit playlist.
 */
package br.com.privator.evm3umanager.atividades.tv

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
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.adapters.categorias.CategoryAdapter
import br.com.privator.evm3umanager.decoration.SpacingItemDecoration
import br.com.privator.evm3umanager.atividades.ListaItensPlaylist
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.interfaces.ListaCallbacks
import br.com.privator.evm3umanager.models.Categoria
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.models.PlaylistIptvInfo
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.playlist.ads.AdManager
import com.bumptech.glide.Glide
import io.objectbox.Box

class TvListaCategorias : AppCompatActivity(), ListaCallbacks {

    /**
     * This one list is filled by loadCategorias and then handed to CategoryAdapter, so it must be
     * complete before setupRecyclerView runs.
     */
    private val categorias: MutableList<Categoria> = mutableListOf()
    private lateinit var adapterCategorias: CategoryAdapter
    private lateinit var playlistBox: Box<PlaylistIptv>
    private lateinit var playlist: PlaylistIptv

    /**
     * When true, leaving through back or Up returns result code 101 with an empty Intent;
     * otherwise no result is set.
     */
    private var resultChanged = false

    override fun onBackPressed() {
        if (resultChanged) {
            // The result is set before super.onBackPressed, which finishes the activity, so the
            // caller receives it.
            setResult(101, Intent())
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_lista_categorias)

        AdManager.loadBanner(this, R.id.adcontainer)
        AdManager.loadInterstitial(this)

        // This must stay before setupToolbar and setupRecyclerView: both read playlist, and
        // reading it earlier throws UninitializedPropertyAccessException.
        loadCategorias()

        setupToolbar()
        setupRecyclerView()

        val boxStore = MainApplication.getBoxStore()
        val configuracaoBox = boxStore.boxFor(Configuracao::class.java)
        // findFirst()!! throws if no Configuracao row is stored, so onCreate needs at least one
        // configuration saved.
        val config = configuracaoBox.query().build().findFirst()!!
    }

    private fun loadCategorias() {
        categorias.clear()
        // A missing extra gives 0, which matches no stored object, so the lookup below falls into
        // the catch.
        val playlistId = intent.getLongExtra("playlist_id", 0)

        // Carregar a playlist do banco de dados
        playlistBox = MainApplication.getBoxStore().boxFor(PlaylistIptv::class.java)
        val query = playlistBox.query().apply {
            equal(PlaylistIptvInfo.idProperty, playlistId)
        }.build()
        // A missing playlist makes findFirst return null, and the !! then throws; the catch turns
        // this into a default PlaylistIptv, so the screen opens with only the all-channels entry.
        playlist = try {
            query.findFirst()!!
        } catch (e: Exception) {
            PlaylistIptv() // Se não encontrar, cria um objeto vazio para evitar crash
        }

        val categoriaTodos = Categoria().apply {
            nome = "todososcanais"
            quantidade = playlist.itens.size
            logo = playlist.logo
        }

        categorias.add(categoriaTodos)

        playlist.itens.forEach { lista ->
            val nomeCategoria = lista.categoria

            val categoriaExistente = categorias.find { it.nome == nomeCategoria }
            if (categoriaExistente != null) {
                categoriaExistente.quantidade = categoriaExistente.quantidade + 1
                // Backfills the logo: the first item in the category with a non-blank logo
                // supplies it, and later logos never replace it.
                if (categoriaExistente.logo.trim().isEmpty() && lista.logo.trim().isNotEmpty()) {
                    categoriaExistente.logo = lista.logo
                }
            } else {
                val novaCategoria = Categoria().apply {
                    nome = nomeCategoria
                    quantidade = 1
                    logo = lista.logo
                }
                categorias.add(novaCategoria)
            }
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvCategoriaItens).layoutManager = layoutManager

        val itemDecoration = SpacingItemDecoration(
            this,
            R.dimen.item_offset_lista
        )
        findViewById<RecyclerView>(ViewIds.rvCategoriaItens).addItemDecoration(itemDecoration)

        adapterCategorias = CategoryAdapter(categorias, this, object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The item comes from the adapter by the clicked position, not from categorias, so
                // the click matches what the adapter is showing.
                val item = adapterCategorias.getItem(position)
                val intentDetails = Intent(this@TvListaCategorias, ListaItensPlaylist::class.java)
                intentDetails.putExtra("categoria", item.nome)
                intentDetails.putExtra("playlist_id", playlist.id)
                this@TvListaCategorias.startActivity(intentDetails)
            }
        })

        findViewById<RecyclerView>(ViewIds.rvCategoriaItens).setAdapter(adapterCategorias)
    }

    private fun setupToolbar() {
        val toolbar: Toolbar? = findViewById(ViewIds.my_toolbar)
        // supportActionBar is read inside apply, after setSupportActionBar has installed the
        // toolbar, so the flags apply to that toolbar.
        setSupportActionBar(toolbar).apply {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        updateToolbarTexts()
    }

    private fun updateToolbarTexts() {
        findViewById<TextView>(ViewIds.toolbarTitulo)?.text = playlist.nome
        // dataAtualizacao!! throws if the playlist has no update date.
        findViewById<TextView>(ViewIds.toolbarSubTitulo)?.text =
            AppUtils.formatUpdateTime(playlist.dataAtualizacao!!, this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        val inflater = menuInflater
        inflater.inflate(R.menu.menu_lista_playlists, menu)

        val searchMenuItem: MenuItem = menu.findItem(R.id.menu_item_pesquisar)
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        val actionBar = supportActionBar
        if (actionBar != null) {
            val themedContext = actionBar.themedContext
            // The SearchView is built from the action bar's themed context so it matches the
            // toolbar. With no action bar, no search is wired and the menu item stays without an
            // action view.
            val searchView = SearchView(themedContext)
            searchMenuItem.actionView = searchView

            searchView.setOnSearchClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Hides the title and subtitle while the search field is expanded; onClose
                    // below shows them again.
                    findViewById<TextView>(ViewIds.toolbarTitulo).visibility = View.GONE
                    findViewById<TextView>(ViewIds.toolbarSubTitulo).visibility = View.GONE
                }
            })

            searchView.setOnCloseListener(object : SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    // Código para mostrar o TextView quando a barra de busca é fechada
                    findViewById<TextView>(ViewIds.toolbarTitulo).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.toolbarSubTitulo).visibility = View.VISIBLE
                    // Retorna false para deixar o sistema lidar com o evento de fechamento
                    return false
                }
            })


            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submitting only prints the query; the filtering already happened as each
                    // character was typed.
                    println(query)
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Each keystroke re-runs the adapter's filter with the full current text;
                    // returning false leaves default handling in place.
                    adapterCategorias.filter.filter(newText)
                    return false
                }
            })
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Its own onBackPressed, so the Up button sets result 101 as the back key does.
                onBackPressed()
                return true
            }

            R.id.menu_item_info -> {
                showInfoDialog()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showInfoDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.tv_dialog_info_playlist)

        val infoNomePlaylist = dialog.findViewById<TextView>(R.id.tvNomePlaylist)
        val infoUrl = dialog.findViewById<TextView>(R.id.tvUrl)
        val infoDataAtualizacao = dialog.findViewById<TextView>(R.id.tvDataAtualizacao)
        val btnFechar = dialog.findViewById<Button>(R.id.btnDialogInfoFechar)
        val imageView = dialog.findViewById<ImageView>(R.id.imgPlaylist)

        // Preenche as informações
        infoNomePlaylist.text = playlist.nome
        infoUrl.text = playlist.url
        // Uses the same non-null assertion on the update date as the toolbar subtitle.
        infoDataAtualizacao.text = AppUtils.formatUpdateTime(playlist.dataAtualizacao!!, this)

        // A blank or whitespace-only logo shows the placeholder directly. Otherwise Glide loads
        // the URL and shows the same placeholder until the image arrives.
        if (playlist.logo.trim().isEmpty()) {
            imageView.setImageResource(R.drawable.svg_sem_foto)
        } else {
            Glide.with(this)
                .load(playlist.logo)
                .placeholder(R.drawable.svg_sem_foto)
                .into(imageView)
        }

        // Configura o botão de fechar
        btnFechar.setOnClickListener(DismissDialogListener(dialog))

        // The size is set after show() so the full-width, wrap-height layout applies to the window
        // the dialog has created.
        dialog.show()

        // Ajusta o tamanho do diálogo
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Holds the dialog it was built with and dismisses that dialog on any click.
     */
    private class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

}
