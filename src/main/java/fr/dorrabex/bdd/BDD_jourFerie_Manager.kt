package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Appeler openJourFerie avant toute autre méthode : db reste null jusque-là et chaque méthode
 * utilise db!!.
 */
class BDD_jourFerie_Manager(context: Context) {

    companion object {
        //  Attribut de la BDD
        private val TABLE_NAME: String = "jourFerie"
        val KEY_id: String = "id"
        val KEY_date: String = "date"

        //  Création de la table
        internal val CREATE_TABLE_JOUR_FERIE: String = "CREATE TABLE " + TABLE_NAME + " ( " +
                KEY_id + " INTEGER PRIMARY KEY, " +
                KEY_date + " TEXT);"

        //  Supprime la table
        internal val DELETE_TABLE_JOUR_FERIE: String = " DROP TABLE IF EXISTS " + TABLE_NAME + ";"
    }

    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)
    private var db: SQLiteDatabase? = null

    fun openJourFerie() {
        //  Ouverture de la base de données en écriture
        db = maBaseSQLite.writableDatabase
    }

    fun closeJourFerie() {
        //  Fermeture de la base de données
        db!!.close()
    }

    /**
     * L'id du site est écrit tel quel ; un id déjà présent fait renvoyer -1 sans ajouter la ligne.
     */
    fun ajoutJourFerie(jf: BDD_jourFerie): Long {
        //  Ajout d'un record dans jourFerie
        val values = ContentValues()
        values.put(KEY_id, jf.id)
        values.put(KEY_date, jf.date)
        return db!!.insert(TABLE_NAME, null, values)
    }

    fun videJourFerie(): Int {
        //  Vide la table
        return db!!.delete(TABLE_NAME, null, null)
    }
}
