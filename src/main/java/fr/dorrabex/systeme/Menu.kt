/*
 * Shows the main screen only when location, storage and camera permissions are all granted;
 * otherwise it offers a dialog that clears the login and returns to Debut. With permissions
 * granted, it opens the sys table through tSys and reads the stored statut. A statut other than
 * "77" or "99" sends the user to Refus, and an empty dtMaj offers to start Maj. The drawer header
 * shows the user and version details read from the sys record. Drawer choices show a message, open
 * another screen, or run Util.ctrlAcces on a background thread behind a spinner before moving on.
 */
package fr.dorrabex.systeme

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_sys_Manager
import fr.dorrabex.impaye.ListeImpaye
import fr.dorrabex.pointage.ListePointages

import org.jetbrains.anko.intentFor

/**
 * Main menu. Most actions finish this screen and start the next one with FLAG_ACTIVITY_NEW_TASK and
 * FLAG_ACTIVITY_CLEAR_TASK, so back does not return here.
 */
class Menu : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null unless the granted branch of onCreate runs, so onDestroy can tell from it whether
     * ouvrTable was called.
     */
    private var dtMaj: TextView? = null
    /**
     * Filled from the rep_divers string resource only in the granted branch of onCreate.
     */
    private var rep: String = ""
    private var drawerView: View? = null
    private var vers: TextView? = null
    /**
     * Built with this activity as its context; every lectureSys call below runs after ouvrTable
     * has opened it in onCreate.
     */
    private val tSys = BDD_sys_Manager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setIcon(R.drawable.ic_egl)
        supportActionBar!!.title = "EGL-Réunion"
        supportActionBar!!.subtitle = "Menu principal"

        // Each check yields 0 when granted, so the sum is 0 only if all three are granted
        val permission = ContextCompat.checkSelfPermission(this@Menu, android.Manifest.permission.ACCESS_FINE_LOCATION) +
                ContextCompat.checkSelfPermission(this@Menu, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(this@Menu, android.Manifest.permission.CAMERA)

        // A denied check returns -1, so one refused permission gives a sum of -1 and takes the
        // else branch with the retry dialog.
        if ( permission == PackageManager.PERMISSION_GRANTED) {
            rep = getString(R.string.rep_divers)

            dtMaj = findViewById<TextView>(R.id.DtMaj)
            vers = findViewById<TextView>(R.id.vers)
            drawerView = findViewById(R.id.drawer_layout)

            // Opened before any read below, and closed again on the exits that leave this screen
            // through closTable.
            ouvrTable()

            val statut = Util.lectureBin(applicationContext, "statut")
            // This exit closes the table, calls Util.raz with "12", and replaces this screen with
            // Refus; return skips the rest of the setup.
            if ( statut != "77" && statut != "99" ){
                closTable()
                Util.raz(applicationContext, "12")
                finish()
                val intent = intentFor<Refus>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return
            }

            // An empty dtMaj means the sys record has never been synchronised. The dialog does not
            // block, so the setup below still runs. Ok starts Maj only when online, and otherwise
            // just shows a message while the menu stays.
            if ( tSys.lectureSys().dtMaj == "") {
                val builder = AlertDialog.Builder(this@Menu)
                builder.setMessage("C'est une nouvelle installation, je vais me synchroniser avec le site web.")
                builder.setPositiveButton("Ok") { di, i ->
                    if (Util.isOnline(applicationContext)) {
                        closTable()
                        finish()
                        val intent = intentFor<Maj>()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    } else {
                        Util.dial(this@Menu, "Il n'y a pas de réseau !!")
                    }
                }
                builder.create().show()
            }

            // The !! throws if dtMaj is null; an empty dtMaj shows only the "Maj le " prefix.
            dtMaj!!.text = "Maj le " + tSys.lectureSys().dtMaj!!
            vers!!.text = "Copyright © 2016 DUPONT Jean"

            val layout = findViewById<DrawerLayout>(R.id.menu_layout)
            val toggle = ActionBarDrawerToggle(
                this, layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
            )

            layout.addDrawerListener(toggle)
            // Makes the toolbar icon match whether the drawer is currently open or closed.
            toggle.syncState()

            val view = findViewById<NavigationView>(R.id.nav_view)
            view.setNavigationItemSelectedListener(this)

            // *** Entête menu
            val header = view.getHeaderView(0)
            val t1 = header.findViewById<TextView>(R.id.txt1)
            val t2 = header.findViewById<TextView>(R.id.txt2)
            val utilisateur = tSys.lectureSys().utilisateur
            // For example, versAppli "3" on Android 9 gives "Appli. v3  (Android v9 - API 28)".
            val info2 = "Appli. v${tSys.lectureSys().versAppli}  (Android v${Build.VERSION.RELEASE} - API ${Build.VERSION.SDK_INT})"
            t1.setText(utilisateur)
            t2.setText(info2)

        } else {
            val builder = AlertDialog.Builder(this@Menu)
            builder.setMessage("Toutes les permissions ne sont pas accordées !!!  Veuillez recommencer.")
            builder.setPositiveButton("Ok") { di, i ->
                Util.ecritureBin(applicationContext, "login", "")
                finish()
                val intent = intentFor<Debut>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            builder.create().show()
        }
    }

    override fun onBackPressed() {
        val layout = findViewById<DrawerLayout>(R.id.menu_layout)
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // shut.
        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            R.id.nav_cnxHost -> {
                // Actions that depend on synchronised data refuse with a message while dtMaj is
                // empty.
                if (tSys.lectureSys().dtMaj != "") {
                    if (Util.isOnline(applicationContext)) {
                        // Declared outside the lambda so the background thread can assign it.
                        var reponse: String? = null
                        val dialog = ProgressDialog(this)
                        dialog.setMessage("Contrôle si demande ...")
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        // The spinner cannot be dismissed by the user; each branch of the thread
                        // cancels it before moving on.
                        dialog.setCancelable(false)
                        dialog.setIndeterminate(true)
                        dialog.show()

                        // Turns off HTTP keep-alive for the whole process, so the calls in the
                        // thread do not reuse pooled connections.
                        System.setProperty("http.keepAlive", "false")

                        // The network calls run on a separate thread because Android forbids
                        // network access on the main thread; the thread itself starts the next
                        // screen.
                        val thread = Thread {
                            // Only the result "99" lets the check continue; any other value goes
                            // straight to Refus.
                            if(Util.ctrlAcces(applicationContext) == "99"){
                                reponse = Util.regardeSiDemandeEnCours(applicationContext)
                                dialog.cancel()
                                // A reply of "1" opens ValidCnxSite. Any other reply relaunches
                                // Menu in a fresh task, whose onCreate reopens the table and
                                // rereads the record.
                                if (reponse == "1") {
                                    closTable()
                                    finish()
                                    val intent = intentFor<ValidCnxSite>()
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                } else {
                                    closTable()
                                    finish()
                                    val intent = intentFor<Menu>()
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(intent)
                                }
                            } else {
                                dialog.cancel()
                                finish()
                                val intent = intentFor<Refus>()
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                            }
                        }
                        thread.start()
                    } else {
                        // Without network, another Menu is started on top of this one, with no
                        // flags and without closing the table.
                        startActivity(intentFor<Menu>())
                    }
                } else {
                    Util.dial(this, "Veuillez lancer la mise à jour")
                }
                return true
            }
            R.id.nav_deco -> {
                // Logging out clears the stored login before the table is closed and Debut
                // replaces this screen.
                Util.ecritureBin(applicationContext, "login", "")
                closTable()
                finish()
                val intent = intentFor<Debut>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true
            }
            R.id.nav_listePointages -> {
                if (tSys.lectureSys().dtMaj != "") {
                    startActivity(Intent(this, ListePointages::class.java))
                } else {
                    Util.dial(this, "Veuillez lancer la mise à jour")
                }
                return true
            }
            R.id.nav_maj -> {
                if (Util.isOnline(applicationContext)) {
                    closTable()
                    finish()
                    val intent = intentFor<Maj>()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                } else {
                    Util.dial(this, "Il n'y a pas de réseau !!")
                }
                return true
            }
            R.id.nav_param -> {
                val intent = intentFor<Param>()
                // The clear-task flags remove this screen, so its onDestroy closes the table
                // because dtMaj was set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true
            }
            R.id.nav_photoImpaye -> {
                if (tSys.lectureSys().dtMaj != "") {
                    if (Util.isOnline(applicationContext)) {
                        val dialog = ProgressDialog(this)
                        dialog.setMessage("Chargement impayés ...")
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        dialog.setCancelable(false)
                        dialog.setIndeterminate(true)
                        dialog.show()

                        System.setProperty("http.keepAlive", "false")

                        val thread = Thread {
                            if(Util.ctrlAcces(applicationContext) == "99"){
                                // The impayé data is loaded before ListeImpaye starts, so the list
                                // opens with it already fetched.
                                Util.chargeImpaye(applicationContext)
                                dialog.cancel()
                                closTable()
                                finish()
                                val intent = intentFor<ListeImpaye>()
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                            } else {
                                dialog.cancel()
                                finish()
                                val intent = intentFor<Refus>()
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                            }
                        }
                        thread.start()
                    } else {
                        startActivity(intentFor<Menu>())
                    }
                } else {
                    Util.dial(this, "Veuillez lancer la mise à jour")
                }
                return true
            }
            else -> {
                // Any other item only closes the drawer.
                val drawer= findViewById<DrawerLayout>(R.id.menu_layout)
                drawer.closeDrawer(GravityCompat.START)
            }
        }
        // Returning true tells NavigationView to show the chosen item as selected.
        return true
    }

    /**
     * Closes the sys table when the screen goes (Back among others), if onCreate opened it: it
     * does so only when every permission is granted, right after setting dtMaj.
     */
    override fun onDestroy() {
        if (dtMaj != null) closTable()
        super.onDestroy()
    }

    /**
     * Paired with closTable. Together they are the only places in this class that open or close
     * the sys table.
     */
    private fun ouvrTable() { tSys.openSys() }

    /**
     * Called from several exits as well as from onDestroy, each time before or while this screen
     * goes away.
     */
    private fun closTable() { tSys.closeSys() }

}
