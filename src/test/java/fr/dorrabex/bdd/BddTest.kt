/*
 * Checks every table manager against the database that BDD_mySQLite creates, with Robolectric's
 * application as the context. Each test opens a manager and inserts a few rows. It reads them back
 * through the manager's own lookups, or through a raw cursor read by colonne, and counts them with
 * compte. Then it empties the table, and the row count that the vide method returns is checked as
 * well.
 */
package fr.dorrabex.bdd

import android.database.Cursor
import android.database.DatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each table of the database BDD_mySQLite creates: rows stored, read back, counted and emptied. */
@RunWith(RobolectricTestRunner::class)
class BddTest {
    /**
     * Every manager and every compte call builds its helper from this one context, so they all
     * reach the same EGL.db.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Opens a separate helper and a readable database, so the count does not depend on the
     * manager's own connection; queryNumEntries returns a Long, hence the 2L and 0L literals.
     */
    private fun compte(table: String) = DatabaseUtils.queryNumEntries(BDD_mySQLite(ctx).readableDatabase, table)

    /**
     * Reads one column of each row as a string, in the order the cursor returns the rows, and
     * closes the cursor. INTEGER columns come back as text, so cleSite 301 reads as "301".
     */
    private fun colonne(c: Cursor, nom: String): List<String> {
        val l = ArrayList<String>()
        while (c.moveToNext()) l.add(c.getString(c.getColumnIndex(nom)))
        c.close()
        return l
    }

    @Test
    fun joursFeriesImpayesEtPointages() {
        val jf = BDD_jourFerie_Manager(ctx)
        jf.openJourFerie()
        // Ids 1 and 2 are distinct primary keys, so both inserts succeed and videJourFerie later
        // reports 2 deleted rows.
        jf.ajoutJourFerie(BDD_jourFerie(1, "2026-12-25"))
        jf.ajoutJourFerie(BDD_jourFerie(2, "2027-01-01"))
        assertEquals(2L, compte("jourFerie"))
        assertEquals(2, jf.videJourFerie())

        val imp = BDD_impaye_Manager(ctx)
        imp.openImpaye()
        imp.ajoutImpaye(BDD_impaye(1, "2026-10-28", "Dupont SARL", "Facture 118", "150.00", 301))
        imp.ajoutImpaye(BDD_impaye(2, "2026-11-19", "Garage", "Facture 131", "420.50", 302))
        // The assertions expect the rows back in insertion order, with the integer keys turned
        // into strings.
        assertEquals(listOf("301", "302"), colonne(imp.lecture_toutImpaye(), "cleSite"))
        assertEquals(listOf("Dupont SARL", "Garage"), colonne(imp.lecture_toutImpaye(), "client"))
        assertEquals(2, imp.videImpaye())
        assertEquals(0L, compte("impaye"))

        val poin = BDD_pointage_Manager(ctx)
        poin.openPointage()
        // The 0 passed as id is not stored, because ajoutPointage leaves id to the database.
        poin.ajoutPointage(BDD_pointage(0, 501, 7001))
        assertEquals(listOf("7001"), colonne(poin.lecture_toutPointage(), "cleSite"))
        assertEquals(1L, poin.nbRecord_pointage())
        assertEquals(1, poin.videPointage())
    }

    @Test
    fun historiqueParDateEtOrdre() {
        val h = BDD_histoPointage_Manager(ctx)
        h.openHistoPointage()
        h.ajoutHistoPointage(BDD_histoPointage(1, "2026-12-14", "MARTIN", 1, "07:30", "11:30", 1, "13:00", "16:30", 2, 0))
        h.ajoutHistoPointage(BDD_histoPointage(2, "2026-12-14", "DURAND", 2, "08:00", "12:00", 3, "", "", 0, 0))
        // The string "2" matches DURAND's row, whose ordre is 2, and not MARTIN's row, whose ordre
        // is 1.
        val r = h.lectureHistoPointage("2026-12-14", "2")
        assertEquals("DURAND", r.nom)
        assertEquals("12:00", r.hrFinMatin)
        assertEquals(3, r.cleTypeMatin)
        // Ordre "1" selects MARTIN's row, whose evening type key was inserted as 2.
        assertEquals(2, h.lectureHistoPointage("2026-12-14", "1").cleTypeSoir)
        // No row: a placeholder of empty strings and zeros.
        val vide = h.lectureHistoPointage("2026-12-15", "1")
        assertEquals("", vide.nom)
        assertEquals(0, vide.cleTypeMatin)
        // Both rows are still present; the failed lookup for 2026-12-15 added nothing.
        assertEquals(listOf("1", "2"), colonne(h.lecture_toutHistoPointage(), "ordre"))
        assertEquals(2, h.videHistoPointage())
    }

