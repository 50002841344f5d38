/*
 * Wraps the repertoire table: it holds the SQL to create and drop it, and after openRep keeps a
 * writable handle that the insert, lookup, clear and full-read methods all share. openRep must run
 * before any other method and closeRep last. Each lookup copies the first matching row onto a
 * BDD_rep pre-filled with zeros and empty strings, so a missing row yields that default object
 * rather than null.
 */
package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class BDD_rep_Manager(context :  Context)
{
    companion object {

        //  Attribut de la BDD // BDD Attribut
        private val TABLE_NAME: String = "repertoire"
        /**
         * These column names are public, unlike TABLE_NAME, so code reading the Cursor from
         * lecture_toutRep can find columns by name.
         */
        val KEY_ID: String = "id"
        val KEY_TITRE: String = "titre"
        val KEY_RAISOC: String = "raiSoc"
        val KEY_NOM: String = "nom"
        val KEY_PRENOM: String = "prenom"
        val KEY_TEL: String = "tel"
        val KEY_ADR1: String = "adr1"
        val KEY_ADR2: String = "adr2"
        val KEY_CP: String = "cp"
        val KEY_VIL: String = "vil"
        val KEY_PAYS: String = "pays"
        val KEY_MAIL: String = "mail"
        val KEY_CLEDUSITE: String = "cleDuSite"

        //  Création db   //  BDD db creation
        var CREATE_TABLE_REPERTOIRE: String = "CREATE TABLE " + TABLE_NAME + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " +
                KEY_TITRE + " TEXT, " +
                KEY_RAISOC + " TEXT, " +
                KEY_NOM + " TEXT, " +
                KEY_PRENOM + " TEXT, " +
                KEY_TEL + " TEXT, " +
                KEY_ADR1 + " TEXT, " +
                KEY_ADR2 + " TEXT, " +
                KEY_CP + " TEXT, " +
                KEY_VIL + " TEXT, " +
                KEY_PAYS + " TEXT, " +
                KEY_MAIL + " TEXT, " +
                KEY_CLEDUSITE + " INTEGER);"
            /**
             * The id column is INTEGER PRIMARY KEY, so when ajoutRep leaves it out SQLite assigns
             * the value itself.
             */
            private set

        /**
         * IF EXISTS makes this statement do nothing, rather than fail, when the table is absent.
         */
        var DELETE_TABLE_REPERTOIRE: String = " DROP TABLE IF EXISTS " + TABLE_NAME + ";"
            private set
    }

    //  Création des tables
    private val maBaseSQLite: BDD_mySQLite = BDD_mySQLite(context)
    /**
     * Stays null until openRep, and every method dereferences it with !!, so any call made before
     * openRep throws NullPointerException.
     */
    private var db: SQLiteDatabase? = null

    fun openRep(){
        //  Ouverture de la base de données en écriture
        db = maBaseSQLite.getWritableDatabase()
    }

    /**
     * The closed handle stays in db, so later calls fail until openRep assigns a fresh one.
     */
    fun closeRep(){
        //  Fermeture de la base de données
        db!!.close()
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    fun ajoutRep(rep : BDD_rep): Long {
        //  Ajout d'un record dans repertoire
        val values = ContentValues()
        values.put(KEY_TITRE, rep.titre)
        values.put(KEY_RAISOC, rep.raiSoc)
        values.put(KEY_NOM, rep.nom)
        values.put(KEY_PRENOM, rep.prenom)
        values.put(KEY_TEL, rep.tel)
        values.put(KEY_ADR1, rep.adr1)
        values.put(KEY_ADR2, rep.adr2)
        values.put(KEY_CP, rep.cp)
        values.put(KEY_VIL, rep.vil)
        values.put(KEY_PAYS, rep.pays)
        values.put(KEY_MAIL, rep.mail)
        // A null text property is stored as SQL NULL.
        values.put(KEY_CLEDUSITE, rep.cleDuSite)
        return db!!.insert(TABLE_NAME, null, values)
    }

    /**
     * Since the key is an Int, it is written straight into the SQL text. When several rows share
     * it, only the first one returned is read.
     */
    fun lecture_rep_avecCleDuSite(cleDuSite : Int): BDD_rep {
        val cursor: Cursor
        // This is what comes back when nothing matches: id 0, which ajoutRep's generated ids do
        // not produce for a fresh table.
        val bdd_rep = BDD_rep(0, "", "", "", "", "", "", "", "", "", "", "", 0)

        cursor = db!!.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_CLEDUSITE +"=" + cleDuSite, null)
        if (cursor.moveToFirst())
        {
            // SELECT * brings every column, so getColumnIndex finds each one. A NULL text column
            // becomes null here, replacing the "" default.
            bdd_rep.id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
            bdd_rep.titre = cursor.getString(cursor.getColumnIndex(KEY_TITRE))
            bdd_rep.raiSoc = cursor.getString(cursor.getColumnIndex(KEY_RAISOC))
            bdd_rep.nom = cursor.getString(cursor.getColumnIndex(KEY_NOM))
            bdd_rep.prenom = cursor.getString(cursor.getColumnIndex(KEY_PRENOM))
            bdd_rep.tel = cursor.getString(cursor.getColumnIndex(KEY_TEL))
            bdd_rep.adr1 = cursor.getString(cursor.getColumnIndex(KEY_ADR1))
            bdd_rep.adr2 = cursor.getString(cursor.getColumnIndex(KEY_ADR2))
            bdd_rep.cp = cursor.getString(cursor.getColumnIndex(KEY_CP))
            bdd_rep.vil = cursor.getString(cursor.getColumnIndex(KEY_VIL))
            bdd_rep.pays = cursor.getString(cursor.getColumnIndex(KEY_PAYS))
            bdd_rep.mail = cursor.getString(cursor.getColumnIndex(KEY_MAIL))
            bdd_rep.cleDuSite = cursor.getInt(cursor.getColumnIndex(KEY_CLEDUSITE))
        }
        // The cursor is closed before returning, since the result holds copied values only.
        cursor.close()
        return bdd_rep
    }

    /**
     * The name is bound through ?, so quotes in it cannot alter the query. The match is exact, so
     * "Dupont" does not find "dupont".
     */
    fun lecture_rep_avecNom(nom : String): BDD_rep {
        val cursor: Cursor
        val bdd_rep = BDD_rep(0, "", "", "", "", "", "", "", "", "", "", "", 0)

        cursor = db!!.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_NOM +" = ? ", arrayOf(nom))
        if (cursor.moveToFirst())
        {
            bdd_rep.id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
            bdd_rep.titre = cursor.getString(cursor.getColumnIndex(KEY_TITRE))
            bdd_rep.raiSoc = cursor.getString(cursor.getColumnIndex(KEY_RAISOC))
            bdd_rep.nom = cursor.getString(cursor.getColumnIndex(KEY_NOM))
            bdd_rep.prenom = cursor.getString(cursor.getColumnIndex(KEY_PRENOM))
            bdd_rep.tel = cursor.getString(cursor.getColumnIndex(KEY_TEL))
            bdd_rep.adr1 = cursor.getString(cursor.getColumnIndex(KEY_ADR1))
            bdd_rep.adr2 = cursor.getString(cursor.getColumnIndex(KEY_ADR2))
            bdd_rep.cp = cursor.getString(cursor.getColumnIndex(KEY_CP))
            bdd_rep.vil = cursor.getString(cursor.getColumnIndex(KEY_VIL))
            bdd_rep.pays = cursor.getString(cursor.getColumnIndex(KEY_PAYS))
            bdd_rep.mail = cursor.getString(cursor.getColumnIndex(KEY_MAIL))
            bdd_rep.cleDuSite = cursor.getInt(cursor.getColumnIndex(KEY_CLEDUSITE))
        }
        cursor.close()
        return bdd_rep
    }

    /**
     * With a null where clause every row is removed, and the count removed is returned, 0 for an
     * empty table.
     */
    fun videRep(): Int{
        //  Vide la table repertoire
        return db!!.delete(TABLE_NAME,  null, null)
    }

    /**
     * The caller owns this cursor and must close it, and must read it before closeRep.
     */
    fun lecture_toutRep(): Cursor{
        return db!!.rawQuery("SELECT * FROM " + TABLE_NAME, null)
    }

}
