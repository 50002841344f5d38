package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/**
 * Call openPointage before any other method: each one dereferences db with !!, so it throws while
 * db is still null.
 */
class BDD_pointage_Manager(context : Context)
{
    companion object {

        //  Attribut de la BDD // BDD Attribut
        private val TABLE_NAME: String = "pointage"
        private val KEY_id: String = "id"
        private val KEY_ref_rep: String = "ref_rep"
        private val KEY_cleSite: String = "cleSite"

        //  Création db   //  BDD db creation
        internal var CREATE_TABLE_POINTAGE: String = "CREATE TABLE " + TABLE_NAME + " ( " + KEY_id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + KEY_ref_rep + " INTEGER, " + KEY_cleSite + " INTEGER);"
            private set
    }

    //  Création des tables
    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)
    private var db: SQLiteDatabase? = null

    fun openPointage(){
        //  Ouverture de la base de données en écriture
        db = maBaseSQLite.getWritableDatabase()
    }

    fun closePointage(){
        //  Fermeture de la base de données
        db!!.close()
    }

    fun ajoutPointage(poin : BDD_pointage): Long {
        //  Ajout d'un record dans pointage
        val values = ContentValues()
        values.put(KEY_ref_rep, poin.ref_rep)
        values.put(KEY_cleSite, poin.cleSite)

        // Returns the new row id, or -1 if the insert fails.
        return db!!.insert(TABLE_NAME, null, values)
    }

    fun videPointage(): Int{
        //  Vide la table
        return db!!.delete(TABLE_NAME,  null, null)
    }

    fun lecture_toutPointage(): Cursor{
        // The caller owns the returned cursor and must close it.
        return db!!.rawQuery("SELECT * FROM " + TABLE_NAME, null)
    }

    fun nbRecord_pointage(): Long{
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME)
    }

}
