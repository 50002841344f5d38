package fr.dorrabex.systeme

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_sys_Manager

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.newTask
import org.jetbrains.anko.intentFor

/**
 * Settings screen. It shows and saves the two values of the sys row that the user sets by hand and
 * that nothing else writes: the device name and the GPS choice (1 = uses GPS, 0 = not).
 */
class Param : AppCompatActivity() {

    private lateinit var drawerLayout: View
    private lateinit var nomAppareil: EditText
    private lateinit var choixGps: CheckBox
    private lateinit var bt_enreg: Button
    private val tSys = BDD_sys_Manager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.param)
        // Gestion toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setIcon(R.drawable.ic_egl)
        supportActionBar!!.title = getString(R.string.app_name)
        supportActionBar!!.subtitle = "Paramètres"

        // Init
        drawerLayout = findViewById(R.id.drawer_layout)
        nomAppareil = findViewById<EditText>(R.id.nomAppareil)
        choixGps = findViewById<CheckBox>(R.id.choixGps)
        bt_enreg = findViewById<Button>(R.id.bt_enreg)

        // Lecture des paramètres de la table Sys
        ouvrTable()
        val sys = tSys.lectureSys()
        nomAppareil.setText(sys.nomAppareil ?: "")
        choixGps.isChecked = sys.choixGps == 1

        bt_enreg.setOnClickListener(enregistre)
    }

    // Evenements
    private val enregistre = View.OnClickListener {
        // Both updates write the sys row with id 1
        tSys.majNomAppareil(nomAppareil.text.toString())
        tSys.majChoixGps(if (choixGps.isChecked) 1 else 0)
        Snackbar.make(drawerLayout, "Paramètres enregistrés", Snackbar.LENGTH_SHORT).show()
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.menu_droite_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.nav_accueil -> {
                // Retour à l'accueil
                closTable()
                finish()
                startActivity(intentFor<fr.dorrabex.systeme.Menu>().clearTask().newTask())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Closes the sys table when the screen goes, whichever way it is left (Back among others).
     */
    override fun onDestroy() {
        closTable()
        super.onDestroy()
    }

    /**
     * Opens the sys table read and written through tSys.
     */
    private fun ouvrTable() { tSys.openSys() }

    /**
     * Closes the sys table opened by ouvrTable.
     */
    private fun closTable() { tSys.closeSys() }
}
