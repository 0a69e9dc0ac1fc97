/*
 * Hosts the app's screens in a single content container and switches between them from a
 * navigation drawer. On creation it asks for any missing runtime permissions, notifies the ad
 * tracker, records the installer source, and shows a one-time Chromecast notice. It then sets up
 * the toolbar and drawer, and shows the playlists screen when there is no saved state. A menu pick
 * only stores the new fragment in currentFragment and sets the title; onDrawerClosed reads that
 * field and performs the swap. The single Configuracao record loaded at construction is changed
 * and saved back when the notice is confirmed.
 */
package br.com.privator.evm3umanager.atividades

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import br.com.privator.evm3umanager.MainApplication
import br.com.privator.evm3umanager.ViewIds
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.fragments.AboutFragment
import br.com.privator.evm3umanager.fragments.ConfigFragment
import br.com.privator.evm3umanager.fragments.FavoritosFragment
import br.com.privator.evm3umanager.fragments.HistoricoFragment
import br.com.privator.evm3umanager.fragments.ProFragment
import br.com.privator.evm3umanager.fragments.tv.TvPlaylistsFragment
import br.com.privator.evm3umanager.fragments.tv.TvSuperPesquisaFragment
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.playlist.InstallerSourceReporter
import br.com.privator.evm3umanager.playlist.ads.AdManager
import com.google.android.material.navigation.NavigationView
import io.objectbox.Box
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Arrays

