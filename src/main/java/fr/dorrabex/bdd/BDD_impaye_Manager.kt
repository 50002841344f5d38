package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Appeler openImpaye avant toute autre méthode : db reste null jusque-là et chaque méthode
 * utilise db!!.
 */
class BDD_impaye_Manager(context: Context) {

    companion object {
        //  Attribut de la BDD
        private val TABLE_NAME: String = "impaye"
        /**
         * Publics pour lire le curseur de lecture_toutImpaye.
         */
        val KEY_id: String = "id"
        val KEY_date: String = "date"
        val KEY_client: String = "client"
        val KEY_libel: String = "libel"
        val KEY_paiement: String = "paiement"
        val KEY_cleSite: String = "cleSite"

        //  Création de la table
        //  id est celui du site, sans clé primaire : rowid garde l'ordre d'arrivée
        internal val CREATE_TABLE_IMPAYE: String = "CREATE TABLE " + TABLE_NAME + " ( " +
                KEY_id + " INTEGER, " +
                KEY_date + " TEXT, " +
                KEY_client + " TEXT, " +
                KEY_libel + " TEXT, " +
                KEY_paiement + " TEXT, " +
                KEY_cleSite + " INTEGER);"

        //  Supprime la table
        internal val DELETE_TABLE_IMPAYE: String = " DROP TABLE IF EXISTS " + TABLE_NAME + ";"
    }

    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)
    private var db: SQLiteDatabase? = null

    fun openImpaye() {
        //  Ouverture de la base de données en écriture
        db = maBaseSQLite.writableDatabase
    }

    fun closeImpaye() {
        //  Fermeture de la base de données
        db!!.close()
    }

    /**
     * Renvoie le rowid de la nouvelle ligne, ou -1 en cas d'échec.
     */
    fun ajoutImpaye(imp: BDD_impaye): Long {
        //  Ajout d'un record dans impaye
        val values = ContentValues()
        values.put(KEY_id, imp.id)
        values.put(KEY_date, imp.date)
        values.put(KEY_client, imp.client)
        values.put(KEY_libel, imp.libel)
        values.put(KEY_paiement, imp.paiement)
        values.put(KEY_cleSite, imp.cleSite)
        return db!!.insert(TABLE_NAME, null, values)
    }

    fun videImpaye(): Int {
        //  Vide la table
        return db!!.delete(TABLE_NAME, null, null)
    }

    /**
     * L'appelant ferme le curseur renvoyé, avant closeImpaye.
     */
    fun lecture_toutImpaye(): Cursor {
        return db!!.rawQuery("SELECT * FROM " + TABLE_NAME, null)
    }
}
