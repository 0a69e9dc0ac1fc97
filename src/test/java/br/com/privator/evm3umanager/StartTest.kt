/*
 * Robolectric tests for app start-up and the first-run tutorial. Running MainApplication.onCreate
 * a second time must still leave exactly one Configuracao row and one Historico row, plant a
 * LogTree and report no ad ready. Finishing the tutorial must open the phone or TV main screen
 * depending on the device model. A later launch of the tutorial must go straight to the phone main
 * screen and finish itself.
 */
package br.com.privator.evm3umanager

import android.widget.Button
import br.com.privator.evm3umanager.ads.R
import br.com.privator.evm3umanager.atividades.AppTutorial
import br.com.privator.evm3umanager.atividades.MainActivity
import br.com.privator.evm3umanager.atividades.tv.TvMainActivity
import br.com.privator.evm3umanager.models.Configuracao
import br.com.privator.evm3umanager.models.Historico
import br.com.privator.evm3umanager.playlist.logging.LogTree
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun closeStore() = MainApplication.getBoxStore().close()

    @Test
    fun startSeedsOneConfigAndHistoryOnlyOnce() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Closes the store that the runner's own application start opened, so that onCreate can
        // open it again. The counts of 1 below show that a second start over the same data adds no
        // second row.
        MainApplication.getBoxStore().close()
        app.onCreate()
        val store = MainApplication.getBoxStore()
        assertEquals(1, store.boxFor(Configuracao::class.java).count())
        assertEquals(1, store.boxFor(Historico::class.java).count())
        // The seeded history row has id 1, which TvHistoryTest also reads directly.
        assertNotNull(store.boxFor(Historico::class.java).get(1))
        assertTrue(Timber.forest().any { it is LogTree })
        assertFalse(MainApplication.isAdReady())
    }

    private fun finishTutorial(): String {
        val tutorial = Robolectric.buildActivity(AppTutorial::class.java).setup().get()
        val next = tutorial.findViewById<Button>(R.id.btn_next)
        assertEquals("Próximo", next.text.toString())
        // Four clicks, each followed by idling the looper, reach the page where the button text
        // changes from Próximo to Finalizar.
        repeat(4) { next.performClick(); idle() }
        assertEquals("Finalizar", next.text.toString())
        next.performClick()
        return shadowOf(tutorial).nextStartedActivity.component!!.className
    }

    @Test
    fun tutorialOpensMainScreenOnceAndThenIsSkipped() {
        assertEquals(MainActivity::class.java.name, finishTutorial())
        val second = Robolectric.buildActivity(AppTutorial::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        // The first run is remembered, so the second tutorial starts the main screen at once and
        // finishes itself.
        assertTrue(second.isFinishing)
    }

    @Test
    fun tutorialOpensTvScreenOnTvModels() {
        // Only the model name is changed and no UI mode is set, so the tutorial's choice of
        // TvMainActivity depends on the model alone.
        ShadowBuild.setModel("AFTM")
        assertEquals(TvMainActivity::class.java.name, finishTutorial())
    }
}
