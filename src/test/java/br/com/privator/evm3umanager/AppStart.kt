/*
 * Runs the first screen under Robolectric with native graphics, so real pixels are drawn. It takes
 * the activity through its whole start, then reads the texts from its window and draws that window
 * into a bitmap.
 */
package br.com.privator.evm3umanager

import android.graphics.Bitmap
import android.graphics.Canvas
import br.com.privator.evm3umanager.atividades.AppTutorial
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the launcher AppTutorial (MainApplication runs first), prints
 * the texts the first screen shows and writes a screenshot of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(AppTutorial::class.java).setup().get()
        idle()
        val decor = activity.window.decorView
        shownTexts(decor).forEach { println("screen: $it") }
        // The bitmap takes the decor view's laid-out size, so it matches the window the activity
        // set up.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // surefire runs in target/
        val file = File("app-start.png")
        // The quality argument is ignored for PNG, which is lossless; use closes the stream even
        // if compress fails.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
