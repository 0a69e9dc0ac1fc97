/*
 * Exercises the main activities under Robolectric: drawer and TV menu navigation, a notice
 * repeated on each launch until confirmed, exits through a denied permission or a double back
 * press, and the installer source sent to Crashlytics. Each test builds a fresh MainActivity or
 * TvMainActivity through setup(), idles the main looper, and then checks which fragment sits in
 * the flContent container, which dialog is showing, or which flag was stored.
 */
package br.com.privator.evm3umanager

import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.MainActivity
import br.com.privator.evm3umanager.atividades.tv.TvMainActivity
import br.com.privator.evm3umanager.fragments.AboutFragment
import br.com.privator.evm3umanager.fragments.ConfigFragment
import br.com.privator.evm3umanager.fragments.FavoritosFragment
import br.com.privator.evm3umanager.fragments.HistoricoFragment
import br.com.privator.evm3umanager.fragments.ProFragment
import br.com.privator.evm3umanager.fragments.tv.TvPlaylistsFragment
import br.com.privator.evm3umanager.fragments.tv.TvSuperPesquisaFragment
import br.com.privator.evm3umanager.models.Configuracao
import com.google.android.material.navigation.NavigationView
import com.crashlytics.android.Crashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    /**
     * setup() takes the activity through creation to resumed, and the idle afterwards runs any
     * work posted on the main looper meanwhile.
     */
    private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun drawerEntriesSwapScreenAndTitle() {
        val main = launchMain()
        val menu = main.findViewById<NavigationView>(R.id.navigationView).menu
        // The list ends on the playlists entry, so the loop also checks returning to the screen
        // shown at start.
        val entries = listOf(
            R.id.nav_favoritos to FavoritosFragment::class.java, R.id.nav_historico to HistoricoFragment::class.java,
            R.id.nav_super_pesquisa to TvSuperPesquisaFragment::class.java, R.id.nav_config to ConfigFragment::class.java,
            R.id.nav_pro to ProFragment::class.java, R.id.nav_sobre to AboutFragment::class.java,
            R.id.nav_playlists to TvPlaylistsFragment::class.java
        )
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flContent) is TvPlaylistsFragment)
        for ((id, screen) in entries) {
            openDrawerEntry(main, id)
            // After each switch the toolbar title must equal the drawer item's own title.
            assertEquals(menu.findItem(id).title.toString(), main.findViewById<TextView>(R.id.toolbarTitulo).text.toString())
            assertEquals(screen, main.supportFragmentManager.findFragmentById(R.id.flContent)!!.javaClass)
        }
    }

    @Test
    fun chromecastNoticeComesBackUntilUnderstood() {
        launchMain()
        val notice = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        // A second launch with the notice still unconfirmed shows a new dialog, checked by
        // identity against the first.
        launchMain()
        val again = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(again !== notice && again.isShowing)
        again.findViewById<Button>(R.id.btnDialogSim).performClick()
        // Confirming must persist isChromecastShown on the single stored Configuracao row.
        val config = MainApplication.getBoxStore().boxFor(Configuracao::class.java).query().build().findFirst()!!
        assertTrue(config.isChromecastShown)
    }

    @Test
    fun deniedPermissionClosesAppAndBackTwiceExits() {
        val main = launchMain()
        // Grant results of 0, which is PERMISSION_GRANTED, and PERMISSION_DENIED: one denial among
        // granted entries is enough to finish.
        main.onRequestPermissionsResult(1, arrayOf("a", "b"), intArrayOf(0, PackageManager.PERMISSION_DENIED))
        assertTrue(main.isFinishing)
        val other = launchMain()
        // The first back press leaves the activity open; only the second one finishes it.
        other.onBackPressed()
        assertFalse(other.isFinishing)
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }

    @Test
    fun startRecordsInstallerSource() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the installer on Robolectric's package manager before launch; MainActivity must
        // then hand the same value to Crashlytics under the key read below.
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        launchMain()
        assertEquals("com.android.vending", Crashlytics.getString("Loja da instalação"))
    }

    @Test
    fun tvMenuEntriesSwapContent() {
        val tv = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        idle()
        assertTrue(tv.supportFragmentManager.findFragmentById(R.id.flContent) is TvPlaylistsFragment)
        val entries = listOf(
            R.id.tv_menu_favoritos to FavoritosFragment::class.java, R.id.tv_menu_historico to HistoricoFragment::class.java,
            R.id.tv_menu_super_pesquisa to TvSuperPesquisaFragment::class.java, R.id.tv_menu_config to ConfigFragment::class.java,
            R.id.tv_menu_versao_pro to ProFragment::class.java, R.id.tv_menu_sobre to AboutFragment::class.java,
            R.id.tv_menu_playlists to TvPlaylistsFragment::class.java
        )
        for ((id, screen) in entries) {
            // TV menu entries are plain views clicked directly rather than drawer items, and no
            // title is checked.
            tv.findViewById<View>(id).performClick()
            idle()
            assertEquals(screen, tv.supportFragmentManager.findFragmentById(R.id.flContent)!!.javaClass)
        }
    }
}
