package fr.dorrabex.bdd

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Ouvre la base "EGL.db" (le nom que Util.raz supprime). Chaque manager crée sa propre instance
 * et appelle writableDatabase dessus.
 */
class BDD_mySQLite(context: Context) : SQLiteOpenHelper(context, "EGL.db", null, VERSION) {

    companion object {
        //  Version de la base : l'augmenter fait passer par onUpgrade
        const val VERSION = 1

        //  Tables données sans constante de suppression
        private val DELETE_TABLE_EQUIPE_POINTAGE: String = " DROP TABLE IF EXISTS equipePointage;"
        private val DELETE_TABLE_POINTAGE: String = " DROP TABLE IF EXISTS pointage;"
    }

    //  Création de toutes les tables
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(BDD_effectifs_Manager.CREATE_TABLE_EFFECTIFS)
        db.execSQL(BDD_equipePointage_Manager.CREATE_TABLE_EQUIPE_POINTAGE)
        db.execSQL(BDD_pointage_Manager.CREATE_TABLE_POINTAGE)
        db.execSQL(BDD_rep_Manager.CREATE_TABLE_REPERTOIRE)
        db.execSQL(BDD_sys_Manager.CREATE_TABLE_SYSTEME)
        db.execSQL(BDD_typePointage_Manager.CREATE_TABLE_TYPE_POINTAGE)
        db.execSQL(BDD_jourFerie_Manager.CREATE_TABLE_JOUR_FERIE)
        db.execSQL(BDD_impaye_Manager.CREATE_TABLE_IMPAYE)
        db.execSQL(BDD_histoPointage_Manager.CREATE_TABLE_HISTO_POINTAGE)
    }

    /**
     * Supprime toutes les tables, avec leurs lignes, puis les recrée vides.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(BDD_effectifs_Manager.DELETE_TABLE_EFFECTIFS)
        db.execSQL(DELETE_TABLE_EQUIPE_POINTAGE)
        db.execSQL(DELETE_TABLE_POINTAGE)
        db.execSQL(BDD_rep_Manager.DELETE_TABLE_REPERTOIRE)
        db.execSQL(BDD_sys_Manager.DELETE_TABLE_SYSTEME)
        db.execSQL(BDD_typePointage_Manager.DELETE_TABLE_TYPE_POINTAGE)
        db.execSQL(BDD_jourFerie_Manager.DELETE_TABLE_JOUR_FERIE)
        db.execSQL(BDD_impaye_Manager.DELETE_TABLE_IMPAYE)
        db.execSQL(BDD_histoPointage_Manager.DELETE_TABLE_HISTO_POINTAGE)
        onCreate(db)
    }
}
