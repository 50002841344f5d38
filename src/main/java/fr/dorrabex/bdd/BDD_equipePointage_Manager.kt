/*
 * Wraps SQLite access to the equipePointage table, whose rows map to BDD_equipePointage. After
 * openEquipePointage sets db, callers insert rows, look one up by cleSite or ref_rep, change the
 * selection of rows sharing a ref_rep, and list, count or clear them before closing. Both lookups
 * return the first matching row, or a placeholder with zeros and an empty nom when no row matches.
 */
package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

class BDD_equipePointage_Manager(context: Context) {

    private val maBaseSQLite: BDD_mySQLite
    private var db: SQLiteDatabase?=null

    init { maBaseSQLite = BDD_mySQLite(context) }

    fun openEquipePointage() { db = maBaseSQLite.writableDatabase }

    fun closeEquipePointage() { db!!.close() }

    /**
     * The id is not put, so AUTOINCREMENT assigns it and poin.id is ignored. Returns the new row
     * id, or -1 if the insert fails.
     */
    fun ajoutEquipePointage(poin: BDD_equipePointage): Long {
        val values = ContentValues()

        values.put(KEY_ref_rep, poin.ref_rep)
        values.put(KEY_nom, poin.nom)
        values.put(KEY_cleSite, poin.cleSite)
        values.put(KEY_selection, poin.selection)

        return db!!.insert(TABLE_NAME, null, values)
    }

    /**
     * Reads columns by name through getColumnIndex, so the order of columns in the table does not
     * matter here.
     */
    fun lectureEquipePointage_avecCleDuSite(cleSite: Int): BDD_equipePointage {
        val point : BDD_equipePointage
        val cursor = db!!.rawQuery("SELECT * FROM "+TABLE_NAME+ " WHERE " + KEY_cleSite + " = " + cleSite, null)
        if(cursor.moveToFirst()) {
            point = BDD_equipePointage(
                    cursor.getInt(cursor.getColumnIndex(KEY_id)),
                    cursor.getInt(cursor.getColumnIndex(KEY_ref_rep)),
                    cursor.getString(cursor.getColumnIndex(KEY_nom)),
                    cursor.getInt(cursor.getColumnIndex(KEY_cleSite)),
                    cursor.getInt(cursor.getColumnIndex(KEY_selection))
            )
        }
        else {
            point = BDD_equipePointage(0,0,"",0,0)
        }
        cursor.close()
        return point
    }

    fun lectureEquipePointage_avecRef_rep(ref_rep: Int): BDD_equipePointage {
        val pointage: BDD_equipePointage

        val cursor = db!!.rawQuery("SELECT * FROM "+TABLE_NAME+ " WHERE " + KEY_ref_rep + " = " + ref_rep, null)
        if (cursor.moveToFirst()) {
            // ref_rep is left at 0 in the returned record
            pointage = BDD_equipePointage(
                    cursor.getInt(cursor.getColumnIndex(KEY_id)),
                    0,
                    cursor.getString(cursor.getColumnIndex(KEY_nom)),
                    cursor.getInt(cursor.getColumnIndex(KEY_cleSite)),
                    cursor.getInt(cursor.getColumnIndex(KEY_selection))
            )
        }
        else {
            pointage = BDD_equipePointage(0,0,"",0,0)
        }
        cursor.close()
        return pointage
    }

    /**
     * Updates selection on every row whose ref_rep matches, not just one, and returns how many
     * rows changed. For example, two rows with ref_rep 5 give a result of 2.
     */
    fun modifSelection_avecRef_rep(ref_rep: Int, selection: Int): Long {
        val values = ContentValues()
        values.put(KEY_selection, selection)
        return db!!.update(TABLE_NAME, values, "$KEY_ref_rep = '$ref_rep'", null).toLong()
    }

    fun videEquipePointage(): Int {
        return db!!.delete(TABLE_NAME, null, null)
    }

    /**
     * The caller owns the returned cursor and must close it before closeEquipePointage.
     */
    fun lecture_toutEquipePointage(): Cursor {
        return db!!.rawQuery("SELECT * FROM "+TABLE_NAME, null)
    }

    fun nbRecord_EquipePointage(): Long {
        return DatabaseUtils.queryNumEntries(db, TABLE_NAME)
    }


    companion object {
        /**
         * These names are public, unlike TABLE_NAME, so code outside the class can read columns of
         * the cursor from lecture_toutEquipePointage by name.
         */
        val KEY_id = "id"
        val KEY_ref_rep = "ref_rep"
        val KEY_nom = "nom"
        val KEY_cleSite = "cleSite"
        val KEY_selection = "selection"

        private val TABLE_NAME = "equipePointage"

        /**
         * nom is the only TEXT column. AUTOINCREMENT keeps SQLite from reusing the ids of deleted
         * rows, even after videEquipePointage empties the table.
         */
        internal val CREATE_TABLE_EQUIPE_POINTAGE: String = "CREATE TABLE " + TABLE_NAME +
                " ( " + KEY_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_ref_rep + " INTEGER, " +
                KEY_nom + " TEXT, " +
                KEY_cleSite + " INTEGER, " +
                KEY_selection + " INTEGER);"
    }
}
