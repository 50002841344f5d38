package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/**
 * Holds one settings row. Every update method writes only the row with id 1, so ajoutSys must have
 * run once, and openSys must be called before any other method.
 */
class BDD_sys_Manager (context: Context) {

    //Variables et objets
    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)    //Appelle de l'objet BDD_mySQLite
    /**
     * Null until openSys runs. Every method uses db!!, so calling one before openSys throws a
     * NullPointerException.
     */
    private var db: SQLiteDatabase? = null                               //Objet necessaire au initialisé la base de donnée

    //Creation tables systemes
    companion object {
        //Creation de la structure de la table
        private const val TABLE_NAME = "systeme"
        private const val KEY_id = "id"
        private const val KEY_service = "service"
        private const val KEY_dtMaj = "dtMaj"
        private const val KEY_versAppli = "versAppli"
        private const val KEY_versAppliSite = "versAppliSite"
        private const val KEY_boot = "boot"
        private const val KEY_test = "test"
        private const val KEY_choixGps = "choixGps"
        private const val KEY_memoCalendrier = "memoCalendrier"
        private const val KEY_nomAppareil = "nomAppareil"
        private const val KEY_utilisateur = "utilisateur"
        private const val KEY_dateEmbauche = "dateEmbauche"

        //Creation de la table
        internal var CREATE_TABLE_SYSTEME = ("CREATE TABLE " + TABLE_NAME
                + " ( "
                + KEY_id + " INTEGER PRIMARY KEY, "
                + KEY_service + " INTEGER, "
                + KEY_dtMaj + " TEXT, "
                + KEY_versAppli + " INTEGER, "
                + KEY_versAppliSite + " INTEGER, "
                + KEY_boot + " INTEGER, "
                + KEY_test + " INTEGER, "
                + KEY_choixGps + " INTEGER, "
                + KEY_nomAppareil + " TEXT, "
                + KEY_memoCalendrier + " INTEGER, "
                + KEY_utilisateur + " TEXT, "
                + KEY_dateEmbauche + " TEXT"
                + ");")

        //Supprime une table
        internal var DELETE_TABLE_SYSTEME = (" DROP TABLE IF EXISTS "
                + TABLE_NAME
                + ";")
    }

    //Permet de faire appelle a la base de donnée
    fun openSys() {
        db = maBaseSQLite.writableDatabase
    }

    fun closeSys() {
        // db keeps its reference after closing, so later calls pass the !! check but fail inside
        // SQLite until openSys runs again.
        db!!.close()
    }

    //Ajout de la ligne systeme avec les valeurs par defaut
    fun ajoutSys(): Long {
        val values = ContentValues()           //Variable tampons
        // Value where the content will be.
        values.put(KEY_service, 0)    //Service
        values.put(KEY_dtMaj, "")   //Date de la mise a jour
        values.put(KEY_versAppli, 0)     //Version de l'application
        values.put(KEY_versAppliSite, 0)     //Version de l'application sur le site
        values.put(KEY_boot, 0)   //Indicateur de demarrage
        values.put(KEY_test, 0)   //Indicateur de test
        values.put(KEY_choixGps, 0)     //Met si le téléphone L'utilise
        values.put(KEY_nomAppareil, "")         //Nom de l'appaireil ecrie a la main
        values.put(KEY_memoCalendrier, 0)         //Memo du calendrier
        values.put(KEY_utilisateur, "Néant")         //Utilisateur
        // The column has TEXT affinity, so this integer 0 is stored and read back as the string
        // "0".
        values.put(KEY_dateEmbauche, 0)         //Date d'embauche

        // No id is given, so SQLite assigns the rowid as the current maximum plus one. That is 1
        // on an empty table, including after videSys, which is the row the updates target. Returns
        // -1 if the insert fails.
        return db!!.insert(TABLE_NAME, null, values)

    }

    fun lectureSys(): BDD_sys {
        // Returned unchanged when the table has no row, so an id of 0 means ajoutSys has not run.
        val bdd_sys = BDD_sys(0,0 ,"", 0, 0, 0,0,0, "", 0, "","")
        // There is no ORDER BY, so if a second row exists, which row is read is not guaranteed.
        val c = db!!.rawQuery("SELECT * FROM $TABLE_NAME LIMIT 1", null)
        if (c.moveToFirst()) {
            // SELECT * returns every column, so getColumnIndex never gives -1 here.
            bdd_sys.id = c.getInt(c.getColumnIndex(KEY_id))
            bdd_sys.service = c.getInt(c.getColumnIndex(KEY_service))
            bdd_sys.dtMaj = c.getString(c.getColumnIndex(KEY_dtMaj))
            bdd_sys.versAppli = c.getInt(c.getColumnIndex(KEY_versAppli))
            bdd_sys.versAppliSite = c.getInt(c.getColumnIndex(KEY_versAppliSite))
            bdd_sys.boot = c.getInt(c.getColumnIndex(KEY_boot))
            bdd_sys.test = c.getInt(c.getColumnIndex(KEY_test))
            bdd_sys.choixGps = c.getInt(c.getColumnIndex(KEY_choixGps))
            bdd_sys.nomAppareil = c.getString(c.getColumnIndex(KEY_nomAppareil))
            bdd_sys.memoCalendrier = c.getInt(c.getColumnIndex(KEY_memoCalendrier))
            bdd_sys.utilisateur = c.getString(c.getColumnIndex(KEY_utilisateur))
            bdd_sys.dtEmbauche = c.getString(c.getColumnIndex(KEY_dateEmbauche))
        }
        c.close()

        return bdd_sys
    }

    //Mise a jour du service
    fun majService(service : Int) : Int {
        val values = ContentValues()
        values.put(KEY_service, service)
        // Returns the number of rows changed. It is 0 when no row has id 1, for example after
        // videSys, and the new value is then silently lost.
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a la date de la mise a jour
    fun majDatMaj(date : String) : Int {
        val values = ContentValues()
        values.put(KEY_dtMaj, date)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour de l'indicateur de demarrage
    fun majBoot(boot : Int) : Int {
        val values = ContentValues()
        values.put(KEY_boot, boot)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour de la version de l'application
    fun majVersion(versAppli : Int) : Int {
        val values = ContentValues()
        values.put(KEY_versAppli, versAppli)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour de l'indicateur de test
    fun majTest(test : Int) : Int {
        val values = ContentValues()
        values.put(KEY_test, test)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour de la version de l'application sur le site
    fun majVersAppliSite(versAppliSite : Int) : Int {
        val values = ContentValues()
        values.put(KEY_versAppliSite, versAppliSite)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a la gps
    fun majChoixGps(choixGps : Int) : Int {
        val values = ContentValues()
        values.put(KEY_choixGps, choixGps)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour du nom de l'appareil
    fun majNomAppareil(nomAppareil : String) : Int {
        val values = ContentValues()
        values.put(KEY_nomAppareil, nomAppareil)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour du memo du calendrier
    fun majMemoCalendrier(memoCalendrier : Int) : Int {
        val values = ContentValues()
        values.put(KEY_memoCalendrier, memoCalendrier)
        val CLE = "$KEY_id=1"
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Mise a jour de l'utilisateur et de la date d'embauche
    fun majLogin(utilisateur : String, dateEmbauche : String) : Int {
        val values = ContentValues()
        values.put(KEY_utilisateur, utilisateur)
        values.put(KEY_dateEmbauche, dateEmbauche)
        val CLE = "$KEY_id=1"
        // Both fields are written in one statement, so they cannot end up out of step.
        return db!!.update(TABLE_NAME, values, CLE, null)
    }

    //Suppression des lignes systeme
    fun videSys(): Int {
        // A null WHERE clause deletes every row and returns how many were removed.
        return db!!.delete(TABLE_NAME, null, null)
    }

    //Compte le nombre de lignes dans la table
    fun nbRecord(): Long {
        // A result of 0 means the next update call would change nothing until ajoutSys runs.
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME)
    }
}
