/*
 * Runs a one-shot data refresh. onCreate checks connectivity, then a worker thread checks access,
 * opens the local tables and pulls four endpoints in a fixed order: clocking types, schedule
 * parameters, public holidays and clocking history. Each response is Base64 text wrapping JSON,
 * whose array elements use numbered string keys "1", "2" and so on, mapped into table rows or
 * stored values. A failed step does not stop the later ones, but it sets a shared flag that blocks
 * recording the update time. On the access path the thread ends by closing the tables and
 * replacing this screen with Menu, or with Refus when access is refused.
 */
package fr.dorrabex.systeme

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.widget.ProgressBar

import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_histoPointage
import fr.dorrabex.bdd.BDD_histoPointage_Manager
import fr.dorrabex.bdd.BDD_jourFerie
import fr.dorrabex.bdd.BDD_jourFerie_Manager
import fr.dorrabex.bdd.BDD_rep_Manager
import fr.dorrabex.bdd.BDD_sys_Manager
import fr.dorrabex.bdd.BDD_typePointage
import fr.dorrabex.bdd.BDD_typePointage_Manager

import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen that downloads four data sets on a worker thread, refills the local tables, records the
 * update time when all four succeeded, then opens Menu.
 */
class Maj : AppCompatActivity() {
    /**
     * The managers are built with the activity at construction, but ouvrTable opens them on the
     * worker thread, and that must happen before any clear or add call.
     */
    private var tSys = BDD_sys_Manager(this)
    private var tRep = BDD_rep_Manager(this)
    private var tTypePoin = BDD_typePointage_Manager(this)
    private var tJourFerie = BDD_jourFerie_Manager(this)
    private var tHistoPoint = BDD_histoPointage_Manager(this)
    
