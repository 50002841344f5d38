package fr.dorrabex.systeme

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_sys_Manager

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.newTask
import org.jetbrains.anko.intentFor

/**
 * Startup login screen: onCreate checks stored values in a fixed order and may leave for Refus or
 * Menu before the form is ever used.
 */
class Debut : AppCompatActivity() {
    private var ste: EditText? = null
    private var mail: EditText? = null
    private var mdp: EditText? = null
    private var valid: Button? = null
    private var vers: TextView? = null
    private lateinit var pBar: ProgressBar
    private lateinit var drawerLayout: View
    private var versAppli: Int = 0
    /**
     * Set by the worker thread from the result of Util.login and read only there to choose the
     * next screen.
     */
    private var statut: String = ""
    /**
     * Each use below brackets its calls between openSys and closeSys.
     */
    private val tSys: BDD_sys_Manager = BDD_sys_Manager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debut)

        ste = findViewById(R.id.ste)
        mail = findViewById(R.id.mail)
        mdp = findViewById(R.id.mdp)
        valid = findViewById(R.id.bt_valid)
        vers = findViewById(R.id.vers)
        pBar = findViewById(R.id.progressbar)
        drawerLayout = findViewById(R.id.drawer_layout)

        pBar.visibility = View.INVISIBLE
        vers!!.text = version()
        // The société field is pre-filled with the stored "ste" value unless that value reads
        // "888".
        val clt = Util.lectureBin(applicationContext, "ste")
        if (clt != "888")
            ste!!.setText(clt)

        val rep = Util.lectureBin(applicationContext, "statut")
        // A stored statut of "200" or "12" makes Util.raz run with "12", and then Refus opens in a
        // new, cleared task; the return skips all the remaining setup.
        if (rep == "200" || rep == "12") {
            Util.raz(applicationContext, "12")
            finish()
            startActivity(intentFor<Refus>().clearTask().newTask())
            return
        }

        // permissions() only asks for the missing permissions; the user's answer arrives later, so
        // this just warns and setup goes on.
        if (!permissions())
            Snackbar.make(drawerLayout, "Toutes les permissions ne sont pas acceptées !!!", Snackbar.LENGTH_SHORT).show()

        if (!isExternalStorageWritable()) {
            // Storage that is not writable stores "350" under statut before the activity switches
            // to Refus.
            Util.ecritureBin(applicationContext, "statut", "350")

            finish()
            startActivity(intentFor<Refus>().clearTask().newTask())
            return
        }

        // A saved login of "ok" opens Menu, but with no return here the remaining steps still run
        // on this finishing activity.
        if (Util.lectureBin(applicationContext, "login") == "ok") {
            finish()
            startActivity(intentFor<Menu>().clearTask().newTask())
        }

        // Initialisation de la table Sys
        if (Util.lectureBin(applicationContext, "cle") == "888") {
            // When "cle" reads "888", the Sys table is emptied and filled again.
            tSys.openSys()
            tSys.videSys()
            tSys.ajoutSys()
            tSys.closeSys()
        }

        try {
            // The package is named literally here, whereas version() uses packageName; the
            // versionCode is written to Sys on every launch that gets this far.
            val packInfo = packageManager.getPackageInfo("fr.dorrabex", PackageManager.GET_META_DATA)
            versAppli = packInfo.versionCode
            tSys.openSys()
            tSys.majVersion(versAppli)
            tSys.closeSys()
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("DEBUT", "ANOMALIE : MAJ de la version de l'appli. dans SYS", e)
        }

        // Internet
        if (!Util.isOnline(applicationContext)) {
            // With no network, pressing Ok finishes the activity; the click listener below is
            // still attached before that happens.
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Il n'y a pas de réseau !!")
            builder.setPositiveButton("Ok") { dialogInterface, i -> finish() }
            val dialog = builder.create()
            dialog.show()
        }

        valid!!.setOnClickListener(test_cnx)
    }

    // Evenements
    private val test_cnx = View.OnClickListener {
        val clt: String = ste!!.text.toString()
        val log: String = mail!!.text.toString()
        val mot: String = mdp!!.text.toString()

        // All three fields must be non-empty, or a snackbar asks for them and no request is made.
        if (clt.isNotEmpty() && log.isNotEmpty() && mot.isNotEmpty()) {
            pBar.visibility = View.VISIBLE
            // Turns off HTTP keep-alive for the whole process before the login request.
            System.setProperty("http.keepAlive", "false")

            // Util.login runs off the main thread; "77" leads to Menu, any other status to Refus,
            // and both paths finish this activity.
            Thread {
                statut = Util.login(applicationContext, clt, log, mot)

                if (statut == "77") {
                    finish()
                    startActivity(intentFor<Menu>().clearTask().newTask())
                } else {
                    finish()
                    startActivity(intentFor<Refus>().clearTask().newTask())
                }
            }.start()
        } else {
            Snackbar.make(drawerLayout, "Veuillez saisir tous les identifiants", Snackbar.LENGTH_SHORT).show()
        }
    }

    // Autorisations ---------------------------------------------------------------------
    /* Checks if external storage is mounted and writable */
    private fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED == state) {
            return true
        }

        return false
    }

    fun version(): String {
        try {
            // Version
            val packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            return "v " + packInfo.versionName + "  -  Copyright © 2017 DUPONT Jean."
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("4 - DEBUT", "ANOMALIE : version ...", e)
            return "ANOMALIE : version ..."
        }

    }

    private fun permissions(): Boolean {
        val listPermissionsNeeded = ArrayList<String>()

        // Each of the three permissions is added to the list only if it is not already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
           if (listPermissionsNeeded.isNotEmpty()) {
            // Request code 1; the method returns false whenever something was missing, even if the
            // user grants it afterwards.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), 1)
            return false
        }

        return true
    }
}
