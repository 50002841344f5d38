package fr.dorrabex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import fr.dorrabex.stubs.SiteSociete
import fr.dorrabex.systeme.Debut
import fr.dorrabex.systeme.Maj
import fr.dorrabex.systeme.Menu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The device as a user has it (storage mounted, permissions granted) and the site stand-in running. */
@RunWith(RobolectricTestRunner::class)
abstract class AvecSite {
    protected lateinit var site: SiteSociete
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun demarreSite() {
        site = SiteSociete.demarre()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @After
    fun arreteSite() = site.arrete()

    protected fun <T : Activity> ouvre(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The next screen started, waiting for the worker thread that starts it. */
    protected fun suivante(): Intent {
        val fin = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let {
                // FLAG_ACTIVITY_CLEAR_TASK is ignored without FLAG_ACTIVITY_NEW_TASK
                if (it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) assertTrue(it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
                return it
            }
            Thread.sleep(20)
        }
        fail("no screen was started")
        throw AssertionError()
    }

    protected fun <T : Activity> suivante(cls: Class<T>): T {
        val intent = suivante()
        assertEquals(cls.name, intent.component!!.className)
        return ouvre(cls, intent)
    }

    protected fun texte(a: Activity, id: Int) = (a.findViewById<View>(id) as TextView).text.toString()

    /** Fills Debut's login form and validates it. */
    protected fun saisitLogin(debut: Debut, ste: String, mail: String, mdp: String) {
        debut.findViewById<EditText>(R.id.ste).setText(ste)
        debut.findViewById<EditText>(R.id.mail).setText(mail)
        debut.findViewById<EditText>(R.id.mdp).setText(mdp)
        debut.findViewById<Button>(R.id.bt_valid).performClick()
    }

    /** Logs in with the stand-in's account; returns the Menu that opens. */
    protected fun connecte(): Menu {
        saisitLogin(ouvre(Debut::class.java), "3", site.mailCompte(), site.motDePasseCompte())
        return suivante(Menu::class.java)
    }

    /** Logs in and runs the first sync that Menu offers; returns the Menu that opens after it. */
    protected fun synchronise(): Menu {
        connecte()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(-1).performClick()
        suivante(Maj::class.java)
        return suivante(Menu::class.java)
    }

    /** Picks a time with one of Pointage's four hour buttons. */
    protected fun heure(a: Activity, bouton: Int, h: Int, m: Int) {
        a.findViewById<View>(bouton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(h, m)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Picks an item of Menu's drawer. */
    protected fun tiroir(menu: Menu, item: Int) {
        menu.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    }

    /** The text of the Snackbar the screen shows. */
    protected fun snackbar(a: Activity): String {
        shadowOf(Looper.getMainLooper()).idle()
        return (a.findViewById<View>(android.support.design.R.id.snackbar_text) as TextView).text.toString()
    }
}
