// Start of the app on this machine (README's start command, not a test): Robolectric stands in
// for the device. It starts the site stand-in (SiteSociete, whose setting points the app at it),
// creates the launcher activity Debut as the device would, prints the first screen's visible
// texts and, where Robolectric's native graphics can draw here, writes target/debut.png.
package fr.dorrabex.stubs

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import fr.dorrabex.systeme.Debut
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
open class Demarrage {

    @Test
    fun ecranDebut() {
        val site = SiteSociete.demarre()
        try {
            // The device: storage mounted and the permissions the user granted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            val activite = Robolectric.buildActivity(Debut::class.java).setup().get()
            println("Site stand-in: " + site.url())
            println("Screen: " + activite.javaClass.simpleName)
            textes(activite.window.decorView)
            image(activite.window.decorView)
        } finally {
            site.arrete()
        }
    }

    private fun textes(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is EditText) println("  [" + (if (v.text.isEmpty()) v.hint else v.text) + "]")
        else if (v is TextView && v.text.isNotEmpty()) println("  " + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) textes(v.getChildAt(i))
    }

    protected open fun image(v: View) {}

    /** The same screen, drawn with Robolectric's native graphics. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    class Dessin : Demarrage() {
        override fun image(v: View) {
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bitmap))
            val png = File("target/debut.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: " + png.absolutePath)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            var resultat = JUnitCore.runClasses(Dessin::class.java)
            if (!resultat.wasSuccessful()) {
                println("(no native graphics here: " + resultat.failures.first().message + ")")
                resultat = JUnitCore.runClasses(Demarrage::class.java)
                resultat.failures.forEach { println(it.trace) }
            }
            exitProcess(if (resultat.wasSuccessful()) 0 else 1)
        }
    }
}
