package fr.dorrabex.systeme

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView

import fr.dorrabex.R

/**
 * Screen shown whenever access is refused or the app was reset. It shows the status code stored
 * under "statut" and offers nothing else: no button, no menu, no way around the refusal.
 */
class Refus : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refus)
        // Gestion toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setIcon(R.drawable.ic_egl)
        supportActionBar!!.title = getString(R.string.app_name)
        supportActionBar!!.subtitle = "Accès refusé"

        // Code du statut mémorisé ("888" si aucun n'a été écrit)
        val statut = findViewById<TextView>(R.id.statut)
        statut.text = Util.lectureBin(applicationContext, "statut")
    }
}
