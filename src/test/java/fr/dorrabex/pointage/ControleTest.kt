/*
 * Drives Pointage's save button and reads each refusal of its checks from the Snackbar. pointage()
 * seeds one pointage type and two team members, stores an end-of-morning hour of 11:30 and a
 * start-of-evening hour of 13:00 with Util.ecritureBin, and opens the screen for one date. The
 * tests then pick hours one by one, so that each check in turn becomes the first to fail.
 */
package fr.dorrabex.pointage

import android.content.Intent
import android.widget.TableLayout
import android.widget.TextView
import fr.dorrabex.AvecSite
import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_equipePointage
import fr.dorrabex.bdd.BDD_equipePointage_Manager
import fr.dorrabex.bdd.BDD_typePointage
import fr.dorrabex.bdd.BDD_typePointage_Manager
import fr.dorrabex.systeme.Util
import org.junit.Assert.assertEquals
import org.junit.Test

/** Pointage.controle's messages, as the save button shows them. */
class ControleTest : AvecSite() {

    private fun pointage(): Pointage {
        val types = BDD_typePointage_Manager(app)
        types.openTypePointage()
        types.ajoutTypePointage(BDD_typePointage(0, "Présence", 1))
        val equipe = BDD_equipePointage_Manager(app)
        equipe.openEquipePointage()
        equipe.ajoutEquipePointage(BDD_equipePointage(0, 501, "MARTIN Jean", 1, 0))
        equipe.ajoutEquipePointage(BDD_equipePointage(0, 502, "DURAND Paul", 1, 0))
        Util.ecritureBin(app, "cleTypePoin", "1")
        Util.ecritureBin(app, "hfm", "11:30")
        Util.ecritureBin(app, "hds", "13:00")
        return ouvre(Pointage::class.java, Intent(app, Pointage::class.java).putExtra("date", "2026-12-17"))
    }

    /**
     * Taps the fab and returns the text of the Snackbar it shows.
     */
    private fun message(p: Pointage): String {
        p.findViewById<android.view.View>(R.id.fab).performClick()
        return snackbar(p)
    }

    @Test
    fun heuresAbsentesOuDansLeDesordre() {
        val p = pointage()
        assertEquals("Heure début matin absente", message(p))
        // 12:00 is later than the stored end of morning 11:30; moving the start to 8:00 passes
        // this check and exposes the missing evening end.
        heure(p, R.id.bt_hrDebMatin, 12, 0)
        assertEquals("Heure fin matin < heure début matin", message(p))
        heure(p, R.id.bt_hrDebMatin, 8, 0)
        assertEquals("Heure fin soir absente", message(p))
        heure(p, R.id.bt_hrFinSoir, 16, 0)
        // 11:00 is earlier than the 11:30 end of morning; the later start of 17:00 then falls
        // after the 16:00 end of evening.
        heure(p, R.id.bt_hrDebSoir, 11, 0)
        assertEquals("Heure début soir < heure fin matin", message(p))
        heure(p, R.id.bt_hrDebSoir, 17, 0)
        assertEquals("Heure fin soir < heure début soir", message(p))
    }

    @Test
    fun typeDuSoirAbsentPuisAucunMembre() {
        val p = pointage()
        // The hour is written straight into the TextView, so the evening type check still fails
        // until the same hour is picked with its button.
        p.findViewById<TextView>(R.id.hrFinSoir).text = "16:30"
        heure(p, R.id.bt_hrDebMatin, 7, 30)
        assertEquals("Type de pointage soir absent", message(p))
        heure(p, R.id.bt_hrFinSoir, 16, 30)
        val equipe = p.findViewById<TableLayout>(R.id.equipe)
        // The test expects that, after one tap on each of the two team rows, no member is left
        // selected.
        equipe.getChildAt(0).performClick()
        equipe.getChildAt(1).performClick()
        assertEquals("Aucun éffectif sélectionné", message(p))
    }
}
