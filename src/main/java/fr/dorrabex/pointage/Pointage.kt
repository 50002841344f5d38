/*
 * Lets a user record one day's time entries for a team: an entry type chosen in a spinner, morning
 * start and end hours, evening start and end hours, and which team members the entry applies to.
 * onCreate opens the local tables, fills the team table and the spinner, and wires four time
 * pickers. Each picker callback writes an hour and the currently stored type key, then reruns
 * controle(), which keeps erreur up to date. The save button goes ahead only when erreur is empty
 * and the network is up. A worker thread then sends one request per pointage row whose member is
 * selected, refills the history table from the site's reply, and opens ListePointages, or opens
 * Refus if the access check fails.
 */
package fr.dorrabex.pointage

import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.TimePicker
import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_equipePointage_Manager
import fr.dorrabex.bdd.BDD_histoPointage
import fr.dorrabex.bdd.BDD_histoPointage_Manager
import fr.dorrabex.bdd.BDD_pointage_Manager
import fr.dorrabex.bdd.BDD_sys_Manager
import fr.dorrabex.bdd.BDD_typePointage_Manager
import fr.dorrabex.impaye.ListeImpaye
import fr.dorrabex.systeme.Refus
import fr.dorrabex.systeme.Util
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class Pointage : AppCompatActivity() {

    /**
     * Day being recorded, taken from the intent extra "date"; it is parsed as yyyy-MM-dd for
     * display and passed to compareHeure for every hour comparison.
     */
    internal var var_date: String? = null
    /**
     * Current validation message. controle() resets it to an empty string and refills it when a
     * check fails, and the save button uploads only while it is empty. This initial text is
     * replaced during onCreate, since selection() ends by calling controle().
     */
    internal var erreur = "Aucune saisie !!!"
    private var dateFormat: SimpleDateFormat? = null
    private var longDateFormat: SimpleDateFormat? = null
    /**
     * The five table managers are built with this activity at field initialisation, opened
     * together by ouvrTable() in onCreate and closed together by closTable().
     */
    internal var tPoin = BDD_pointage_Manager(this)
    private var tTypePoin = BDD_typePointage_Manager(this)
    private var tSys = BDD_sys_Manager(this)
    internal var tEquPoint = BDD_equipePointage_Manager(this)
    internal var tHistoPoint = BDD_histoPointage_Manager(this)
    private  var typePointageMatin: TextView? =null
    private  var typePointageSoir: TextView? =null
    private  var dateAffiche:TextView? = null
    /**
     * The four hour labels hold HH:mm text or an empty string; controle() validates their text and
     * the upload sends it as-is.
     */
    internal var hrDebMatin: TextView? =null
    internal var  hrFinMatin: TextView? =null
    internal var hrDebSoir: TextView? =null
    internal var hrFinSoir: TextView?=null
    private var  spinTypePointage: Spinner? =  null
    private var choixTypePointage:String? =null
    /**
     * Type key for the morning, copied as text from the stored "cleTypePoin" value whenever a
     * morning hour is picked. A later spinner change does not reach the morning until one of its
     * hours is picked again; while it is null, controle() reports it.
     */
    internal var cleTypePoinMatin: String? =null
    internal var cleTypePoinSoir: String?=null
    private var  bt_hrDebMatin: ImageButton? = null
    private  var bt_hrFinMatin:ImageButton? = null
    private  var bt_hrDebSoir:ImageButton? = null
    private  var bt_hrFinSoir:ImageButton? = null
    private var cal: Calendar? = null
    /**
     * Hour and minute the time pickers open at, read from the clock in onCreate.
     */
    private var heure: Int = 0
    private var minute: Int = 0
    /**
     * Type key used to preselect the spinner; read from the stored "cleTypePoin" at start and
     * refreshed after each non-blank spinner choice.
     */
    private var cleImpliciteTypePoin: Int = 0
    /**
     * Root view used as the anchor for every Snackbar on this screen.
     */
    internal var drawerLayout:View? = null

    /**
     * Reads the whole stream as text in the given charset, UTF-8 by default; use closes the reader
     * and with it the stream, also when reading throws, and an IOException reaches the caller.
     */
    @Throws(IOException::class)
    fun InputStream.lectureTxtSite(charset: Charset = Charsets.UTF_8): String =
        this.bufferedReader(charset).use { it.readText() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pointage_equipe)
        var_date = intent.getStringExtra("date")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = getSupportActionBar()
        actionBar!!.setIcon(R.drawable.ic_egl)
        actionBar.setTitle("Exemple-Entreprise")
        actionBar.setSubtitle("Saisie du pointage")

        dateAffiche = findViewById<TextView>(R.id.dateAffiche)

        spinTypePointage = findViewById<Spinner>(R.id.spinTypePointage)
        typePointageMatin = findViewById<TextView>(R.id.typePointageMatin)
        hrDebMatin = findViewById<TextView>(R.id.hrDebMatin)
        hrFinMatin = findViewById<TextView>(R.id.hrFinMatin)
        typePointageSoir = findViewById<TextView>(R.id.typePointageSoir)
        hrDebSoir = findViewById<TextView>(R.id.hrDebSoir)
        hrFinSoir = findViewById<TextView>(R.id.hrFinSoir)
        bt_hrDebMatin = findViewById<ImageButton>(R.id.bt_hrDebMatin)
        bt_hrFinMatin = findViewById<ImageButton>(R.id.bt_hrFinMatin)
        bt_hrDebSoir = findViewById<ImageButton>(R.id.bt_hrDebSoir)
        bt_hrFinSoir = findViewById<ImageButton>(R.id.bt_hrFinSoir)

        drawerLayout = findViewById<View>(R.id.drawer_layout)

        dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
        longDateFormat = SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRANCE)

        var dateClaire = ""
         // Rewrites the yyyy-MM-dd date in the long French form (weekday, day, month name, year);
         // if it does not parse, the error is logged and the label stays empty.
         try {
            dateClaire = longDateFormat!!.format(dateFormat!!.parse(var_date!!))
        } catch (e: ParseException) {
            Log.e("4 - MENU", "ANOMALIE ... Conversion date", e)
            e.printStackTrace()
        }

        dateAffiche!!.text = dateClaire
        // The morning end and evening start are prefilled from the values stored under "hfm" and
        // "hds". The type keys are not prefilled, so controle() still reports a missing type until
        // a time is picked.
        hrFinMatin!!.text =  Util.lectureBin(getApplicationContext(), "hfm")
        hrDebSoir!!.text=  Util.lectureBin(getApplicationContext(), "hds")
        // ouvrTable() must run first: selection() reads the team table and then calls controle(),
        // which reads the type and team tables.
        ouvrTable()
        selection()
        // The stored type key is parsed as an integer; a stored 888 is replaced by 4 before it is
        // used to place the spinner.
        cleImpliciteTypePoin = Integer.parseInt(Util.lectureBin(getApplicationContext(), "cleTypePoin"))
          if (cleImpliciteTypePoin == 888) {
            cleImpliciteTypePoin = 4
        }

        //////////////////// Gestion du spinner ///////////////////////
        val list = ArrayList<String>()
        // Requête pour lecture de la table TypePointage et création du tableau ARRAY pour le spinner
        var pTypePoin = tTypePoin.lecture_toutTypePointage()
        // Index 0 is a blank entry, so each type sits one place after its cursor row;
        // CalculPositionSpinnerTypePointage counts rows from 1 to match.
        list.add("")
        if (pTypePoin.moveToFirst())
            do {
                val lType = pTypePoin.getString(pTypePoin.getColumnIndex("type"))
                list.add(lType)
            } while (pTypePoin.moveToNext())
        pTypePoin.close()
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, list)
        spinTypePointage!!.adapter =  dataAdapter

        // mise à jour du spinner avec le nom du type de pointage déjà pointé
        val position = CalculPositionSpinnerTypePointage(cleImpliciteTypePoin)
        // When no type has the key, the position is 0, so the blank entry is shown.
        spinTypePointage!!.setSelection(position)

        // implémentation de l'evenement sur le spinner
        spinTypePointage!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                choixTypePointage = spinTypePointage!!.getSelectedItem().toString()
                // The blank entry writes nothing. Any other choice stores its cleSite under
                // "cleTypePoin" (0 if no row has that name) and reads it back into
                // cleImpliciteTypePoin. The half-day keys pick up the choice only when one of
                // their hours is next set.
                if (choixTypePointage != "") {
                    Util.ecritureBin(getApplicationContext(), "cleTypePoin", ChercheCleSiteTypePointage(choixTypePointage!!).toString())
                    cleImpliciteTypePoin = Integer.parseInt(Util.lectureBin(getApplicationContext(), "cleTypePoin"))
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        //////////////////////////// Gestion matin /////////////////////////
        cal = Calendar.getInstance()
        // The pickers are built on first click from heure and minute, so they open at the time
        // read last in this sequence.
        heure = cal!!.get(Calendar.HOUR_OF_DAY)
        minute = cal!!.get(Calendar.MINUTE)

        // appel fenetre
        bt_hrDebMatin!!.setOnClickListener(var_hrDebMatin)

        cal = Calendar.getInstance()
        heure = cal!!.get(Calendar.HOUR_OF_DAY)
        minute = cal!!.get(Calendar.MINUTE)

        // appel fenetre
        bt_hrFinMatin!!.setOnClickListener(var_hrFinMatin)

        //////////////////////////// Gestion soir /////////////////////////
        cal = Calendar.getInstance()
        heure = cal!!.get(Calendar.HOUR_OF_DAY)
        minute = cal!!.get(Calendar.MINUTE)

        // appel fenetre
        bt_hrDebSoir!!.setOnClickListener(var_hrDebSoir)

        cal = Calendar.getInstance()
        heure = cal!!.get(Calendar.HOUR_OF_DAY)
        minute = cal!!.get(Calendar.MINUTE)

         // appel fenetre
        bt_hrFinSoir!!.setOnClickListener(var_hrFinSoir)

        ///////////////////// Gestion Sauvegarde ////////////////////////

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // Saving needs erreur to be empty; otherwise the current message is shown in a Snackbar.
        fab.setOnClickListener(View.OnClickListener {
            // Si aucune erreur de saisie
            if (erreur == "") {
                // Si pas de réseau
                if (!Util.isOnline(getApplicationContext())) {
                    // Without a network nothing is sent and the screen stays open.
                    Snackbar.make(drawerLayout!!, "Il n'y a pas de réseau !!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                } else {
                    // The user cannot dismiss this dialog; the worker thread cancels it on both of
                    // its exit paths.
                    val dialog = ProgressDialog(this@Pointage)
                    dialog.setMessage("Sauvegarde de vos pointages ...")
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    dialog.setCancelable(false)
                    dialog.setIndeterminate(true)
                    dialog.show()  // Affichage du symbole d'attente

                    // Turns off persistent HTTP connections for the process, so each request below
                    // opens its own connection.
                    System.setProperty("http.keepAlive", "false")

                    // Network calls run off the main thread while the spinner dialog stays up.
                    Thread(Runnable {
                        // Only the result "99" from Util.ctrlAcces lets the upload go ahead; any
                        // other value leads to the Refus screen.
                        if (Util.ctrlAcces(getApplicationContext()) == "99") {

                            //la variable url contient l'url générale du site
                            val url = Util.urlSociete(Util.lectureBin(getApplicationContext(), "ste"), 1)

                            // The same stored cle, num and androidCode values go into the c, n and
                            // s query parameters of both requests.
                            val cle = Util.lectureBin(getApplicationContext(), "cle")
                            val num = Util.lectureBin(getApplicationContext(), "num")
                            val code = Util.lectureBin(getApplicationContext(), "androidCode")

                            //on passe tout le tableau pointage
                            val pPoin = tPoin.lecture_toutPointage()
                            // Walks every pointage row. Each row holds a ref_rep that links it to
                            // a team member, and the cleSite that is sent as parameter 7.
                            if (pPoin.moveToFirst()) {
                                do {

                                    // paramètres envoyés vers le site pour chaque membre sélectionné de l'équipe
                                    //                                    "1", cleTypePoinMatin,
                                    //                                    "2", heureDebutMatin,
                                    //                                    "3", heureFinMatin,
                                    //                                    "4", cleTypePoinSoir,
                                    //                                    "5", heureDebutSoir,
                                    //                                    "6", heureFinSoir ,
                                    //                                    "7", cleSite du pointage
                                    val pEquPoin = tEquPoint.lectureEquipePointage_avecRef_rep(Integer.parseInt(pPoin.getString(pPoin.getColumnIndex("ref_rep"))))
                                    // Only rows whose member has selection 0 are sent; that is the
                                    // selected state toggled in selection().
                                    if (pEquPoin.selection == 0) {

                                        // An IOException for one member is logged and stored as
                                        // the message ListePointages shows, and the loop goes on
                                        // to the next member.
                                        try {

                                            // erreur was empty, so the last controle() found both
                                            // type keys non-null and all four hours filled; every
                                            // value encoded here is therefore non-null. Parameters
                                            // 1 to 6 are the same for every member, and only
                                            // parameter 7 changes.
                                            var params = "&1=" + URLEncoder.encode(cleTypePoinMatin, "UTF-8")
                                            params += "&2=" + URLEncoder.encode(hrDebMatin!!.text.toString(), "UTF-8")
                                            params += "&3=" + URLEncoder.encode(hrFinMatin!!.text.toString(), "UTF-8")
                                            params += "&4=" + URLEncoder.encode(cleTypePoinSoir, "UTF-8")
                                            params += "&5=" + URLEncoder.encode(hrDebSoir!!.text.toString(), "UTF-8")
                                            params += "&6=" + URLEncoder.encode(hrFinSoir!!.text.toString(), "UTF-8")
                                            params += "&7=" + URLEncoder.encode(pPoin.getString(pPoin.getColumnIndex("cleSite")), "UTF-8")

                                            // The query carries the three credentials first, then
                                            // the seven values.
                                            val urlEnvoi = url + "empl_rec_0?s=" + code + "&c=" + cle + "&n=" + num + "&" + params

                                            val connection = URL(urlEnvoi).openConnection()
                                            // The request is sent when the response stream is
                                            // opened. The body is not read, and the stream is closed.
                                            connection.getInputStream().close()

                                        } catch (e: IOException) {
                                            Log.e("4 - POINTAGE EQUIPE", "ANOMALIE ... envoi vers site POINTAGES équipe", e)
                                            Util.ecritureBin(getApplicationContext(), "statutDial", "Pointage non reçu par le site !! Veuillez recommencer.")
                                        }

                                    }
                                } while (pPoin.moveToNext())
                            }
                            pPoin.close()

                            // Mise à jour table HISTO Pointage
                            tHistoPoint.videHistoPointage()

                            // The history table was emptied just before this request. If the
                            // request or the parsing fails, the table keeps only the rows added
                            // before the failure, or none.
                            try {
                                val urlHisto = url + "empl_env_5?s=" + code + "&c=" + cle + "&n=" + num

                                val connection = URL(urlHisto).openConnection()
                                val distantInStream = connection.getInputStream()

                                //on convertit le reçu, encodé en base 64
                                val decodage = Base64.decode(distantInStream.lectureTxtSite(), Base64.NO_WRAP or Base64.NO_CLOSE)
                                // The reply body is Base64 text; its decoded bytes are read as
                                // UTF-8 JSON. The "histo_pointage" value is then read as a string
                                // and parsed again as an array.
                                val jstring = String(decodage, Charsets.UTF_8)

                                //on le converti en JSON
                                val jObj = JSONObject(jstring)

                                //on recherche "histo_pointage"
                                val histoPointage = jObj.getString("histo_pointage")

                                //puis on charge tout le tableau
                                val histoPoi = JSONArray(histoPointage)


                                // Each array element is read as a string and parsed as an object
                                // whose keys "1" to "11" map, in order, to the BDD_histoPointage
                                // constructor arguments.
                                val j = histoPoi.length()
                                for (i in 0 until j) {
                                    val jRepDonnee = histoPoi.getString(i)
                                    val jRDon = JSONObject(jRepDonnee)

                                    // Keys 1, 4, 7, 10 and 11 must hold integers. A value that
                                    // does not parse throws, ends the loop and is caught below,
                                    // and the rows added so far are kept.
                                    val clePointage = Integer.parseInt(jRDon.getString("1"))

                                    val dateHeurePointage = jRDon.getString("2")

                                    val dateModifDonnee = jRDon.getString("3")

                                    val clePointeur = Integer.parseInt(jRDon.getString("4"))

                                    val nomPointage = jRDon.getString("5")

                                    val typePointage = jRDon.getString("6")

                                    val cleTypePoin = Integer.parseInt(jRDon.getString("7"))

                                    val nomTypePoin = jRDon.getString("8")

                                    val heurePoin = jRDon.getString("9")

                                    val anomalie = Integer.parseInt(jRDon.getString("10"))

                                    val selection = Integer.parseInt(jRDon.getString("11"))


                                    tHistoPoint.ajoutHistoPointage(BDD_histoPointage(clePointage, dateHeurePointage, dateModifDonnee, clePointeur, nomPointage, typePointage, cleTypePoin, nomTypePoin, heurePoin, anomalie, selection))
                                }
                            } catch (e: Exception) {
                                Log.e("4 - MAJSERVICE", "ANOMALIE : écriture fichier HISTO POINTAGE", e)
                            }

                            // The worker runs to the end even when uploads fail. Then the tables
                            // are closed and the app moves on to ListePointages, which shows a
                            // failed upload's message.
                            dialog.cancel()
                            closTable()
                            finish()
                            val intent = Intent(this@Pointage, ListePointages::class.java)
                            // NEW_TASK with CLEAR_TASK makes ListePointages the root of a fresh
                            // task, so Back cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                        }
                        else {
                            // When access is refused, no request is sent; the tables are closed in
                            // onDestroy once finish() takes effect.
                            dialog.cancel()
                            finish()
                            val i = Intent(this@Pointage, Refus::class.java)
                            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(i)
                        }
                    }).start()
                }
            } else {
                // erreur holds the message of the check that failed last in controle().
                Snackbar.make(drawerLayout!!,erreur , Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
            }
        })
    }


    /**
     * Each button passes its id, 1 to 4, to showDialog. The activity gets the dialog from
     * onCreateDialog on the first call and reuses it for that id afterwards.
     */
    private val var_hrDebMatin: View.OnClickListener = View.OnClickListener { showDialog(1) }

    private val timePickerListener1 = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            val hr:String
            val mn:String

            // Pads hour and minute to two digits: 7 and 5 give "07:05", and 14 and 30 give
            // "14:30". This matches the HH:mm part of the pattern compareHeure parses.
            if (hourOfDay < 10){
                hr = "0" + Integer.toString(hourOfDay)
            }else{
                hr = Integer.toString(hourOfDay)
            }

            if (minute < 10){
                mn= "0" + Integer.toString(minute)
            }else{
                mn = Integer.toString(minute)
            }

            hrDebMatin!!.text =  hr+":"+mn
            // The morning key becomes whichever type is stored when the hour is picked. controle()
            // then revalidates every field and refreshes the type labels.
            cleTypePoinMatin =Util.lectureBin(getApplicationContext(), "cleTypePoin")
            controle()
        }
    }

    private val var_hrFinMatin: View.OnClickListener = View.OnClickListener { showDialog(2) }

    private  val timePickerListener2 = object : TimePickerDialog.OnTimeSetListener {
        // Same formatting as the first listener, writing the morning end label and the morning
        // key.
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            val hr:String
            val mn:String

            if (hourOfDay < 10){
                hr = "0" + Integer.toString(hourOfDay)
            }else{
                hr = Integer.toString(hourOfDay)
            }

            if (minute < 10){
                mn= "0" + Integer.toString(minute)
            }else{
                mn = Integer.toString(minute)
            }

            hrFinMatin!!.text =  hr+":"+mn
            cleTypePoinMatin =Util.lectureBin(getApplicationContext(), "cleTypePoin")
            controle()
        }
    }

    private val var_hrDebSoir: View.OnClickListener = View.OnClickListener { showDialog(3) }

    private val timePickerListener3 = object : TimePickerDialog.OnTimeSetListener {
        // Same formatting; the evening listeners set cleTypePoinSoir instead of the morning key.
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            val hr:String
            val mn:String

            if (hourOfDay < 10){
                hr = "0" + Integer.toString(hourOfDay)
            }else{
                hr = Integer.toString(hourOfDay)
            }

            if (minute < 10){
                mn= "0" + Integer.toString(minute)
            }else{
                mn = Integer.toString(minute)
            }

            hrDebSoir!!.text =  hr+":"+mn
            cleTypePoinSoir =Util.lectureBin(getApplicationContext(), "cleTypePoin")
            controle()
        }
    }

    private val var_hrFinSoir: View.OnClickListener = View.OnClickListener { showDialog(4) }

    private val timePickerListener4 = object : TimePickerDialog.OnTimeSetListener {
        // Writes the evening end label and the evening key, then revalidates.
        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
            val hr:String
            val mn:String

            if (hourOfDay < 10){
                hr = "0" + Integer.toString(hourOfDay)
            }else{
                hr = Integer.toString(hourOfDay)
            }

            if (minute < 10){
                mn= "0" + Integer.toString(minute)
            }else{
                mn = Integer.toString(minute)
            }

            hrFinSoir!!.text =  hr+":"+mn
            cleTypePoinSoir =Util.lectureBin(getApplicationContext(), "cleTypePoin")
            controle()
        }
    }

    /**
     * Maps ids 1 to 4 to a 24-hour picker bound to the matching listener, opening at heure:minute;
     * any other id gives no dialog.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        if (id == 1) {
            return TimePickerDialog(this, timePickerListener1, heure, minute, true)
        }
        if (id == 2) {
            return TimePickerDialog(this, timePickerListener2, heure, minute, true)
        }
        if (id == 3) {
            return TimePickerDialog(this, timePickerListener3, heure, minute, true)
        }
        return if (id == 4) {
            TimePickerDialog(this, timePickerListener4, heure, minute, true)
        } else null
    }


    /**
     * Recomputes erreur from scratch. Each failing check overwrites the message, so the check that
     * runs last wins. For example, with the morning start empty and no member selected, the
     * message is "Aucun éffectif sélectionné".
     */
    private fun controle() {

        var i=0
        erreur =""

        // A set key is parsed as an integer and looked up by its site key, and the result's type
        // name is shown in the label.
        if (cleTypePoinMatin != null) {
            val typepoinM = tTypePoin.lectureTypePointage_avecCleDuSite(Integer.parseInt(cleTypePoinMatin!!))
            typePointageMatin!!.text = typepoinM.type
        } else {
            erreur = "Type de pointage matin absent"
        }
        if (cleTypePoinSoir != null) {
            val typepoinS = tTypePoin.lectureTypePointage_avecCleDuSite(Integer.parseInt(cleTypePoinSoir!!))
            typePointageSoir!!.text = typepoinS.type
        } else {
            erreur = "Type de pointage soir absent"
        }

        val hrDebMat = hrDebMatin!!.text.toString()
        val hrFinMat = hrFinMatin!!.text.toString()
        val hrDebSoi = hrDebSoir!!.text.toString()
        val hrFinSoi = hrFinSoir!!.text.toString()


        // The empty-hour checks run from the evening end back to the morning start, so the
        // earliest missing hour is the one reported.
        if (hrFinSoi == "") {
            erreur = "Heure fin soir absente"
        }
        if (hrDebSoi == "") {
            erreur = "Heure début soir absente"
        }
        if (hrFinMat == "") {
            erreur = "Heure fin matin absente"
        }
        if (hrDebMat == "") {
            erreur = "Heure début matin absente"
        }


        // Colours are reset to white on every run, so a pair that is back in order loses its red.
        hrDebMatin!!.setTextColor(Color.WHITE)
        hrFinMatin!!.setTextColor(Color.WHITE)
        hrDebSoir!!.setTextColor(Color.WHITE)
        hrFinSoir!!.setTextColor(Color.WHITE)

        // compareHeure(date, a, b) is true when a is strictly before b, so a pair is flagged only
        // when its later hour is earlier; equal hours pass. For example, a start of 08:00 and an
        // end of 07:30 give compareHeure(date, "07:30", "08:00") = true, and both labels turn red.
        if (hrDebMat  != "" && hrFinMat != "") {
            if (compareHeure(var_date!!, hrFinMat, hrDebMat)) {
                hrDebMatin!!.setTextColor(Color.RED)
                hrFinMatin!!.setTextColor(Color.RED)
                erreur = "Heure fin matin < heure début matin"
            }
        }

        if (hrFinMat  != "" && hrDebSoi != "") {
            // Also requires the evening to start no earlier than the morning ends.
            if (compareHeure(var_date!!, hrDebSoi, hrFinMat)) {
                hrDebSoir!!.setTextColor(Color.RED)
                hrFinMatin!!.setTextColor(Color.RED)
                erreur = "Heure début soir < heure fin matin"
            }
        }

        if (hrDebSoi  != "" && hrFinSoi != "") {
            if (compareHeure(var_date!!, hrFinSoi, hrDebSoi)) {
                hrFinSoir!!.setTextColor(Color.RED)
                hrDebSoir!!.setTextColor(Color.RED)
                erreur = "Heure fin soir < heure début soir"
            }
        }

        // au moins un membre de l'équipe doit être sélectionné (selection == 0)
        val pEquPoint = tEquPoint.lecture_toutEquipePointage()
        // i becomes 1 as soon as any team row has selection 0.
        if ((pEquPoint.moveToFirst())) {
            do {
                if (pEquPoint.getInt(pEquPoint.getColumnIndex("selection")) == 0) {
                        i = 1
                }
            } while (pEquPoint.moveToNext())
        }
        pEquPoint.close()

        // This check runs last, so a missing selection outranks every other message.
        if (i == 0) {
            erreur = "Aucun éffectif sélectionné"
        }
    }

    /**
     * Rebuilds the team table from the database with one clickable row per member, then
     * revalidates.
     */
    private fun selection() {

        val maPres = findViewById<TableLayout>(R.id.equipe)
        // Clears the previous rows so a rebuild after a click does not duplicate them.
        maPres.removeAllViewsInLayout()

        val pEquiPoint = tEquPoint.lecture_toutEquipePointage()
        if (pEquiPoint.moveToFirst()) {do {val ligne = TableRow(this)
                val refRep = pEquiPoint.getInt(pEquiPoint.getColumnIndex("ref_rep"))
                val selection = pEquiPoint.getInt(pEquiPoint.getColumnIndex("selection"))
                // The listener keeps the selection value read when the row was built. A click
                // stores the opposite value (1 becomes 0, anything else becomes 1) and rebuilds
                // the whole table, so every row's kept value matches the database again.
                ligne.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (selection == 1) {
                                tEquPoint.modifSelection_avecRef_rep(refRep, 0)
                        } else {
                                tEquPoint.modifSelection_avecRef_rep(refRep, 1)
                        }
                        this@Pointage.selection()
                    }
                })

                val colonneNom = TextView(this)
                colonneNom.text = pEquiPoint.getString(pEquiPoint.getColumnIndex("nom"))
                colonneNom.gravity= Gravity.START
                colonneNom.width= 300
                // Selected members (0) are drawn in one colour and the others in another; the name
                // column is set 300 pixels wide.
                if (pEquiPoint.getInt(pEquiPoint.getColumnIndex("selection")) == 0) {
                        colonneNom.setTextColor(0xFF0066FF.toInt())
                } else {
                        colonneNom.setTextColor(0xFFFF0066.toInt())
                }
                ligne.addView(colonneNom)
                maPres.addView(ligne)
            } while (pEquiPoint.moveToNext())
        }

        pEquiPoint.close()
        // controle() reruns so that a change of selection updates erreur.
        controle()
    }

    /**
     * Scans every type row and returns the cleSite of the row whose name equals choix. With
     * duplicate names the last match wins, and with no match the result is 0.
     */
    fun ChercheCleSiteTypePointage(choix: String): Int {
        var clePointage = 0
        val pTpoin = tTypePoin.lecture_toutTypePointage()
        if (pTpoin.moveToFirst()) {
            do {
                if (pTpoin.getString(pTpoin.getColumnIndex("type")) == choix) {
                    clePointage = pTpoin.getInt(pTpoin.getColumnIndex("cleSite"))
                }
            } while (pTpoin.moveToNext())
        }
        pTpoin.close()
        return clePointage
    }

    /**
     * Returns the spinner index of the type whose cleSite equals cleType. Rows are counted from 1
     * because index 0 is the blank entry: if the matching type is the third row, i is 3 and
     * list[3] is that type. No match gives 0, the blank entry; with a duplicate key the last match
     * wins. The result depends on lecture_toutTypePointage returning rows in the same order as
     * when the list was built.
     */
    fun CalculPositionSpinnerTypePointage(cleType: Int): Int {
        //init de la variable position
        var position = 0
        //lecture de la table des types de pointage
        val pTyPoin = tTypePoin.lecture_toutTypePointage()
        //boucle qui va parcourir le contenu de la base de données
        var i = 0
        if (pTyPoin.moveToFirst()) {
            do {   //incrémentation de i à chaque ligne
                i++
                if (Integer.parseInt(pTyPoin.getString(pTyPoin.getColumnIndex("cleSite"))) == cleType) {
                    //position de la ligne trouvée
                    position = i
                }
            } while (pTyPoin.moveToNext())
        }
        pTyPoin.close()

        return position
    }

    /**
     * Returns true only when heureDeb parses to a moment strictly before heureFin on the given
     * date. If either text fails to parse, the error is logged and false is returned, so
     * controle() flags nothing for that pair.
     */
    private fun compareHeure(date: String, heureDeb: String, heureFin: String): Boolean {
        // déclaration format date et du SimpleDateFormat pour création des objet Date

        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.FRANCE)

        // création des date au format désiré
        try {
            val dateDeb = sdf.parse(date + " " + heureDeb)
            val dateFin = sdf.parse(date + " " + heureFin)
            return dateDeb.before(dateFin)
        } catch (e: ParseException) {
            Log.e("4 - POINTAGE", "ANOMALIE ... comparaison des heures", e)
            e.printStackTrace()
        }

        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_droite_home, menu)
        return true
    }

    /**
     * Home item: closes the tables, ends this screen and opens the menu screen as the root of a
     * fresh task, so Back does not return here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Retour à l'accueil ; les autres éléments sont traités par la classe parente
        if ((item.itemId == R.id.nav_accueil)) {
            closTable()
            finish()
            val intent = Intent(this, fr.dorrabex.systeme.Menu::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Closes the tables when the screen goes, whichever way it is left (Back among others).
     */
    override fun onDestroy() {
        closTable()
        super.onDestroy()
    }

    /**
     * Opens the five tables that onCreate, controle(), selection() and the upload thread read and
     * write.
     */
    private fun ouvrTable() {
        tPoin.openPointage()
        tEquPoint.openEquipePointage()
        tTypePoin.openTypePointage()
        tSys.openSys()
        tHistoPoint.openHistoPointage()
    }

    /**
     * Closes the same five tables that ouvrTable() opens.
     */
    internal fun closTable() {
        tPoin.closePointage()
        tEquPoint.closeEquipePointage()
        tTypePoin.closeTypePointage()
        tSys.closeSys()
        tHistoPoint.closeHistoPointage()
    }

}
