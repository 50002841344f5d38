/*
 * Covers the pointage list and the pointage screen after a full sync. ListePointages fills one
 * TableLayout where each date takes six rows: a header, four team rows and a spacer. So date k's
 * header is row 6k, its team rows are 6k+1 to 6k+4, and its spacer is 6k+5. The tests open today's
 * entry, set a type and two hours, and save with the FAB. They then check what SiteSociete
 * recorded through histo and what the list shows again.
 */
package fr.dorrabex

import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import fr.dorrabex.pointage.ListePointages
import fr.dorrabex.pointage.Pointage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PointageTest : AvecSite() {

    private fun liste(): ListePointages {
        val menu = synchronise()
        tiroir(menu, R.id.nav_listePointages)
        return suivante(ListePointages::class.java)
    }

    /**
     * Row indexes count across the whole table, headers and spacers included.
     */
    private fun ligne(l: ListePointages, i: Int) = l.findViewById<TableLayout>(R.id.liste).getChildAt(i) as TableRow

    /**
     * Column 0 holds the name; columns 1 to 4 hold the morning start and end, then the evening
     * start and end.
     */
    private fun cellule(l: ListePointages, i: Int, col: Int) = (ligne(l, i).getChildAt(col) as TextView).text.toString()

    @Test
    fun listeMontreChaqueDateAvecSesQuatreLignes() {
        val l = liste()
        // Five dates from the site, newest first: a date row, four team rows and a spacer each.
        assertEquals(30, l.findViewById<TableLayout>(R.id.liste).childCount)
        // Row 24 is the fifth date's header, so the oldest date is last. Row 25 is its first team
        // row, with the name indented by six spaces.
        assertTrue(cellule(l, 24, 0).contains("14 déc."))
        assertEquals("      MARTIN Jean", cellule(l, 25, 0))
        assertEquals("07:30", cellule(l, 25, 1))
        assertEquals("      LEROY Sophie", cellule(l, 27, 0))
        // Row 27 is that date's third team row; column 3 is the evening start.
        assertEquals("13:30", cellule(l, 27, 3))
    }

    /** Opens today's pointage from the list, enters the day with the type Présence and saves it. */
    private fun enregistreLeJour() {
        // Row 6 is the second date's header. It comes after the holiday at row 0, since newer
        // dates come first.
        ligne(liste(), 6).performClick()
        val p = suivante(Pointage::class.java)
        assertTrue(texte(p, R.id.dateAffiche).contains("17 décembre 2026"))
        assertEquals(4, p.findViewById<TableLayout>(R.id.equipe).childCount)

        // Item 1 is selected without animation. The looper then runs so the listener can fill the
        // morning type label.
        p.findViewById<Spinner>(R.id.spinTypePointage).setSelection(1, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Only the morning start and evening end change. The other two hours keep 11:30 and 13:00,
        // stored by the sync.
        heure(p, R.id.bt_hrDebMatin, 7, 5)
        heure(p, R.id.bt_hrFinSoir, 16, 45)
        assertEquals("Présence", texte(p, R.id.typePointageMatin))
        p.findViewById<android.view.View>(R.id.fab).performClick()
    }

    @Test
    fun pointageDuJourEnvoyeEtMontreDansLaListe() {
        enregistreLeJour()
        val l = suivante(ListePointages::class.java)
        // Each ordre from 1 to 4 gets the same four hours and two 1s, so saving copies the day to
        // the whole team. histo joins the fields with "|".
        for (ordre in 1..4) assertEquals("07:05|11:30|13:00|16:45|1|1", site.histo("2026-12-17", ordre))
        // Row 7 is today's first team row, and row 10 is its fourth.
        assertEquals("07:05", cellule(l, 7, 1))
        assertEquals("16:45", cellule(l, 10, 4))
    }

    @Test
    fun jourFerieMontreLeMessageDuSiteSurLaListe() {
        // Clicking the holiday's header row keeps the list open and shows the site's message in a
        // dialog.
        ligne(liste(), 0).performClick()
        suivante(ListePointages::class.java)
        assertEquals("Le 25/12/2026 est un jour férié", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun pointageNonRecuParLeSiteEstSignale() {
        site.panne("empl_rec_0")
        enregistreLeJour()
        suivante(ListePointages::class.java)
        // With empl_rec_0 broken, the site stores six empty fields, and the list warns the user to
        // save again.
        assertEquals("|||||", site.histo("2026-12-17", 1))
        assertEquals("Pointage non reçu par le site !! Veuillez recommencer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
