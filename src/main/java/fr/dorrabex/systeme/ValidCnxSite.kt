/*
 * Asks the user to confirm a connection to the company web site with three buttons, and sends the
 * chosen answer code ("1", "2" or "3") to that site. A click goes to reponse, which checks the
 * network on the UI thread and then starts a worker thread. When Util.ctrlAcces returns "99", the
 * worker reads the stored parameters, sends one GET request and opens Menu. Otherwise it opens
 * Refus and sends nothing. Either way it first cancels the progress dialog and finishes this
 * activity, and the new activity replaces the whole task.
 */
package fr.dorrabex.systeme

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import fr.dorrabex.R
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import org.jetbrains.anko.intentFor

class ValidCnxSite : AppCompatActivity() {

    private lateinit var drawerLayout : View
    private lateinit var bt_oui : Button
    private lateinit var bt_ouiMemo : Button
    private lateinit var bt_non : Button

    /**
     * The three listeners differ only in the string they pass, which becomes the value of the "a"
     * query parameter.
     */
    private val rep1 = object : View.OnClickListener {
        override fun onClick(v: View) {
            reponse("1")
        }
    }
    private val rep2 = object : View.OnClickListener {
        override fun onClick(v: View) {
            reponse("2")
        }
    }
    private val rep3 = object : View.OnClickListener {
        override fun onClick(v: View) {
            reponse("3")
        }
    }

    /**
     * If there is no network, only a snackbar is shown and the activity stays open for another
     * try; no thread is started.
     */
    private fun reponse(choix : String) {
        if (Util.isOnline(applicationContext)) {
            val progDialog = ProgressDialog(this@ValidCnxSite)
            progDialog.setMessage("Envoi au site web ...")
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // Not cancelable, so the back key cannot dismiss the spinner; it stays up until the
            // worker thread cancels it.
            progDialog.setCancelable(false)
            progDialog.isIndeterminate = true
            progDialog.show()
            // This is a JVM-wide system property, so disabling HTTP keep-alive here affects every
            // later java.net connection in the process, not just this request.
            System.setProperty("http.keepAlive", "false")

            // Création d'un thread
            val createThread = Thread(Runnable {
                // Test accès du mobile
                if (Util.ctrlAcces(getApplicationContext()) == "99") {
                    // Récup paramètre
                    val w_cle = Util.lectureBin(applicationContext, "cle")
                    val w_num = Util.lectureBin(applicationContext, "num")
                    val w_code = Util.lectureBin(applicationContext, "androidCode")
                    val w_cSoc = Util.lectureBin(applicationContext, "ste")

                    // The returned value is used as a raw prefix: "empl_rec_1" is appended
                    // directly, with no separator added.
                    val urlSte = Util.urlSociete(w_cSoc, 1)
                    // Lancement accès site web
                    try {
                        // Only choix is URL-encoded. For the "Oui mémo" button, choix "2" yields
                        // "&a=2", the last parameter after n, c and s.
                        val reponse = "&a=" + URLEncoder.encode(choix, "UTF-8")
                        val url = URL(urlSte + "empl_rec_1?n=" + w_num + "&c=" + w_cle + "&s=" + w_code + reponse)
                        val myURLConnection = url.openConnection()
                        // Opening the input stream is what actually sends the request; the
                        // response body is never read, only closed, and any IOException is only
                        // logged, so the flow continues to Menu either way.
                        myURLConnection.getInputStream().close()
                    } catch (e: IOException) {
                        Log.e("VALID_CNX_SITE", "ANOMALIE ... envoi vers site réponse", e)
                    }

                    // finish() comes before startActivity, and the NEW_TASK | CLEAR_TASK flags
                    // clear the existing task, so Back cannot return to this screen.
                    progDialog.cancel()
                    finish()
                    // Début Activity
                    val intent = intentFor<Menu>()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)

                } else {
                    progDialog.cancel()
                    finish()
                    // Début Activity
                    val intent = intentFor<Refus>()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }

            })
            createThread.start()
        } else {
            // drawerLayout is only the anchor view for the snackbar; the action has a null
            // listener, so tapping it does nothing beyond dismissing.
            Snackbar.make(drawerLayout, "Il n'y a pas de réseau !!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
        }
    }

    /**
     * The lateinit views must be assigned here before any click, because reponse reads
     * drawerLayout in its offline branch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.valid_cnx_site)
        // Gestion toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Connexion au site web"
        // Init
        drawerLayout = findViewById(R.id.drawer_layout)
        bt_oui = findViewById(R.id.bt_oui)
        bt_ouiMemo = findViewById(R.id.bt_ouiMemo)
        bt_non = findViewById(R.id.bt_non)
        /////////////////// Début Traitement ///////////////////
        bt_oui.setOnClickListener(rep1)
        bt_ouiMemo.setOnClickListener(rep2)
        bt_non.setOnClickListener(rep3)
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        menuInflater.inflate(R.menu.menu_droite_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The home item jumps straight to Menu with the same task-clearing flags without sending
        // any answer; every other item falls through to the default handling.
        return if (id == R.id.nav_accueil) {
            finish()
            val i = Intent(this, Menu::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
