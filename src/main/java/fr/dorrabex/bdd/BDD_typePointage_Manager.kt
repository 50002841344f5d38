package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

class BDD_typePointage_Manager (context: Context) {

    //Variables et objets
    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)    //Appelle de l'objet BDD_mySQLite
    /**
     * Null until openTypePointage runs. Every method uses db!!.
     */
    private var db: SQLiteDatabase? = null                               //Objet necessaire au initialisé la base de donnée

    //Creation table des types de pointage
    companion object {
        //Creation de la structure de la table
        private const val TABLE_NAME = "typePointage"
        /**
         * Unlike TABLE_NAME, these names are reachable from outside to read the cursor from
         * lecture_toutTypePointage.
         */
        val KEY_id = "id"
        val KEY_type = "type"
        val KEY_cleSite = "cleSite"

        //Creation de la table
        internal var CREATE_TABLE_TYPE_POINTAGE = ("CREATE TABLE " + TABLE_NAME
                + " ( "
                + KEY_id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_type + " TEXT, "
                + KEY_cleSite + " INTEGER"
                + ");")

        //Supprime une table
        internal var DELETE_TABLE_TYPE_POINTAGE = (" DROP TABLE IF EXISTS "
                + TABLE_NAME
                + ";")

    }

    //Permet de faire appelle a la base de donnée
    fun openTypePointage() {
        db = maBaseSQLite.writableDatabase
    }

    fun closeTypePointage() {
        db!!.close()
    }

    //Ajout d'un type de pointage
    fun ajoutTypePointage(poin: BDD_typePointage): Long {
        val values = ContentValues()           //Variable tampons
        // Value where the content will be.
        values.put(KEY_type, poin.type)
        values.put(KEY_cleSite, poin.cleSite)

        // Duplicate cleSite values are accepted. Returns the new id, or -1 on failure.
        return db!!.insert(TABLE_NAME, null, values)

    }

    fun lectureTypePointage_avecCleDuSite(cleSite : Int): BDD_typePointage {
        val typePointage = BDD_typePointage(0, "", 0)
        // With duplicate cleSite values, only the first row returned is used. With no match, id
        // stays 0.
        val c = db!!.rawQuery("SELECT * FROM $TABLE_NAME WHERE $KEY_cleSite = $cleSite", null)
        if (c.moveToFirst()) {
            typePointage.id = c.getInt(c.getColumnIndex(KEY_id))
            typePointage.type = c.getString(c.getColumnIndex(KEY_type))
            typePointage.cleSite = c.getInt(c.getColumnIndex(KEY_cleSite))
        }
        c.close()

        return typePointage
    }

    //Suppression des types de pointage
    fun videTypePointage(): Int {
        return db!!.delete(TABLE_NAME, null, null)
    }

    /**
     * The caller owns this cursor and must close it before closeTypePointage.
     */
    fun lecture_toutTypePointage(): Cursor {
        return db!!.rawQuery("SELECT * FROM $TABLE_NAME", null)
    }

    //Compte le nombre de lignes dans la table
    fun nbRecord_typePointage(): Long {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME)
    }
}