    @Test
    fun systemeMetAJourSaLigne1() {
        val sys = BDD_sys_Manager(ctx)
        sys.openSys()
        // In an empty table the first row gets rowid 1, the row that every maj call below updates.
        assertEquals(1L, sys.ajoutSys())
        sys.majService(3); sys.majDatMaj("17 déc. 2026"); sys.majBoot(1); sys.majVersion(4); sys.majTest(1)
        sys.majVersAppliSite(5); sys.majChoixGps(1); sys.majNomAppareil("Tablette"); sys.majMemoCalendrier(2)
        sys.majLogin("MARTIN", "Jean")
        val s = sys.lectureSys()
        assertEquals(listOf(1, 3, 4, 5, 1, 1, 1, 2), listOf(s.id, s.service, s.versAppli, s.versAppliSite, s.boot, s.test, s.choixGps, s.memoCalendrier))
        assertEquals(listOf("17 déc. 2026", "Tablette", "MARTIN", "Jean"), listOf(s.dtMaj, s.nomAppareil, s.utilisateur, s.dtEmbauche))
        assertEquals(1L, sys.nbRecord())
        assertEquals(1, sys.videSys())
        // Once videSys has deleted the row, the test expects majBoot to change 0 rows.
        assertEquals(0, sys.majBoot(0))
    }

    @Test
    fun effectifsRepertoireTypesEtEquipe() {
        val eff = BDD_effectifs_Manager(ctx)
        eff.openEffectifs()
        eff.ajoutEffectifs(BDD_effectifs(7, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1))
        assertEquals(2, eff.lectureEffectifs(7).grade)
        assertEquals(1, eff.lectureEffectifs(7).droitFicVisit)
        assertEquals(1L, eff.nbRecord())
        assertEquals(1, eff.videEffectifs())

        val rep = BDD_rep_Manager(ctx)
        rep.openRep()
        rep.ajoutRep(BDD_rep(0, "M.", "", "LEROY", "Sophie", "0262", "", "", "97400", "St-Denis", "FR", "s@l.fr", 55))
        assertEquals("LEROY", rep.lecture_rep_avecCleDuSite(55).nom)
        assertEquals(55, rep.lecture_rep_avecNom("LEROY").cleDuSite)
        assertEquals(listOf("LEROY"), colonne(rep.lecture_toutRep(), "nom"))
        assertEquals(1, rep.videRep())

        val types = BDD_typePointage_Manager(ctx)
        types.openTypePointage()
        types.ajoutTypePointage(BDD_typePointage(0, "Congé", 2))
        assertEquals("Congé", types.lectureTypePointage_avecCleDuSite(2).type)
        assertEquals(1L, types.nbRecord_typePointage())
        assertEquals(1, types.videTypePointage())

        val eq = BDD_equipePointage_Manager(ctx)
        eq.openEquipePointage()
        eq.ajoutEquipePointage(BDD_equipePointage(0, 501, "MARTIN", 1, 0))
        eq.modifSelection_avecRef_rep(501, 1)
        // Reads back the selection that modifSelection_avecRef_rep just set to 1 for ref_rep 501.
        assertEquals(1, eq.lectureEquipePointage_avecRef_rep(501).selection)
        assertEquals("MARTIN", eq.lectureEquipePointage_avecCleDuSite(1).nom)
        assertEquals(1L, eq.nbRecord_EquipePointage())
        assertEquals(1, eq.videEquipePointage())
    }
}