    /**
     * Set on the worker thread before the first request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var urlSite : String
    private lateinit var urlSite2 : String
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maj)
        
        // One bar per step, in the order the steps run.
        val pb_tp : ProgressBar = findViewById(R.id.progressbar1)
        val pb_param : ProgressBar = findViewById(R.id.progressbar2)
        val pb_jf : ProgressBar = findViewById(R.id.progressbar3)
        val pb_h : ProgressBar = findViewById(R.id.progressbar4)

        // When offline no thread is started, so the screen stays on this layout without moving on.
        if (Util.isOnline(applicationContext)) {
            // Turns off HTTP connection reuse for the whole process, so each of the four requests
            // opens a fresh connection.
            System.setProperty("http.keepAlive", "false")
            val main = Thread {
                // Only the result "99" continues with the refresh; any other value sends the user
                // to Refus.
                if (Util.ctrlAcces(applicationContext) == "99") {
                    val chkRepConsult = getString(R.string.rep_divers)
                    val clef =  Util.lectureBin(applicationContext, "cle")
                    val numero =  Util.lectureBin(applicationContext, "num")
                    val idAndroid =  Util.lectureBin(applicationContext, "androidCode")
                    // Must come before the first table call below.
                    ouvrTable()
                    urlSite = Util.urlSociete(Util.lectureBin(applicationContext, "ste"), 1)
                    urlSite2 = Util.urlSociete(Util.lectureBin(applicationContext, "ste"), 2)
                    // Folder on external storage named by the rep_divers string; videRep only
                    // touches it when one of the first three steps fails.
                    val rootRep = Environment.getExternalStorageDirectory()
                    val rootRepPath = rootRep.absolutePath + chkRepConsult
                    val rep_data = File(rootRepPath)
                    var conn: URLConnection
                    var inStream: InputStream
                    var inpChaine : String
                    var data: ByteArray
                    // Set by any failed step, so the update is not recorded as done
                    var echec = false
                    // Cleared before the download, so a failed request leaves the table empty, or
                    // holding only the rows added before the error.
                    tTypePoin.videTypePointage()
                    try {
                        val urlEnv = urlSite + "empl_env_0?s=" + idAndroid + "&c=" + clef + "&n=" + numero
                        conn = URL(urlEnv).openConnection()
                        inStream = conn.inputStream
                        inpChaine = lectureTxtSite(inStream)
                        // After decoding, the bytes are read as a string in the platform default
                        // charset and parsed as a JSON object whose named field holds the array as
                        // a string.
                        data = Base64.decode(inpChaine, Base64.NO_CLOSE or Base64.NO_WRAP)
                        inpChaine = String(data)
                        val jsonStr_tp = JSONObject(inpChaine)
                        val tp = jsonStr_tp.getString("type_pointage")
                        val jArray_tp=  JSONArray(tp)
                        for (i in 0 until jArray_tp.length()) {
                            val typePoint = jArray_tp.getString(i)
                            val jsonObj = JSONObject(typePoint)
                            // Keys "1" and "3" must be integer strings; anything else throws
                            // NumberFormatException, which the catch turns into a failed step.
                            tTypePoin.ajoutTypePointage(BDD_typePointage(jsonObj.getString("1").toInt(), jsonObj.getString("2"), jsonObj.getString("3").toInt()))
                            if (jArray_tp.length() > 0) {
                                // Integer division makes the steps coarse: with 3 rows, 100 / 3 =
                                // 33, so the bar reads 33, 66, 99; with more than 100 rows the
                                // quotient is 0 and the bar stays at 0 until the line after the
                                // loop.
                                pb_tp.setProgress( 100 / jArray_tp.length() * (i+1))
                            }
                        }
                        // Forces a full bar, which covers both the rounding gap and an empty
                        // array, where the loop does not run.
                        pb_tp.setProgress(100)
                    } catch (e: Exception) {
                        videRep(rep_data)
                        Util.raz(applicationContext, "12")
                        Log.e("4 - MAJ", "ANOMALIE : écriture fichier TYPE DE POINTAGE", e)
                        echec = true
                    }
                    try {
                        val urlEnv = urlSite + "empl_env_1?s=" + idAndroid + "&c=" + clef + "&n=" + numero
                        conn = URL(urlEnv).openConnection()
                        inStream = conn.inputStream
                        inpChaine = lectureTxtSite(inStream)
                        data = Base64.decode(inpChaine, Base64.NO_CLOSE or Base64.NO_WRAP)
                        inpChaine = String(data)
                        val jsonStr_p = JSONObject(inpChaine)
                        val param = jsonStr_p.getString("param")
                        val jArray_p=  JSONArray(param)
                        for (i in 0 until jArray_p.length()) {
                            val para = jArray_p.getString(i)
                            val jsonObj = JSONObject(para)
                            // The same four keys are written for every element, so with several
                            // elements only the last one's values remain.
                            Util.ecritureBin(applicationContext, "hdm", jsonObj.getString("1"))
                            Util.ecritureBin(applicationContext, "hfm", jsonObj.getString("2"))
                            Util.ecritureBin(applicationContext, "hds", jsonObj.getString("3"))
                            Util.ecritureBin(applicationContext, "hfs", jsonObj.getString("4"))
                            if (jArray_p.length() > 0) {
                                pb_param.setProgress(100 / jArray_p.length() * (i+1))
                            }
                        }
                        pb_param.setProgress(100)
                    } catch (e: Exception) {
                        videRep(rep_data)
                        Util.raz(applicationContext, "12")
                        Log.e("4 - MAJ", "ANOMALIE : écriture fichier PARAM", e)
                        echec = true
                    }
                    // Same clear-then-fill pattern as the clocking types.
                    tJourFerie.videJourFerie()
                    try {
                        val urlEnv = urlSite + "empl_env_2?s=" + idAndroid + "&c=" + clef + "&n=" + numero
                        conn = URL(urlEnv).openConnection()
                        inStream = conn.inputStream
                        inpChaine = lectureTxtSite(inStream)
                        data = Base64.decode(inpChaine, Base64.NO_CLOSE or Base64.NO_WRAP)
                        inpChaine = String(data)
                        val jsonStr_jf = JSONObject(inpChaine)
                        val jf = jsonStr_jf.getString("jour_ferie")
                        val jArray_jf = JSONArray(jf)
                        for (i in 0 until jArray_jf.length()) {
                            val unJourFerie = jArray_jf.getString(i)
                            val jsonObj = JSONObject(unJourFerie)
                            tJourFerie.ajoutJourFerie(BDD_jourFerie(jsonObj.getString("1").toInt(), jsonObj.getString("2")))
                            if (jArray_jf.length() > 0) {
                                pb_jf.setProgress(100 / jArray_jf.length() * (i+1))
                            }
                        }
                        pb_jf.setProgress(100)
                    } catch (e: Exception) {
                        videRep(rep_data)
                        Util.raz(applicationContext, "12")
                        Log.e("4 - MAJ", "ANOMALIE : écriture fichier JOURS FÉRIÉS", e)
                        echec = true
                    }
                    // Unlike the three steps above, a failure here does not clear the folder or
                    // call Util.raz.
                    tHistoPoint.videHistoPointage()
                    try {
                        val urlEnv = urlSite + "empl_env_5?s=" + idAndroid + "&c=" + clef + "&n=" + numero
                        val connH = URL(urlEnv).openConnection()
                        val inStreamH: InputStream = connH.inputStream
                        var inpChaineH : String = lectureTxtSite(inStreamH)
                        val dataH = Base64.decode(inpChaineH, Base64.NO_CLOSE or Base64.NO_WRAP)
                        inpChaineH = String(dataH)
                        val jsonStr_h = JSONObject(inpChaineH)
                        val h = jsonStr_h.getString("histo_pointage")
                        val jArray_h = JSONArray(h)
                        for (i in 0 until jArray_h.length()) {
                            val unHisto = jArray_h.getString(i)
                            val jsonObjH = JSONObject(unHisto)
                            // Eleven numbered fields, in key order; "1", "4", "7", "10" and "11"
                            // must parse as integers.
                            tHistoPoint.ajoutHistoPointage(BDD_histoPointage(jsonObjH.getString("1").toInt(), jsonObjH.getString("2"), jsonObjH.getString("3"), jsonObjH.getString("4").toInt(), jsonObjH.getString("5"), jsonObjH.getString("6"), jsonObjH.getString("7").toInt(), jsonObjH.getString("8"), jsonObjH.getString("9"), jsonObjH.getString("10").toInt(), jsonObjH.getString("11").toInt()))
                            if (jArray_h.length() > 0) {
                                pb_h.setProgress(100 / jArray_h.length() * (i+1))
                            }
                        }
                        pb_h.setProgress(100)
                    } catch (e: Exception) {
                        Log.e("4 - MAJ", "ANOMALIE : écriture fichier HISTO POINTAGE", e)
                        echec = true
                    }
                    val ajDate =  Date()
                    val dateMaj = SimpleDateFormat("dd MMM yyyy à HH'h'mm", Locale.FRANCE).format(ajDate)
                    // The date reads as day, short French month name, year, "à", then hours, a
                    // literal h and minutes; it is stored only when all four steps succeeded.
                    if (!echec) tSys.majDatMaj(dateMaj)
                    // Runs after every step, failed or not, so the tables are always closed on
                    // this path.
                    closTables()
                    finish()
                    val i = Intent(this, Menu::class.java)
                    // Clearing the task leaves Menu as the only screen, so back does not return
                    // here.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(i)
                } else {
                    // On this path the tables were never opened, so none are closed.
                    finish()
                    val i = Intent(this, Refus::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(i)                }
            }
            main.start()
        }
    }
    
    /**
     * Opens all five managers; closTables closes them in the same order.
     */
    private fun ouvrTable() {
        tSys.openSys()
        tRep.openRep()
        tTypePoin.openTypePointage()
        tJourFerie.openJourFerie()
        tHistoPoint.openHistoPointage()
    }
    
    private fun closTables() {
        tSys.closeSys()
        tRep.closeRep()
        tTypePoin.closeTypePointage()
        tJourFerie.closeJourFerie()
        tHistoPoint.closeHistoPointage()
    }
    
    /**
     * Reads the whole response into memory, and use closes the stream even when reading throws.
     */
    private fun lectureTxtSite(inputStream: InputStream, charset: Charset = Charsets.UTF_8): String{
        return inputStream.bufferedReader(charset).use { it.readText() }
    }

    /**
     * Deletes only the entries directly inside the folder, then the folder itself; File.delete
     * returns false instead of throwing, and each result is only printed.
     */
    private fun videRep(path: File){
        if (path.exists()) {
            val files = path.listFiles()
            for (i in files.indices) {
                val del_f = files[i].delete()
                println(del_f)
            }
        }
        // Runs even when the folder does not exist, in which case delete returns false.
        val del_p = path.delete()
        println(del_p)
    }
}
