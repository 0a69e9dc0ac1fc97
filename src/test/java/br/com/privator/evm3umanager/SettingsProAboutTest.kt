/*
 * Robolectric tests that drive the phone main screen through its drawer. The first test checks
 * that the player settings are written to the single Configuracao row and then used when a
 * favourite channel is opened. The second checks that the pro entry opens the store page and the
 * about entry shows the version. Both tests share the box store that MainApplication opens, and it
 * is closed after each test.
 */
package br.com.privator.evm3umanager

import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.ItemLista
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsProAboutTest {

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    /**
     * Reads the first Configuracao row again on each call, so the asserts see what the settings
     * screen stored after the clicks; the !! fails the test if no row exists.
     */
    private fun config() = MainApplication.getBoxStore().boxFor(Configuracao::class.java).query().build().findFirst()!!

    @Test
    fun settingChangedIsWhatFavouritesActOn() {
        val playlist = storePlaylist()
        // Marks the first parsed channel as a favourite before the main screen starts, so the
        // favourites list has a row at position 0 to click.
        MainApplication.getBoxStore().boxFor(ItemLista::class.java).put(playlist.itens[0].apply { favorito = true })
        val main = startMain()
        // Makes starting an intent that no installed activity handles fail, as on a device; this
        // is what leads to the MX Player error dialog checked at the end.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        openDrawerEntry(main, R.id.nav_config)
        main.findViewById<RadioButton>(R.id.rbPlayerMxFree).performClick()
        main.findViewById<CheckBox>(R.id.cbMostraCard).performClick()
        // Picking the free MX Player radio button stores playerType 1, and the click on the
        // checkbox turns mostraCard on.
        assertEquals(1, config().playerType)
        assertTrue(config().mostraCard)

        openDrawerEntry(main, R.id.nav_favoritos)
        waitUntil("the favourites") { main.findViewById<RecyclerView>(R.id.rvFavoritosItens)?.adapter != null }
        val list = main.findViewById<RecyclerView>(R.id.rvFavoritosItens)
        // The list is measured and laid out at phone size so it binds its rows; without a layout
        // pass findViewHolderForAdapterPosition gives null.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val alert = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDialogMensagem)
        assertEquals(main.getString(R.string.tipo_player_erro, "MX Player"), alert.text.toString())
    }

    @Test
    fun proButtonOpensStoreAndAboutShowsVersion() {
        val main = startMain()
        openDrawerEntry(main, R.id.nav_pro)
        main.findViewById<TextView>(R.id.btnProLoja).performClick()
        assertEquals("market://details?id=br.com.privator.evm3umanager.pro", shadowOf(main).nextStartedActivity.dataString)
        openDrawerEntry(main, R.id.nav_sobre)
        assertEquals("Versão 1.0", main.findViewById<TextView>(R.id.tvAboutVersao).text.toString())
    }
}
