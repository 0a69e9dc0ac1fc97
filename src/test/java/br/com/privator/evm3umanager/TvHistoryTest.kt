/*
 * Robolectric tests of the TV main screen. The history screen must list a saved channel and clear
 * it both on screen and in the stored Historico row. Leaving the activity while its favourites,
 * history and search screens are still loading must not throw on any thread. Each test starts
 * TvMainActivity with the UI mode set to television and closes the box store afterwards.
 */
package br.com.privator.evm3umanager

import android.app.UiModeManager
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.tv.TvMainActivity
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.playlist.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class TvHistoryTest {

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    private fun startTv(): ActivityController<TvMainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The television UI mode is set before the activity is built, so the app sees a TV from
        // its first lifecycle call; AppUtils.isTelevision is asserted against it below.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        return Robolectric.buildActivity(TvMainActivity::class.java).setup().also { idle() }
    }

    @Test
    fun tvHistoryButtonClearsIt() {
        val playlist = storePlaylist()
        // One channel is saved to history, which the wait below expects to show as a single row.
        AppUtils.saveToHistory(playlist.itens[2])
        val tv = startTv().get()
        assertTrue(AppUtils.isTelevision(tv))
        tv.findViewById<View>(R.id.tv_menu_historico).performClick()
        waitUntil("the history") { tv.findViewById<RecyclerView>(R.id.rvHistoricoItens)?.adapter?.itemCount == 1 }
        tv.findViewById<View>(R.id.btn_tv_historico_limpar).performClick()
        assertEquals(0, tv.findViewById<RecyclerView>(R.id.rvHistoricoItens).adapter!!.itemCount)
        // Historico row 1 is the one seeded at start. Clearing must empty its items and leave the
        // row in place, since get(1) must still return it here.
        assertEquals(0, MainApplication.getBoxStore().boxFor(Historico::class.java).get(1).itens.size)
    }

    @Test
    fun screensLeftBeforeTheirListLoadsDoNotCrash() {
        AppUtils.saveToHistory(storePlaylist().itens[0])
        val tv = startTv()
        val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on background threads would only reach the default handler. Collecting
        // them lets the test fail on them, and the handler is put back in finally so that later
        // tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            for (entry in listOf(R.id.tv_menu_favoritos, R.id.tv_menu_historico, R.id.tv_menu_super_pesquisa))
                tv.get().findViewById<View>(entry).performClick()
            // The activity is torn down right after the three clicks, before their lists can load,
            // so any late result reaches a destroyed screen.
            tv.pause().stop().destroy()
            // Ten rounds of idling and sleeping 50 ms give background loads about half a second to
            // finish and post back to the main thread.
            repeat(10) { idle(); Thread.sleep(50) }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
