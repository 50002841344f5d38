/*
 * Scenarios reached from Menu: the unpaid list and its search, photo capture and upload, answers
 * to connection requests, logout, cut rights, stored statuses, and settings. Each test reaches
 * Menu through connecte or synchronise, opens a screen from the drawer with tiroir, and follows
 * the started screens with suivante. SiteSociete supplies the data and also records what the app
 * sent, which the tests read back through dossierPhotos, reponsesCnx and demandeEnAttente.
 */
package fr.dorrabex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import fr.dorrabex.bdd.BDD_sys_Manager
import fr.dorrabex.impaye.ListeImpaye
import fr.dorrabex.systeme.Debut
import fr.dorrabex.systeme.Menu
import fr.dorrabex.systeme.Param
import fr.dorrabex.systeme.Refus
import fr.dorrabex.systeme.Util
import fr.dorrabex.systeme.ValidCnxSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.imageio.ImageIO

class MenuTest : AvecSite() {

    private fun impayes(): ListeImpaye {
        // The sync runs first, so the list holds the site's rows (three, per
        // impayesDuSiteEtRecherche) before the drawer opens it.
        tiroir(synchronise(), R.id.nav_photoImpaye)
        return suivante(ListeImpaye::class.java)
    }

    @Test
    fun impayesDuSiteEtRecherche() {
        val liste = impayes().findViewById<ListView>(R.id.liste)
        assertEquals(3, liste.adapter.count)
        (liste.rootView.findViewById<SearchView>(R.id.rech)).setQuery("Garage", false)
        // The filtered count is not there at once. The loop runs the main looper for up to 5 s,
        // until only one row is left.
        val fin = System.currentTimeMillis() + 5000
        while (liste.adapter.count != 1 && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(1, liste.adapter.count)
        // Only the row whose client is "Garage Lefèvre" matches the query "Garage".
        assertEquals("Garage Lefèvre", (liste.adapter.getItem(0) as Map<*, *>)["client"])
    }

    @Test
    fun photoDUnImpayeEnvoyeeAuSite() {
        // The camera app is the device's part: this test stands in for it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "appareil"; name = "appareil.Photo" } })
        val ecran = impayes()
        val liste = ecran.findViewById<ListView>(R.id.liste)
        // idleFor lets the list lay out its rows, so getChildAt(1) is a real view when position 1
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        liste.performItemClick(liste.getChildAt(1), 1, 1)
        val camera = suivante()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val uri = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera is asked to write to a content URI under divers, named after the clicked
        // item's id: impay_302.jpg for the second row.
        assertEquals("content://fr.dorrabex/divers/impay_302.jpg", uri.toString())
        // The test writes a 1000×800 JPEG into that URI, as the camera would.
        app.contentResolver.openOutputStream(uri)!!.use {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        ecran.findViewById<android.view.View>(R.id.fab).performClick()
        suivante(Menu::class.java)
        val recue = File(site.dossierPhotos(), "impay_302.jpg")
        // The site receives the photo 500 pixels wide, half the 1000 written, so the photo is
        // scaled down before it is sent.
        assertEquals(500, ImageIO.read(recue).width)
        val dossier = File(Environment.getExternalStorageDirectory(), app.getString(R.string.rep_divers))
        // The divers folder is empty afterwards, so the sent photo is not kept on the device.
        assertEquals(0, dossier.listFiles()!!.size)
    }

    @Test
    fun envoiSansDossierPhotosRevientAuMenu() {
        val ecran = impayes()
        // File.delete removes a folder only if it is empty. With the folder gone,
        // envoiPhotoVersSite is called directly, and the FAB must still lead back to Menu.
        assertTrue(File(Environment.getExternalStorageDirectory(), app.getString(R.string.rep_divers)).delete())
        Util.envoiPhotoVersSite(app)
        ecran.findViewById<android.view.View>(R.id.fab).performClick()
        suivante(Menu::class.java)
    }

    @Test
    fun chaqueReponseALaDemandeDeConnexionArriveAuSite() {
        var menu = synchronise()
        // Each button answers a fresh pending request. The site records the answers as "1", "2"
        // and "3", in the order bt_oui, bt_ouiMemo, bt_non.
        for (bouton in listOf(R.id.bt_oui, R.id.bt_ouiMemo, R.id.bt_non)) {
            site.demandeEnAttente(true)
            tiroir(menu, R.id.nav_cnxHost)
            suivante(ValidCnxSite::class.java).findViewById<Button>(bouton).performClick()
            menu = suivante(Menu::class.java)
            // After each answer the request is no longer pending.
            assertFalse(site.demandeEnAttente())
        }
        assertEquals(listOf("1", "2", "3"), site.reponsesCnx())
    }

    @Test
    fun deconnexionRedemandeLeLogin() {
        tiroir(connecte(), R.id.nav_deco)
        suivante(Debut::class.java)
        // Neither the Debut reached by logout nor a new one moves on by itself, so the login is
        // asked for again.
        assertNull(shadowOf(app).nextStartedActivity)
        ouvre(Debut::class.java)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun droitsCoupesRemettentLAppliAZero() {
        val menu = synchronise()
        site.coupeDroits("7")
        tiroir(menu, R.id.nav_photoImpaye)
        // With rights cut to "7" on the site, opening the unpaid screen ends on Refus showing 7.
        assertEquals("7", texte(suivante(Refus::class.java), R.id.statut))
        // The key "cle" reads back as "888", the value given for a key never written, and EGL.db
        // no longer exists: the reset cleared both stores.
        assertEquals("888", Util.lectureBin(app, "cle"))
        assertFalse(app.getDatabasePath("EGL.db").exists())
    }

    @Test
    fun demarrageApresStatut12VaARefus() {
        Util.ecritureBin(app, "statut", "12")
        ouvre(Debut::class.java)
        // A stored status of 12 sends Debut straight to Refus.
        assertEquals("12", texte(suivante(Refus::class.java), R.id.statut))
    }

    @Test
    fun statutRefuseAuRedemarrageVaARefusPuis12() {
        connecte()
        Util.ecritureBin(app, "statut", "600")
        // With status 600 stored after a login, Debut still opens Menu, which then moves to Refus.
        ouvre(Debut::class.java)
        suivante(Menu::class.java)
        suivante(Refus::class.java)
        ouvre(Debut::class.java)
        // The next start shows 12 instead of 600, so the stored status was changed to 12 along the
        // way.
        assertEquals("12", texte(suivante(Refus::class.java), R.id.statut))
    }

    @Test
    fun parametresEnregistresDansSys() {
        tiroir(connecte(), R.id.nav_param)
        val param = suivante(Param::class.java)
        param.findViewById<EditText>(R.id.nomAppareil).setText("Tablette chantier")
        param.findViewById<CheckBox>(R.id.choixGps).isChecked = true
        param.findViewById<Button>(R.id.bt_enreg).performClick()
        assertEquals("Paramètres enregistrés", snackbar(param))
        val sys = BDD_sys_Manager(app)
        sys.openSys()
        // A new manager reads the sys row back, so the values were written to the table, not only
        // shown on the screen.
        assertEquals("Tablette chantier", sys.lectureSys().nomAppareil)
        assertEquals(1, sys.lectureSys().choixGps)
    }
}
