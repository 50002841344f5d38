/*
 * Lists the records of the histoPointage table as one table on screen and lets the user tap a date
 * to load that day's team and move on to Pointage. onCreate opens both database tables through
 * ouvrTable and reads every record. For each record whose ordre is "1" it appends six rows: the
 * date, that record's own times, the records with ordre "2", "3" and "4" for the same date, and a
 * blank spacer. A tap on a date row checks the network, then on a worker thread calls
 * Util.ctrlAcces and loads the day's data. It then opens Pointage, reopens this list when
 * statutDial was set during the load, or opens Refus for any access result other than "99". The
 * two tables stay open for the life of the screen and are closed by closTable, either just before
 * leaving or in onDestroy.
 */
package fr.dorrabex.pointage

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_histoPointage
import fr.dorrabex.bdd.BDD_histoPointage_Manager
import fr.dorrabex.bdd.BDD_sys_Manager
import fr.dorrabex.impaye.ListeImpaye
import fr.dorrabex.systeme.Refus
import fr.dorrabex.systeme.Util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The whole content is built once in onCreate and never refreshed afterwards, so an updated list
 * appears only when the activity is started again, as the click handler does when statutDial is
 * set during a load.
 */
class ListePointages : AppCompatActivity() {

    /**
     * Root view looked up by the id drawer_layout; in this class it serves only as the anchor of
     * the no-network Snackbar. Being lateinit, it must be assigned in onCreate before any row can
     * be tapped, which happens before the rows are built.
     */
    private lateinit var drawerLayout: View

    private var rep = ""
    private var DtMaj: TextView? = null
    private var vers: TextView? = null

    /**
     * Parses the stored date column, which must start with a yyyy-MM-dd value, and formats the
     * parsed Date back into the same pattern for the Pointage extra. This re-formatting writes the
     * value back in zero-padded form. The three formatters are used only on the main thread inside
     * onCreate, never from the worker thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
    /**
     * Full weekday name, two-digit day, abbreviated month and four-digit year, with French names
     * because of Locale.FRANCE; this is the text shown in each date row.
     */
    private val longDateFormat = SimpleDateFormat("EEEE dd MMM yyyy", Locale.FRANCE)
    /**
     * Digits only, with no separators; this form is what Util.chargeDataPourPointer receives when
     * a date row is tapped.
     */
    private val compactDateFormat = SimpleDateFormat("yyyyMMdd", Locale.FRANCE)

    /**
     * Opened in ouvrTable and closed in closTable; nothing in this class reads from it directly.
     */
    private val sysManager = BDD_sys_Manager(this)
    /**
     * Source of the cursor over all records and of the per-ordre lookups made for each date block.
     */
    private val tHisto = BDD_histoPointage_Manager(this)
    /**
     * Reassigned three times per date block, once for each of ordre "2", "3" and "4"; its value
     * only matters inside the loop iteration that set it.
     */
    private lateinit var recHisto: BDD_histoPointage


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, otherwise those lookups find
        // nothing.
        setContentView(R.layout.liste_pointages)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // supportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar; the !! calls would throw if the layout had no toolbar view.
        supportActionBar!!.setIcon(R.drawable.ic_egl)
        supportActionBar!!.setTitle("EGL-Réunion")
        supportActionBar!!.setSubtitle("Liste des pointages")

        rep = getString(R.string.rep_divers)

        DtMaj = findViewById<TextView>(R.id.DtMaj)
        vers = findViewById<TextView>(R.id.vers)
        drawerLayout = findViewById(R.id.drawer_layout)

        // Must run before lecture_toutHistoPointage and lectureHistoPointage below, since both
        // read through the table it opens.
        ouvrTable()

        // A value left in statutDial by an earlier load is handed to Util.dial once, then cleared
        // so that the next opening of this screen does not show it again. An empty value skips the
        // call. The value "888" is neither passed to Util.dial nor cleared here, so it stays
        // stored.
        val codDial = Util.lectureBin(applicationContext, "statutDial")
        if ((codDial != "") && (codDial != "888")) {
            Util.dial(this, codDial)
            Util.ecritureBin(applicationContext, "statutDial", "")
        }

