package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Appeler openHistoPointage avant toute autre méthode : db reste null jusque-là et chaque méthode
 * utilise db!!.
 */
class BDD_histoPointage_Manager(context: Context) {

    companion object {
        //  Attribut de la BDD
        private val TABLE_NAME: String = "histoPointage"
        /**
         * Publics pour lire le curseur de lecture_toutHistoPointage.
         */
        val KEY_id: String = "id"
        val KEY_date: String = "date"
        val KEY_nom: String = "nom"
        val KEY_ordre: String = "ordre"
        val KEY_hrDebMatin: String = "hrDebMatin"
        val KEY_hrFinMatin: String = "hrFinMatin"
        val KEY_cleTypeMatin: String = "cleTypeMatin"
        val KEY_hrDebSoir: String = "hrDebSoir"
        val KEY_hrFinSoir: String = "hrFinSoir"
        val KEY_cleTypeSoir: String = "cleTypeSoir"
        val KEY_selection: String = "selection"

        //  Création de la table
        //  id est celui du site, sans clé primaire : il peut se répéter, rowid garde l'ordre d'arrivée
        internal val CREATE_TABLE_HISTO_POINTAGE: String = "CREATE TABLE " + TABLE_NAME + " ( " +
                KEY_id + " INTEGER, " +
                KEY_date + " TEXT, " +
                KEY_nom + " TEXT, " +
                KEY_ordre + " INTEGER, " +
                KEY_hrDebMatin + " TEXT, " +
                KEY_hrFinMatin + " TEXT, " +
                KEY_cleTypeMatin + " INTEGER, " +
                KEY_hrDebSoir + " TEXT, " +
                KEY_hrFinSoir + " TEXT, " +
                KEY_cleTypeSoir + " INTEGER, " +
                KEY_selection + " INTEGER);"

        //  Supprime la table
        internal val DELETE_TABLE_HISTO_POINTAGE: String = " DROP TABLE IF EXISTS " + TABLE_NAME + ";"
    }

    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)
    private var db: SQLiteDatabase? = null

    fun openHistoPointage() {
        //  Ouverture de la base de données en écriture
        db = maBaseSQLite.writableDatabase
    }

    fun closeHistoPointage() {
        //  Fermeture de la base de données
        db!!.close()
    }

    /**
     * Renvoie le rowid de la nouvelle ligne, ou -1 en cas d'échec.
     */
    fun ajoutHistoPointage(histo: BDD_histoPointage): Long {
        //  Ajout d'un record dans histoPointage
        val values = ContentValues()
        values.put(KEY_id, histo.id)
        values.put(KEY_date, histo.date)
        values.put(KEY_nom, histo.nom)
        values.put(KEY_ordre, histo.ordre)
        values.put(KEY_hrDebMatin, histo.hrDebMatin)
        values.put(KEY_hrFinMatin, histo.hrFinMatin)
        values.put(KEY_cleTypeMatin, histo.cleTypeMatin)
        values.put(KEY_hrDebSoir, histo.hrDebSoir)
        values.put(KEY_hrFinSoir, histo.hrFinSoir)
        values.put(KEY_cleTypeSoir, histo.cleTypeSoir)
        values.put(KEY_selection, histo.selection)
        return db!!.insert(TABLE_NAME, null, values)
    }

    /**
     * Première ligne de cette date et de cet ordre ; sans correspondance, renvoie une ligne vide
     * (chaînes vides et zéros). ordre "2" trouve l'entier 2 : la colonne INTEGER convertit
     * l'argument.
     */
    fun lectureHistoPointage(date: String, ordre: String): BDD_histoPointage {
        val histo = BDD_histoPointage(0, "", "", 0, "", "", 0, "", "", 0, 0)
        val c = db!!.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_date + " = ? AND " + KEY_ordre + " = ?", arrayOf(date, ordre))
        if (c.moveToFirst()) {
            histo.id = c.getInt(c.getColumnIndex(KEY_id))
            histo.date = c.getString(c.getColumnIndex(KEY_date))
            histo.nom = c.getString(c.getColumnIndex(KEY_nom))
            histo.ordre = c.getInt(c.getColumnIndex(KEY_ordre))
            histo.hrDebMatin = c.getString(c.getColumnIndex(KEY_hrDebMatin))
            histo.hrFinMatin = c.getString(c.getColumnIndex(KEY_hrFinMatin))
            histo.cleTypeMatin = c.getInt(c.getColumnIndex(KEY_cleTypeMatin))
            histo.hrDebSoir = c.getString(c.getColumnIndex(KEY_hrDebSoir))
            histo.hrFinSoir = c.getString(c.getColumnIndex(KEY_hrFinSoir))
            histo.cleTypeSoir = c.getInt(c.getColumnIndex(KEY_cleTypeSoir))
            histo.selection = c.getInt(c.getColumnIndex(KEY_selection))
        }
        c.close()
        return histo
    }

    fun videHistoPointage(): Int {
        //  Vide la table
        return db!!.delete(TABLE_NAME, null, null)
    }

    /**
     * L'appelant ferme le curseur renvoyé, avant closeHistoPointage.
     */
    fun lecture_toutHistoPointage(): Cursor {
        return db!!.rawQuery("SELECT * FROM " + TABLE_NAME, null)
    }
}