/**
 * Classe da Atividade principal do App, onde são carregados os Fragmentos do App.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Initialized when the activity object is constructed, so the store from MainApplication must
     * already exist by then; the same box writes the updated config back after the Chromecast
     * notice.
     */
    private val configBox: Box<Configuracao> = MainApplication.getBoxStore().boxFor(
        Configuracao::class.java
    )
    /**
     * Loads the first stored Configuracao record; because of `!!`, constructing the activity
     * throws a NullPointerException if no record exists.
     */
    private val config: Configuracao = configBox.query().build().findFirst()!!
    /**
     * Becomes true on the first back press and returns to false 2000 ms later; a second press
     * while it is true exits.
     */
    private var exitPending = false
    /**
     * Written by the drawer menu listener and in onCreate, and read by onDrawerClosed. It stays
     * null after a recreation from saved state until the user picks a menu item.
     */
    private var currentFragment: Fragment? = null

    /**
     * Notifica a criação da Atividade ao rastreador de Atividades.
     */
    private fun initComponents() {
        // Paired with the onResumed call in onResume, so the tracker sees both creation and each
        // return to the foreground.
        AdManager.ActivityTracker.onCreated(this)
    }

    /**
     * Configura Views da Toolbar.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.my_toolbar)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because the title is drawn by the toolbarTitulo TextView
        // inside the toolbar, which setToolbarTitle fills; the up indicator is replaced by a menu
        // icon that opens the drawer.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.svg_menu)
    }

    /**
     * Registra a origem de instalação do App.
     */
    private fun saveInstallerSource() {
        val installerSourceReporter = InstallerSourceReporter(this)
        installerSourceReporter.saveInstallerSource()
    }

    /**
     * Exibe Dialog sobre Chromecast caso ainda não tenha sido exibido.
     */
    private fun showChromecastDialogIfNeeded() {
        // The flag is saved only when the confirm button is tapped. Closing the dialog with back
        // or an outside tap leaves it false, so the notice appears again on the next creation.
        if (!config.isChromecastShown) { // Exibe Dialog de Chromecast
            showChromecastDialog()
        }
    }

    /**
     * Exibir Dialog sobre Chromecast.
     */
    private fun showChromecastDialog() {
        // Dialog Personalizado
        val modal = Dialog(this)
        // The generic two-button alert layout is reused here as a single-button notice.
        modal.setContentView(R.layout.dialog_alert)

        // Configura Componentes da View
        val message = modal.findViewById<TextView>(R.id.tvDialogMensagem)
        message.text = getString(R.string.mensagem_chromecast)
        // YNDialog
        val btnYes = modal.findViewById<Button>(R.id.btnDialogSim)
        val btnNo = modal.findViewById<Button>(R.id.btnDialogNao)
        // Only the confirm button stays visible; it is relabeled just below.
        btnNo.visibility = View.GONE
        btnYes.text = getString(R.string.entendido)
        // Listeners dos Widgets
        btnYes.setOnClickListener {
            modal.dismiss()
            // The flag is changed on the in-memory config and then persisted with put; without the
            // put the change would be lost on the next launch.
            config.isChromecastShown = true
            configBox.put(config)
        }
        btnNo.setOnClickListener(DismissClickListener(modal))

        // Exibe Dialog
        modal.show()
    }

    /**
     * Requisita as permissões ainda não concedidas; se todas já estiverem concedidas,
     * repassa o resultado diretamente para onRequestPermissionsResult.
     */
    protected fun requestRequiredPermissions() {
        // Collects only the permissions from requiredPermissions that are not yet granted.
        val requestedPermissions: MutableList<String> = ArrayList()
        for (permission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestedPermissions.add(permission)
            }
        }
        if (!requestedPermissions.isEmpty()) {
            // Request code 1 matches the only branch handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                requestedPermissions.toTypedArray(),
                1
            )
        } else {
            // If nothing is missing, this builds a result array with one PERMISSION_GRANTED per
            // required permission (four entries) and calls the handler directly. The handler finds
            // no denial and returns without doing anything.
            val grantResults = IntArray(requiredPermissions.size)
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED)
            onRequestPermissionsResult(
                1,
                requiredPermissions,
                grantResults
            )
        }
    }

    /**
     * Método chamado ao pressionar o botão voltar do android.
     */
    override fun onBackPressed() {
        // Example: a press at 0 s shows the toast, a press at 1.5 s exits, and a press at 2.5 s
        // instead shows the toast again.
        if (exitPending) super.onBackPressed() else {
            exitPending = true
            Toast.makeText(
                this,
                getString(R.string.pressione_sair),
                Toast.LENGTH_SHORT
            ).show()
            // Handler() binds to the looper of the calling thread, here the main thread, so the
            // reset runs on the UI thread after 2000 ms.
            Handler().postDelayed({ exitPending = false }, 2000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Verifica as Permissões
        GlobalScope.launch {
            // Runtime permissions exist only from API 23 (M); older versions grant them at
            // install, so the check is skipped there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val requestPermissions =
                    async { requestRequiredPermissions() }
                // The await suspends only the launched coroutine; onCreate does not wait and
                // continues with the rest of the setup at once.
                requestPermissions.await()
            }
        }
        initComponents()
        saveInstallerSource()
        showChromecastDialogIfNeeded()
        setupToolbar()
        val navigationView = findViewById<NavigationView>(ViewIds.navigationView)
        setupNavigationDrawer(navigationView)


        // Verifica o SavedInstanceState
        if (savedInstanceState == null) {
            // Primeiro Fragmento
            currentFragment = TvPlaylistsFragment()

            // Exibe Fragmento na Tela
            val title = getString(R.string.fragment_title_playlist)
            setToolbarTitle(title)
            // Runs only on a fresh start; after recreation the FragmentManager restores the
            // fragment that was showing.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.flContent, currentFragment!!)
                .commit()
        }
    }

    /**
     * Trata o resultado da requisição de permissões.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results with any other request code are ignored.
        when (requestCode) {
            1 -> {

                // Se a Requisição falhar finaliza o App
                var i = permissions.size
                // Walks the results from the last to the first, so when several are denied the
                // message names the one with the highest index; for example, if entries 0 and 2
                // are denied, entry 2 is reported.
                while (--i >= 0) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Permissão '" + permissions[i] + "' não liberada, finalizando o App", Toast.LENGTH_LONG)
                            .show()
                        // Closes the activity on the first denial found, and return ends the loop.
                        finish()
                        return
                    }
                }
            }
        }
    }

    /**
     * onResume do Ciclo de Vida da Atividade.
     */
    override fun onResume() {
        super.onResume()
        AdManager.ActivityTracker.onResumed(this)
    }

    /**
     * Define o título da Toolbar e oculta o subtítulo.
     */
    private fun setToolbarTitle(title: String) {
        // Writes the title into the toolbar's custom TextView and hides the subtitle on every
        // call.
        findViewById<Toolbar>(ViewIds.my_toolbar)
            .findViewById<TextView>(R.id.toolbarTitulo).text = title
        findViewById<Toolbar>(ViewIds.my_toolbar)
            .findViewById<TextView>(R.id.toolbarSubTitulo)
            .visibility =
            View.GONE
    }

    /**
     * Configura o DrawerLayout e os itens do NavigationView.
     */
    private fun setupNavigationDrawer(navigationView: NavigationView) {
        // Listener do Botão que abre o DrawerLayout
        val drawerToggle: ActionBarDrawerToggle =
            object : ActionBarDrawerToggle(
                this,
                findViewById(ViewIds.drawerLayout),
                findViewById(ViewIds.my_toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            ) {
                // The fragment swap happens here, after the drawer has finished closing, using the
                // fragment the menu listener stored. It also runs when the drawer closes with no
                // selection, and then commits the current currentFragment again.
                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)

                    // Remove o Fragmento do topo da pilha
                    try {
                        // Pops the top back-stack entry if there is one; with an empty stack it
                        // does nothing. An IllegalStateException, such as one thrown after the
                        // state is saved, is swallowed so the replace below is still attempted.
                        supportFragmentManager.popBackStackImmediate()
                    } catch (ignored: IllegalStateException) {
                    }

                    // Exibe Fragmento Selecionado
                    if (currentFragment != null) {
                        supportFragmentManager
                            .beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.flContent, currentFragment!!)
                            .commit()
                    }
                }
            }
        // Registering the toggle lets it receive drawer events, including onDrawerClosed;
        // syncState then matches the toolbar icon to the drawer's current open or closed state.
        findViewById<DrawerLayout>(ViewIds.drawerLayout).addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // Listener do Clique no Item do MenuDrawer
        navigationView.setNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                // Each branch creates a new fragment instance and updates the title at once, but
                // the fragment itself appears only after the drawer closes.
                R.id.nav_playlists -> {
                    currentFragment = TvPlaylistsFragment()
                    val title = getString(R.string.fragment_title_playlist)
                    setToolbarTitle(title)
                }
                R.id.nav_favoritos -> {
                    currentFragment = FavoritosFragment()
                    val title = getString(R.string.fragment_title_favoritos)
                    setToolbarTitle(title)
                }
                R.id.nav_historico -> {
                    currentFragment = HistoricoFragment()
                    val title = getString(R.string.fragment_title_historico)
                    setToolbarTitle(title)
                }
                R.id.nav_super_pesquisa -> {
                    currentFragment = TvSuperPesquisaFragment()
                    val title = getString(R.string.fragment_title_super_pesquisa)
                    setToolbarTitle(title)
                }
                R.id.nav_config -> {
                    currentFragment = ConfigFragment()
                    val title = getString(R.string.fragment_title_config)
                    setToolbarTitle(title)
                }
                R.id.nav_pro -> {
                    currentFragment = ProFragment()
                    val title = getString(R.string.fragment_title_versao_pro)
                    setToolbarTitle(title)
                }
                R.id.nav_sobre -> {
                    currentFragment = AboutFragment()
                    val title = getString(R.string.fragment_title_sobre)
                    setToolbarTitle(title)
                }
                else -> {
                    // Any menu id not listed falls back to the playlists screen.
                    currentFragment = TvPlaylistsFragment()
                    val title = getString(R.string.fragment_title_playlist)
                    setToolbarTitle(title)
                }
            }

            // Fecha o DrawerLayout
            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(
                GravityCompat.START
            )
            // Returning true shows the tapped item as the selected item in the NavigationView.
            true
        }

        // VersãoFlavor.PRO
        if (br.com.privator.evm3umanager.ads.BuildConfig.FLAVOR == "pro") {
            // Oculta item da Versão Pro
            val proItem = navigationView.menu
                .findItem(R.id.nav_pro)
            // In the pro build flavor the upgrade entry is hidden, so nav_pro cannot be picked
            // from the menu.
            proItem.isVisible = false
        }
    }

    /**
     * Fecha o Dialog ao clicar.
     */
    private class DismissClickListener internal constructor(private val dialog: Dialog) :
        View.OnClickListener {
        /**
         * Dismisses the dialog given to the constructor, whichever view was clicked.
         */
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * requiredPermissions is shared by the permission request and by the direct call made when all
     * are already granted; its order sets the index each result refers to.
     */
    companion object {
        /**
         * Permissões exigidas pelo App.
         */
        private val requiredPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY
        )
    }
}
