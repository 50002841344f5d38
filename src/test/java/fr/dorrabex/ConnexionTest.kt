/*
 * Login and first-sync scenarios run against SiteSociete through AvecSite. Each test opens Debut,
 * fills its form, follows the chain of started screens with suivante, and checks the text a screen
 * shows. Stored results are read back directly through Util.lectureBin, the table managers or a
 * separate BDD_mySQLite, so the checks see what the app wrote, not only what it displays.
 */
package fr.dorrabex

import android.os.Environment
import fr.dorrabex.bdd.BDD_histoPointage_Manager
import fr.dorrabex.bdd.BDD_typePointage_Manager
import fr.dorrabex.systeme.Debut
import fr.dorrabex.systeme.Maj
import fr.dorrabex.systeme.Menu
import fr.dorrabex.systeme.Refus
import fr.dorrabex.systeme.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

class ConnexionTest : AvecSite() {

    @Test
    fun premierDemarrageMontreLeFormulaireVide() {
        val debut = ouvre(Debut::class.java)
        assertEquals("", texte(debut, R.id.ste))
        assertTrue(texte(debut, R.id.vers).startsWith("v 1.0"))
        // A null nextStartedActivity shows that a first start stays on the empty form instead of
        // moving on by itself.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun connexionOuvreMenuAvecLeNomDeLUtilisateur() {
        val menu = connecte()
        // The account name is in the first header view of the drawer, not in Menu's main layout.
        val entete = menu.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(site.nomCompte(), (entete.findViewById<android.view.View>(R.id.txt1) as android.widget.TextView).text)
    }

    @Test
    fun champVideRefuseEtMauvaisMotDePasseOuvreRefus() {
        val debut = ouvre(Debut::class.java)
        // An empty password only shows a Snackbar and starts nothing. The same Debut is then
        // reused with a wrong password, which does reach Refus.
        saisitLogin(debut, "3", site.mailCompte(), "")
        assertEquals("Veuillez saisir tous les identifiants", snackbar(debut))
        assertNull(shadowOf(app).nextStartedActivity)

        saisitLogin(debut, "3", site.mailCompte(), "faux")
        suivante(Refus::class.java)
        // The next start asks for a login again instead of locking the device.
        val encore = ouvre(Debut::class.java)
        assertNull(shadowOf(app).nextStartedActivity)
        // The form comes back with company 3 from the refused attempt, so that value was kept.
        assertEquals("3", texte(encore, R.id.ste))
    }

    @Test
    fun societeInconnueEstRefusee() {
        // What Util.urlSociete gives for company 9 is fixed here before that company is used, so
        // the refusal with status 450 is tied to it.
        assertEquals("5555", Util.urlSociete("9", 1))
        saisitLogin(ouvre(Debut::class.java), "9", site.mailCompte(), site.motDePasseCompte())
        assertEquals("450", texte(suivante(Refus::class.java), R.id.statut))
    }

    @Test
    fun premiereSynchroRemplitLesTables() {
        val menu = synchronise()
        assertTrue(texte(menu, R.id.DtMaj).matches(Regex("Maj le \\d\\d .+ \\d{4} à \\d\\dh\\d\\d")))
        assertEquals(listOf("07:30", "11:30", "13:00", "16:30"), listOf("hdm", "hfm", "hds", "hfs").map { Util.lectureBin(app, it) })
        val types = BDD_typePointage_Manager(app)
        types.openTypePointage()
        assertEquals(6L, types.nbRecord_typePointage())
        assertEquals("Congé", types.lectureTypePointage_avecCleDuSite(2).type)
        val histo = BDD_histoPointage_Manager(app)
        histo.openHistoPointage()
        assertEquals("DURAND Paul", histo.lectureHistoPointage("2026-12-14", "2").nom)
        val db = fr.dorrabex.bdd.BDD_mySQLite(app).readableDatabase
        assertEquals(4L, android.database.DatabaseUtils.queryNumEntries(db, "jourFerie"))
    }

    @Test
    fun siteInjoignableAuLoginGardeLeMatricule() {
        connecte()
        // Clearing the stored login makes Debut ask for it again. The site is then stopped, and
        // its address is put in the dorrabex.site property, before the second login is tried.
        Util.ecritureBin(app, "login", "")
        site.arrete()
        System.setProperty("dorrabex.site", site.url())
        saisitLogin(ouvre(Debut::class.java), "3", site.mailCompte(), site.motDePasseCompte())
        assertEquals("900", texte(suivante(Refus::class.java), R.id.statut))
        // Status 900 is shown while "num" still holds 42 from the first login, so the failed
        // contact leaves it unchanged.
        assertEquals("42", Util.lectureBin(app, "num"))
    }

    @Test
    fun stockageAbsentOuvreRefusSeulement() {
        connecte()
        // Storage is unmounted only after a successful login. The next Debut then goes to Refus
        // with 350, and nothing is started after it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        ouvre(Debut::class.java)
        assertEquals("350", texte(suivante(Refus::class.java), R.id.statut))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun synchroEnPanneNEnregistrePasLaDate() {
        connecte()
        // The empl_env_5 exchange is broken before the sync is accepted with button -1
        // (BUTTON_POSITIVE). Menu then shows "Maj le " with no date, so a failed sync stores none.
        site.panne("empl_env_5")
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(-1).performClick()
        suivante(Maj::class.java)
        assertEquals("Maj le ", texte(suivante(Menu::class.java), R.id.DtMaj))
    }
}
