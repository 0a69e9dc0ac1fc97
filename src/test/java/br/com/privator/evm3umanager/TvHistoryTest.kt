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

@RunWith(RobolectricTestRunner::class)
class TvHistoryTest {

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    @Test
    fun tvHistoryButtonClearsIt() {
        val playlist = storePlaylist()
        AppUtils.saveToHistory(playlist.itens[2])
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val tv = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        idle()
        assertTrue(AppUtils.isTelevision(tv))
        tv.findViewById<View>(R.id.tv_menu_historico).performClick()
        waitUntil("the history") { tv.findViewById<RecyclerView>(R.id.rvHistoricoItens)?.adapter?.itemCount == 1 }
        tv.findViewById<View>(R.id.btn_tv_historico_limpar).performClick()
        assertEquals(0, tv.findViewById<RecyclerView>(R.id.rvHistoricoItens).adapter!!.itemCount)
        assertEquals(0, MainApplication.getBoxStore().boxFor(Historico::class.java).get(1).itens.size)
    }
}