        // Every row built below is appended to this layout in cursor order, so the order on screen
        // is exactly the order returned by lecture_toutHistoPointage.
        val pointages = findViewById<TableLayout>(R.id.liste)

        // Dates de la dernière ligne lue, conservées si la conversion échoue
        var dateLue = ""
        var dateLueLong = ""
        var dateLueComp = ""

        // A single variable reused for the six rows of each block; after the date row is added it
        // is pointed at a fresh TableRow, so the click listener ends up only on the date row.
        var pointage: TableRow
        var colDate: TextView
        var colVide1: TextView
        var colVide2: TextView
        var colVide3: TextView
        var colVide4: TextView
        var colMoi_Nom: TextView
        var colMoi_Matin_Debut: TextView
        var colMoi_Matin_Fin: TextView
        var colMoi_Soir_Debut: TextView
        var colMoi_Soir_Fin: TextView
        var colColl_Nom: TextView
        var colColl_Matin_Debut: TextView
        var colColl_Matin_Fin: TextView
        var colColl_Soir_Debut: TextView
        var colColl_Soir_Fin: TextView
        var colBase_Nom: TextView
        var colBase_Matin_Debut: TextView
        var colBase_Matin_Fin: TextView
        var colBase_Soir_Debut: TextView
        var colBase_Soir_Fin: TextView
        var colBase2_Nom: TextView
        var colBase2_Matin_Debut: TextView
        var colBase2_Matin_Fin: TextView
        var colBase2_Soir_Debut: TextView
        var colBase2_Soir_Fin: TextView
        var colSpace: TextView

        // Nullable because it is read straight from the cursor as a string. It is compared with
        // the strings "1" to "6", while the looked-up records below compare cleTypeMatin and
        // cleTypeSoir as numbers.
        var pointageCodeType: String?

        val c = tHisto.lecture_toutHistoPointage()

