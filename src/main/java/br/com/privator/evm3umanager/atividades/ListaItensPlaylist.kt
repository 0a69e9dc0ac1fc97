/*
 * Shows the channels of one stored playlist, optionally narrowed to one category, and plays the
 * channel that is tapped. A tap records the row in position, may ask for confirmation when there
 * is no Wi-Fi, and then hands control to AdManager's interstitial. AdManager calls back
 * onPlayRequested, which reads position to find the item, records it in the history and opens it.
 * The search box filters the adapter in place.
 */
package br.com.privator.evm3umanager.atividades

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.adapters.ItemListaAdapter
import br.com.privator.evm3umanager.decoration.SpacingItemDecoration
import br.com.privator.evm3umanager.interfaces.ListaCallbacks
import br.com.privator.evm3umanager.listeners.ItemClickListener
import br.com.privator.evm3umanager.listeners.ItemPlayListener
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.PlaylistIptv
import br.com.privator.evm3umanager.playlist.AppUtils
import br.com.privator.evm3umanager.playlist.ads.AdManager
import br.com.privator.evm3umanager.ui.dialogs.AlertDialogFactory

/**
 * The channels of one category of a playlist ("todososcanais" is all of them). A tap keeps the
 * position, asks first when Wi-Fi is required and missing, then goes through the interstitial;
 * onPlayRequested plays the channel with the configured player.
 */
class ListaItensPlaylist : AppCompatActivity(), ListaCallbacks, ItemPlayListener {

    /**
     * Read once, when the activity instance is built, and never re-read here. findFirst()!! throws
     * if no Configuracao row exists, so one must be stored before this screen opens.
     */
    private val config: Configuracao =
        MainApplication.getBoxStore().boxFor(Configuracao::class.java).query().build().findFirst()!!
    private lateinit var adapter: ItemListaAdapter
    /**
     * The tapped row. It is kept here because onPlayRequested takes no arguments and arrives
     * later, from AdManager, once this activity is registered as its listener.
     */
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_itens_playlist)
        AdManager.loadBanner(this, R.id.adcontainer)
        AdManager.loadInterstitial(this)
        AdManager.setListener(this)

        // Without the extra, the screen shows every channel.
        val categoria = intent.getStringExtra("categoria") ?: "todososcanais"
        val playlist = MainApplication.getBoxStore().boxFor(PlaylistIptv::class.java)
            .get(intent.getLongExtra("playlist_id", 0))
        // The sentinel keeps every item. Any other value keeps only the items whose categoria
        // equals it exactly, so "News" matches "News" but not "news".
        val itens = playlist.itens.filter { categoria == "todososcanais" || it.categoria == categoria }

        setSupportActionBar(findViewById(ViewIds.my_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(ViewIds.toolbarTitulo).text =
            if (categoria == "todososcanais") getString(R.string.categoria_todoscanais) else categoria
        findViewById<TextView>(ViewIds.toolbarSubTitulo).text = playlist.nome

        adapter = ItemListaAdapter(itens, this, object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                this@ListaItensPlaylist.position = position
                // With verWifi off, or on and Wi-Fi connected, the tap goes straight to the
                // interstitial. Only verWifi on without Wi-Fi shows the confirmation.
                if (config.verWifi && !AppUtils.isWifiConnected(this@ListaItensPlaylist)) {
                    confirmWithoutWifi()
                } else {
                    AdManager.showInterstitial(this@ListaItensPlaylist)
                }
            }
        }, config.mostraCard)
        findViewById<RecyclerView>(R.id.rvItens).also {
            it.layoutManager = LinearLayoutManager(this)
            it.addItemDecoration(SpacingItemDecoration(this, R.dimen.item_offset_lista))
            it.adapter = adapter
        }
    }

    /**
     * Asks whether to go on without Wi-Fi, using the TV dialog layout on television devices. Yes
     * continues to the interstitial as a direct tap would; no only closes the dialog, and nothing
     * plays.
     */
    private fun confirmWithoutWifi() {
        val dialog = Dialog(this)
        dialog.setContentView(if (AppUtils.isTelevision(this)) R.layout.tv_dialog_alert else R.layout.dialog_alert)
        dialog.findViewById<TextView>(R.id.tvDialogMensagem).text = getString(R.string.mensagem_sem_wifi)
        dialog.findViewById<Button>(R.id.btnDialogSim).setOnClickListener {
            dialog.dismiss()
            AdManager.showInterstitial(this)
        }
        dialog.findViewById<Button>(R.id.btnDialogNao).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onPlayRequested() {
        val item = adapter.getItem(position)
        // The item enters the history before its URL is checked, so an item whose URL is blank or
        // only spaces is recorded as well.
        AppUtils.saveToHistory(item)
        if (item.url.trim().isEmpty()) {
            showAlert(getString(R.string.url_invalida))
            return
        }
        // Built once for the external branches. Normalizing lowercases the URI scheme and the MIME
        // type so that matching apps resolve it.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndTypeAndNormalize(Uri.parse(item.url), "video/*")
        when (config.playerType) {
            // The built-in Player is given the item id and its playlist's id rather than the URL.
            0 -> startActivity(
                Intent(this, Player::class.java)
                    .putExtra("playlist_position_ID", item.id)
                    .putExtra("playlist_id", item.playlist.targetId)
            )
            1, 2, 3 -> {
                // Each type maps to one fixed package and to the string naming that player, which
                // is used only in the error message.
                val (pacote, nome) = when (config.playerType) {
                    1 -> "com.mxtech.videoplayer.ad" to R.string.tipo_player_mxplayer_free
                    2 -> "com.mxtech.videoplayer.pro" to R.string.tipo_player_mxplayer_pro
                    else -> "org.videolan.vlc" to R.string.tipo_player_vlc
                }
                try {
                    // setPackage confines the intent to that one app. If the app is not installed,
                    // the start throws ActivityNotFoundException instead of offering another
                    // player.
                    startActivity(intent.setPackage(pacote))
                } catch (e: ActivityNotFoundException) {
                    showAlert(getString(R.string.tipo_player_erro, getString(nome)))
                }
            }
            // Type 4 lets the system pick any app that handles video, and a null from
            // resolveActivity means none is installed. A playerType outside 0 to 4 matches no
            // branch, and nothing starts.
            4 -> if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                showAlert(getString(R.string.nenhum_player_instalado))
            }
        }
    }

    private fun showAlert(message: String) {
        val alert = AlertDialogFactory.builder()
        alert.setMessage(message)
        alert.setButtonText(getString(R.string.fechar))
        alert.setActivity(this)
        alert.setButtonType(DialogInterface.BUTTON_NEGATIVE)
        alert.build().show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_lista_playlists, menu)
        menu.findItem(R.id.menu_item_info).isVisible = false
        // Built on the action bar's themed context when there is one, so the search box matches
        // the toolbar.
        val searchView = SearchView(supportActionBar?.themedContext ?: this)
        menu.findItem(R.id.menu_item_pesquisar).actionView = searchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            // Each keystroke refilters the adapter. Returning false, here and on submit, leaves
            // the default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                adapter.filter.filter(newText)
                return false
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