        // For an empty cursor moveToFirst returns false, so no rows are drawn and the table stays
        // empty; the cursor is still closed after the block.
        if (c.moveToFirst()) {
            do {
                // Only records with ordre "1" open a block. Records with any other ordre are
                // skipped by this loop and are reached only through lectureHistoPointage for the
                // same date, so a date with no ordre "1" record gets no block at all.
                if ("1" == c.getString(c.getColumnIndex("ordre"))) {

                    try {
                        // parse reads from the start of the string and may ignore trailing text,
                        // so a value with more characters after the date can still parse. The
                        // three strings are then produced from the same Date, so the compact, long
                        // and plain forms always agree with each other.
                        val d = dateFormat.parse(c.getString(c.getColumnIndex("date")))
                        dateLueComp = compactDateFormat.format(d)  // yyyyMMdd
                        dateLueLong = longDateFormat.format(d)
                        dateLue = dateFormat.format(d)
                    } catch (e: ParseException) {
                        Log.e("4 - MENU", "ANOMALIE ... Conversion date", e)
                        e.printStackTrace()
                    }

                    // Date row of the block; it is the only clickable row of the six.
                    pointage = TableRow(this)

                    // Per-row copies, so each click listener captures this block's dates.
                    // dateLueComp and dateLue are vars overwritten by later iterations; a lambda
                    // capturing them directly would see whatever the loop assigned last.
                    val dateAPoint_final = dateLueComp
                    val dateEnvoi_final = dateLue

                    // The handler runs on the main thread up to the Thread start; everything after
                    // ctrlAcces runs on the worker thread.
                    pointage.setOnClickListener {
                        // statutDial is cleared before loading so that a non-empty value read
                        // after chargeDataPourPointer can only have been set during this load.
                        // That value then reopens this list, which shows it, instead of Pointage.
                        Util.ecritureBin(applicationContext, "statutDial", "")
                        // The network is checked on the main thread before any dialog appears.
                        // When offline, only the Snackbar is shown, and statutDial has already
                        // been cleared by the line above.
                        if (Util.isOnline(applicationContext)) {
                            // Not cancelable and indeterminate, so the user cannot dismiss it
                            // while the worker runs; both branches of the access check cancel it
                            // from the worker thread.
                            val progressDialog = ProgressDialog(this@ListePointages)
                            progressDialog.setMessage("Chargement de l'équipe ...")
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                            progressDialog.setCancelable(false)
                            progressDialog.setIndeterminate(true)
                            progressDialog.show()

                            // This is a JVM-wide system property, so HTTP keep-alive is turned off
                            // for every later HttpURLConnection in the process, not only for the
                            // calls made by this thread.
                            System.setProperty("http.keepAlive", "false")

                            // ctrlAcces and chargeDataPourPointer run on a plain thread instead of
                            // the main thread. The dialog is cancelled and the next activity is
                            // started from this same thread.
                            Thread(Runnable {
                                // Contrôle l'accès
                                val retourCtrlAcces = Util.ctrlAcces(applicationContext)

                                // Only the exact string "99" continues to the load; any other
                                // result, including an empty one, leads to Refus.
                                if (retourCtrlAcces == "99") {
                                    // Runs synchronously on this thread before the dialog is
                                    // cancelled, so the dialog stays up for the whole load. It
                                    // receives the compact yyyyMMdd form of this row's date.
                                    Util.chargeDataPourPointer(applicationContext, dateAPoint_final)

                                    progressDialog.cancel()

                                    // In this branch the activity is not finished, and its tables
                                    // are not closed, before ListePointages starts again.
                                    if (Util.lectureBin(applicationContext, "statutDial") != "") {
                                        // No flags are set, so the new instance goes on top of
                                        // this one in the same task, and Back from it returns to
                                        // this list.
                                        val intent = Intent(this@ListePointages, ListePointages::class.java)
                                        startActivity(intent)
                                    } else {
                                        // Closes the tables right away instead of waiting for
                                        // onDestroy, which calls closTable again once this
                                        // activity is destroyed.
                                        closTable()
                                        finish()
                                        val intent = Intent(this@ListePointages, Pointage::class.java)
                                        // The date extra carries the yyyy-MM-dd form, while the
                                        // load above was given the yyyyMMdd form; both come from
                                        // the same parsed Date.
                                        intent.putExtra("date", dateEnvoi_final)
                                        // CLEAR_TASK, with NEW_TASK, drops the back stack, so Back
                                        // from Pointage does not return to this list.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(intent)
                                    }
                                } else {
                                    progressDialog.cancel()
                                    // Only NEW_TASK is set below, without CLEAR_TASK, so the back
                                    // stack under this screen is not dropped as it is on the
                                    // Pointage path. This screen itself is finished first, and its
                                    // tables are closed by onDestroy.
                                    finish()
                                    val intent = Intent(this@ListePointages, Refus::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }).start()
                        } else {
                            // With a null listener Snackbar hides the action button, so only the
                            // message is shown.
                            Snackbar.make(drawerLayout, "Il n\'y a pas de réseau !!", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show()
                        }

                    }

                    // The leading space offsets the text from the cell edge. The width of 310
                    // pixels matches the name cells below, so the first column lines up across all
                    // rows of the five-column table.
                    colDate = TextView(this)
                    colDate.setText(String.format(" %s", dateLueLong))
                    colDate.gravity = Gravity.START
                    colDate.width = 310
                    colDate.setTextSize(12f)
                    // Only the date cell gets its own text colour; the empty cells and the name
                    // cells keep the default colour.
                    colDate.setTextColor(Color.parseColor("#FFFFB84D"))
                    colDate.background = getDrawable(R.drawable.liste_pointages)

                    // The four empty cells fill columns 2 to 5, so the date row carries the same
                    // background drawable across the full width of the table.
                    colVide1 = TextView(this)
                    colVide1.setText("")
                    colVide1.width = 110
                    colVide1.setTextSize(12f)
                    colVide1.background = getDrawable(R.drawable.liste_pointages)

                    colVide2 = TextView(this)
                    colVide2.setText("")
                    colVide2.width = 110
                    colVide2.setTextSize(12f)
                    colVide2.background = getDrawable(R.drawable.liste_pointages)

                    colVide3 = TextView(this)
                    colVide3.setText("")
                    colVide3.width = 110
                    colVide3.setTextSize(12f)
                    colVide3.background = getDrawable(R.drawable.liste_pointages)

                    colVide4 = TextView(this)
                    colVide4.setText("")
                    colVide4.width = 110
                    colVide4.setTextSize(12f)
                    colVide4.background = getDrawable(R.drawable.liste_pointages)


                    pointage.addView(colDate)
                    pointage.addView(colVide1)
                    pointage.addView(colVide2)
                    pointage.addView(colVide3)
                    pointage.addView(colVide4)

                    pointages.addView(pointage)  // Table des dates

                    // Row for the ordre "1" record itself: the name indented by six spaces, then
                    // its four times read from the cursor.
                    pointage = TableRow(this)

                    colMoi_Nom = TextView(this)
                    colMoi_Nom.setText(String.format("      %s", c.getString(c.getColumnIndex("nom"))))
                    colMoi_Nom.width = 310
                    colMoi_Nom.setTextSize(10f)
                    colMoi_Nom.background = getDrawable(R.drawable.liste_pointages)

                    colMoi_Matin_Debut = TextView(this)
                    // Times are shown exactly as stored, without parsing or formatting.
                    colMoi_Matin_Debut.setText(c.getString(c.getColumnIndex("hrDebMatin")))
                    colMoi_Matin_Debut.width = 110
                    colMoi_Matin_Debut.setTextSize(10f)

                    // Codes "1" to "6" each select one text colour. The ifs are independent, but
                    // at most one can match because a string equals only one code. Any other
                    // value, null included, leaves the default colour; for example "1" gives
                    // Color.RED on both morning cells.
                    pointageCodeType = c.getString(c.getColumnIndex("cleTypeMatin"))
                    if (pointageCodeType == "1") {
                        colMoi_Matin_Debut.setTextColor(Color.RED)
                    }
                    if (pointageCodeType == "2") {
                        colMoi_Matin_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (pointageCodeType == "3") {
                        colMoi_Matin_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (pointageCodeType == "4") {
                        colMoi_Matin_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (pointageCodeType == "5") {
                        colMoi_Matin_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (pointageCodeType == "6") {
                        colMoi_Matin_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }


                    colMoi_Matin_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colMoi_Matin_Fin = TextView(this)
                    colMoi_Matin_Fin.setText(c.getString(c.getColumnIndex("hrFinMatin")))
                    colMoi_Matin_Fin.width = 110
                    colMoi_Matin_Fin.setTextSize(10f)

                    // The same cleTypeMatin code is read again for the end cell, so both morning
                    // cells of a row always share one colour.
                    pointageCodeType = c.getString(c.getColumnIndex("cleTypeMatin"))
                    if (pointageCodeType == "1") {
                        colMoi_Matin_Fin.setTextColor(Color.RED)
                    }
                    if (pointageCodeType == "2") {
                        colMoi_Matin_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (pointageCodeType == "3") {
                        colMoi_Matin_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (pointageCodeType == "4") {
                        colMoi_Matin_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (pointageCodeType == "5") {
                        colMoi_Matin_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (pointageCodeType == "6") {
                        colMoi_Matin_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }


                    colMoi_Matin_Fin.background = getDrawable(R.drawable.liste_pointages)

                    colMoi_Soir_Debut = TextView(this)
                    colMoi_Soir_Debut.setText(c.getString(c.getColumnIndex("hrDebSoir")))
                    colMoi_Soir_Debut.width = 110
                    colMoi_Soir_Debut.setTextSize(10f)

                    // Evening cells follow cleTypeSoir instead, so the morning and evening halves
                    // of a row can be coloured differently.
                    pointageCodeType = c.getString(c.getColumnIndex("cleTypeSoir"))
                    if (pointageCodeType == "1") {
                        colMoi_Soir_Debut.setTextColor(Color.RED)
                    }
                    if (pointageCodeType == "2") {
                        colMoi_Soir_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (pointageCodeType == "3") {
                        colMoi_Soir_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (pointageCodeType == "4") {
                        colMoi_Soir_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (pointageCodeType == "5") {
                        colMoi_Soir_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (pointageCodeType == "6") {
                        colMoi_Soir_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colMoi_Soir_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colMoi_Soir_Fin = TextView(this)
                    colMoi_Soir_Fin.setText(c.getString(c.getColumnIndex("hrFinSoir")))
                    colMoi_Soir_Fin.width = 110
                    colMoi_Soir_Fin.setTextSize(10f)

                    pointageCodeType = c.getString(c.getColumnIndex("cleTypeSoir"))
                    if (pointageCodeType == "1") {
                        colMoi_Soir_Fin.setTextColor(Color.RED)
                    }
                    if (pointageCodeType == "2") {
                        colMoi_Soir_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (pointageCodeType == "3") {
                        colMoi_Soir_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (pointageCodeType == "4") {
                        colMoi_Soir_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (pointageCodeType == "5") {
                        colMoi_Soir_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (pointageCodeType == "6") {
                        colMoi_Soir_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colMoi_Soir_Fin.background = getDrawable(R.drawable.liste_pointages)


                    // Cells are added as name, morning start, morning end, evening start, evening
                    // end; this fixes the meaning of columns 2 to 5 for every person row.
                    pointage.addView(colMoi_Nom)
                    pointage.addView(colMoi_Matin_Debut)
                    pointage.addView(colMoi_Matin_Fin)
                    pointage.addView(colMoi_Soir_Debut)
                    pointage.addView(colMoi_Soir_Fin)

                    pointages.addView(pointage)

                    // =>  2

                    recHisto = tHisto.lectureHistoPointage(c.getString(c.getColumnIndex("date")), "2")

                    // recHisto was just looked up with the block's raw date string, not a
                    // reformatted one, and ordre "2"; this row is built from that record instead
                    // of from the cursor.
                    pointage = TableRow(this)

                    colColl_Nom = TextView(this)
                    // Same six-space indent as the ordre "1" name, so all four person names of a
                    // block line up under the date.
                    colColl_Nom.setText(String.format("      %s", recHisto.nom))
                    colColl_Nom.width = 310
                    colColl_Nom.setTextSize(10f)
                    colColl_Nom.background = getDrawable(R.drawable.liste_pointages)

                    colColl_Matin_Debut = TextView(this)
                    colColl_Matin_Debut.setText(recHisto.hrDebMatin)
                    colColl_Matin_Debut.width = 110
                    colColl_Matin_Debut.setTextSize(10f)

                    // Numeric codes 1 to 6 map to the same colours as the string codes of the
                    // ordre "1" row, for example 4 gives Color.LTGRAY; any other number keeps the
                    // default colour.
                    if (recHisto.cleTypeMatin  == 1) {
                        colColl_Matin_Debut.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeMatin  == 2) {
                        colColl_Matin_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeMatin  == 3) {
                        colColl_Matin_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeMatin  == 4) {
                        colColl_Matin_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeMatin  == 5) {
                        colColl_Matin_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeMatin  == 6) {
                        colColl_Matin_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }
                    colColl_Matin_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colColl_Matin_Fin = TextView(this)
                    colColl_Matin_Fin.setText(recHisto.hrFinMatin)
                    colColl_Matin_Fin.width = 110
                    colColl_Matin_Fin.setTextSize(10f)

                    if (recHisto.cleTypeMatin  == 1) {
                        colColl_Matin_Fin.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeMatin  == 2) {
                        colColl_Matin_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeMatin  == 3) {
                        colColl_Matin_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeMatin  == 4) {
                        colColl_Matin_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeMatin  == 5) {
                        colColl_Matin_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeMatin  == 6) {
                        colColl_Matin_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colColl_Matin_Fin.background = getDrawable(R.drawable.liste_pointages)

                    colColl_Soir_Debut = TextView(this)
                    colColl_Soir_Debut.setText(recHisto.hrDebSoir)
                    colColl_Soir_Debut.width = 110
                    colColl_Soir_Debut.setTextSize(10f)

                    // Both evening cells of the ordre "2" row use cleTypeSoir, mirroring the ordre
                    // "1" row.
                    if (recHisto.cleTypeSoir  == 1) {
                        colColl_Soir_Debut.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeSoir  == 2) {
                        colColl_Soir_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeSoir  == 3) {
                        colColl_Soir_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeSoir  == 4) {
                        colColl_Soir_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeSoir  == 5) {
                        colColl_Soir_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeSoir  == 6) {
                        colColl_Soir_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colColl_Soir_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colColl_Soir_Fin = TextView(this)
                    colColl_Soir_Fin.setText(recHisto.hrFinSoir)
                    colColl_Soir_Fin.width = 110
                    colColl_Soir_Fin.setTextSize(10f)
                    if (recHisto.cleTypeSoir  == 1) {
                        colColl_Soir_Fin.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeSoir  == 2) {
                        colColl_Soir_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeSoir  == 3) {
                        colColl_Soir_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeSoir  == 4) {
                        colColl_Soir_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeSoir  == 5) {
                        colColl_Soir_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeSoir  == 6) {
                        colColl_Soir_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colColl_Soir_Fin.background = getDrawable(R.drawable.liste_pointages)

                    // Appended right after the ordre "1" row, so within a block ordre "2" always
                    // comes second, whatever order the records have in the table.
                    pointage.addView(colColl_Nom)
                    pointage.addView(colColl_Matin_Debut)
                    pointage.addView(colColl_Matin_Fin)
                    pointage.addView(colColl_Soir_Debut)
                    pointage.addView(colColl_Soir_Fin)

                    pointages.addView(pointage)

                    // =>  3

                    recHisto = tHisto.lectureHistoPointage(c.getString(c.getColumnIndex("date")), "3")

                    // Ordre "3" row, built exactly like the ordre "2" row but from the record
                    // found for ordre "3" on the same date.
                    pointage = TableRow(this)

                    colBase_Nom = TextView(this)
                    colBase_Nom.setText(String.format("      %s", recHisto.nom))
                    colBase_Nom.width = 310
                    colBase_Nom.setTextSize(10f)
                    colBase_Nom.background = getDrawable(R.drawable.liste_pointages)

                    colBase_Matin_Debut = TextView(this)
                    colBase_Matin_Debut.setText(recHisto.hrDebMatin)
                    colBase_Matin_Debut.width = 110
                    colBase_Matin_Debut.setTextSize(10f)

                    // Same code-to-colour table, applied to the ordre "3" record's cleTypeMatin.
                    if (recHisto.cleTypeMatin == 1) {
                        colBase_Matin_Debut.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeMatin == 2) {
                        colBase_Matin_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeMatin == 3) {
                        colBase_Matin_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeMatin == 4) {
                        colBase_Matin_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeMatin == 5) {
                        colBase_Matin_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeMatin == 6) {
                        colBase_Matin_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase_Matin_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colBase_Matin_Fin = TextView(this)
                    colBase_Matin_Fin.setText(recHisto.hrFinMatin)
                    colBase_Matin_Fin.width = 110
                    colBase_Matin_Fin.setTextSize(10f)

                    if (recHisto.cleTypeMatin == 1) {
                        colBase_Matin_Fin.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeMatin == 2) {
                        colBase_Matin_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeMatin == 3) {
                        colBase_Matin_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeMatin == 4) {
                        colBase_Matin_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeMatin == 5) {
                        colBase_Matin_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeMatin == 6) {
                        colBase_Matin_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase_Matin_Fin.background = getDrawable(R.drawable.liste_pointages)

                    colBase_Soir_Debut = TextView(this)
                    colBase_Soir_Debut.setText(recHisto.hrDebSoir)
                    colBase_Soir_Debut.width = 110
                    colBase_Soir_Debut.setTextSize(10f)

                    // Evening colours of the ordre "3" row come from its own cleTypeSoir,
                    // independently of its morning code.
                    if (recHisto.cleTypeSoir == 1) {
                        colBase_Soir_Debut.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeSoir == 2) {
                        colBase_Soir_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeSoir == 3) {
                        colBase_Soir_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeSoir == 4) {
                        colBase_Soir_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeSoir == 5) {
                        colBase_Soir_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeSoir == 6) {
                        colBase_Soir_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase_Soir_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colBase_Soir_Fin = TextView(this)
                    colBase_Soir_Fin.setText(recHisto.hrFinSoir)
                    colBase_Soir_Fin.width = 110
                    colBase_Soir_Fin.setTextSize(10f)
                    if (recHisto.cleTypeSoir == 1) {
                        colBase_Soir_Fin.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeSoir == 2) {
                        colBase_Soir_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeSoir == 3) {
                        colBase_Soir_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeSoir == 4) {
                        colBase_Soir_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeSoir == 5) {
                        colBase_Soir_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeSoir == 6) {
                        colBase_Soir_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase_Soir_Fin.background = getDrawable(R.drawable.liste_pointages)

                    pointage.addView(colBase_Nom)
                    pointage.addView(colBase_Matin_Debut)
                    pointage.addView(colBase_Matin_Fin)
                    pointage.addView(colBase_Soir_Debut)
                    pointage.addView(colBase_Soir_Fin)

                    // Third person row of the block, placed after ordre "2".
                    pointages.addView(pointage)

                    // =>  4

                    recHisto = tHisto.lectureHistoPointage(c.getString(c.getColumnIndex("date")), "4")

                    // Ordre "4" row, the last person row of the block, again built from a fresh
                    // lookup by date and ordre.
                    pointage = TableRow(this)

                    colBase2_Nom = TextView(this)
                    colBase2_Nom.setText(String.format("      %s", recHisto.nom))
                    colBase2_Nom.width = 310
                    colBase2_Nom.setTextSize(10f)
                    colBase2_Nom.background = getDrawable(R.drawable.liste_pointages)

                    colBase2_Matin_Debut = TextView(this)
                    colBase2_Matin_Debut.setText(recHisto.hrDebMatin)
                    colBase2_Matin_Debut.width = 110
                    colBase2_Matin_Debut.setTextSize(10f)

                    // Same mapping once more: codes 1 to 6 choose a colour, and anything else
                    // keeps the default.
                    if (recHisto.cleTypeMatin == 1) {
                        colBase2_Matin_Debut.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeMatin == 2) {
                        colBase2_Matin_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeMatin == 3) {
                        colBase2_Matin_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeMatin == 4) {
                        colBase2_Matin_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeMatin == 5) {
                        colBase2_Matin_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeMatin == 6) {
                        colBase2_Matin_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }


                    colBase2_Matin_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colBase2_Matin_Fin = TextView(this)
                    colBase2_Matin_Fin.setText(recHisto.hrFinMatin)
                    colBase2_Matin_Fin.width = 110
                    colBase2_Matin_Fin.setTextSize(10f)

                    if (recHisto.cleTypeMatin == 1) {
                        colBase2_Matin_Fin.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeMatin == 2) {
                        colBase2_Matin_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeMatin == 3) {
                        colBase2_Matin_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeMatin == 4) {
                        colBase2_Matin_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeMatin == 5) {
                        colBase2_Matin_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeMatin == 6) {
                        colBase2_Matin_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase2_Matin_Fin.background = getDrawable(R.drawable.liste_pointages)

                    colBase2_Soir_Debut = TextView(this)
                    colBase2_Soir_Debut.setText(recHisto.hrDebSoir)
                    colBase2_Soir_Debut.width = 110
                    colBase2_Soir_Debut.setTextSize(10f)

                    if (recHisto.cleTypeSoir == 1) {
                        colBase2_Soir_Debut.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeSoir == 2) {
                        colBase2_Soir_Debut.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeSoir == 3) {
                        colBase2_Soir_Debut.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeSoir == 4) {
                        colBase2_Soir_Debut.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeSoir == 5) {
                        colBase2_Soir_Debut.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeSoir == 6) {
                        colBase2_Soir_Debut.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase2_Soir_Debut.background = getDrawable(R.drawable.liste_pointages)

                    colBase2_Soir_Fin = TextView(this)
                    colBase2_Soir_Fin.setText(recHisto.hrFinSoir)
                    colBase2_Soir_Fin.width = 110
                    colBase2_Soir_Fin.setTextSize(10f)
                    if (recHisto.cleTypeSoir == 1) {
                        colBase2_Soir_Fin.setTextColor(Color.RED)
                    }
                    if (recHisto.cleTypeSoir == 2) {
                        colBase2_Soir_Fin.setTextColor(Color.parseColor("#FFF507FF"))
                    }
                    if (recHisto.cleTypeSoir == 3) {
                        colBase2_Soir_Fin.setTextColor(Color.parseColor("#FF54D5FF"))
                    }
                    if (recHisto.cleTypeSoir == 4) {
                        colBase2_Soir_Fin.setTextColor(Color.LTGRAY)
                    }
                    if (recHisto.cleTypeSoir == 5) {
                        colBase2_Soir_Fin.setTextColor(Color.parseColor("#FFFFF700"))
                    }
                    if (recHisto.cleTypeSoir == 6) {
                        colBase2_Soir_Fin.setTextColor(Color.parseColor("#FF00FF0F"))
                    }

                    colBase2_Soir_Fin.background = getDrawable(R.drawable.liste_pointages)

                    pointage.addView(colBase2_Nom)
                    pointage.addView(colBase2_Matin_Debut)
                    pointage.addView(colBase2_Matin_Fin)
                    pointage.addView(colBase2_Soir_Debut)
                    pointage.addView(colBase2_Soir_Fin)

                    // After this row the block has five rows: date, ordre "1", "2", "3" and "4".
                    pointages.addView(pointage)

                    // Spacer row that separates consecutive date blocks. It has five cells, like
                    // every other row, and no background, so the gap shows as empty space.
                    pointage = TableRow(this)

                    // Heights are set in pixels; widths are not set, so each cell takes the width
                    // of its column from the other rows.
                    colSpace = TextView(this)
                    colSpace.height = 15

                    colVide1 = TextView(this)
                    colVide1.height = 15

                    colVide2 = TextView(this)
                    colVide2.height = 15

                    colVide3 = TextView(this)
                    colVide3.height = 15

                    colVide4 = TextView(this)
                    colVide4.height = 15


                    pointage.addView(colSpace)
                    pointage.addView(colVide1)
                    pointage.addView(colVide2)
                    pointage.addView(colVide3)
                    pointage.addView(colVide4)

                    // The spacer closes the block; the loop then moves to the next cursor record.
                    pointages.addView(pointage)

                }
            } while (c.moveToNext())
        }

        // Only the cursor is closed here; both tables stay open until closTable runs.
        c.close()
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_droite_home, menu)
        // Returning true makes the inflated menu visible in the action bar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // nav_accueil is the only item handled here.
        when (item.itemId) {
            R.id.nav_accueil -> {
                // Tables are closed and this screen finished before the menu starts. NEW_TASK with
                // CLEAR_TASK replaces the whole task, so Back from the menu does not return to
                // this list.
                closTable()
                finish()

                // Written with its full package because android.view.Menu is imported under the
                // same simple name.
                val intent = Intent(this, fr.dorrabex.systeme.Menu::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                return true

            }
        }

        // Every other item is passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Counterpart of closTable; it is called once, in onCreate, before any read of the history
     * table.
     */
    private fun ouvrTable() {
        sysManager.openSys()
        tHisto.openHistoPointage()
    }

    /**
     * Closes both tables when the screen goes, whichever way it is left (Back, Refus).
     */
    override fun onDestroy() {
        // On the Pointage and home-menu paths this is the second call, since closTable already ran
        // before finish.
        closTable()
        super.onDestroy()
    }

    /**
     * Closes both tables. It is called before leaving for Pointage or for the home menu, and
     * when the screen is destroyed.
     */
    fun closTable() {
        // Closes the same two tables that ouvrTable opened, in the same order.
        sysManager.closeSys()
        tHisto.closeHistoPointage()
    }

}
