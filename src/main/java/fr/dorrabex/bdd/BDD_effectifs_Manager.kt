/*
 * Wraps SQLite access to the effectifs table, where each BDD_effectifs maps field for field to one
 * row keyed by id, and the companion holds the column names and the create and drop statements. A
 * caller opens the writable database with openEffectifs, then inserts, reads by id, counts, lists
 * or empties rows, and finally calls closeEffectifs. Every data method dereferences db with !!, so
 * calling any of them before openEffectifs throws a NullPointerException.
 */
package fr.dorrabex.bdd

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

class BDD_effectifs_Manager(context: Context) {

	private val maBaseSQLite:BDD_mySQLite
	/**
	 * Null until openEffectifs runs, then the helper's writable database.
	 */
	private var db: SQLiteDatabase?=null

	init{
		maBaseSQLite = BDD_mySQLite(context)
	}

	fun openEffectifs(){
		db = maBaseSQLite.writableDatabase
	}

	fun closeEffectifs(){
		db!!.close()
	}

	/**
	 * Writes the id explicitly, so the row keeps the caller's key. Because id is the INTEGER
	 * PRIMARY KEY, inserting an id that already exists makes insert return -1 instead of the new
	 * row id.
	 */
	fun ajoutEffectifs(eff: BDD_effectifs):Long {
		val values = ContentValues()
		values.put(KEY_id, eff.id)
		values.put(KEY_grade, eff.grade)
		values.put(KEY_droitRepListe, eff.droitRepListe)
		values.put(KEY_droitRepTel, eff.droitRepTel)
		values.put(KEY_droitRepSms, eff.droitRepSms)
		values.put(KEY_droitRepMail, eff.droitRepMail)
		values.put(KEY_droitRepGps, eff.droitRepGps)

		values.put(KEY_droitDevisListe, eff.droitDevisListe)
		values.put(KEY_droitDevisDeb, eff.droitDevisDeb)
		values.put(KEY_droitDevisAch, eff.droitDevisAch)
		values.put(KEY_droitDevisPdf, eff.droitDevisPdf)

		values.put(KEY_droitFactListe, eff.droitFactListe)
		values.put(KEY_droitFactPdf, eff.droitFactPdf)

		values.put(KEY_droitFicInterv, eff.droitFicInterv)
		values.put(KEY_droitFicEntret, eff.droitFicEntret)
		values.put(KEY_droitFicVisit, eff.droitFicVisit)

		return db!!.insert(TABLE_NAME, null, values)
	}

	/**
	 * Starts from an all-zero record and overwrites grade and the droit fields only when a row
	 * with this id exists, so a missing id yields all zeros. The id field is never read from the
	 * cursor and stays 0 in both cases.
	 */
	fun lectureEffectifs(id: Int): BDD_effectifs{
		val bdd_effectifs = BDD_effectifs(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0)
		val cursor = db!!.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_id  + "=" + id , null)
		if (cursor.moveToFirst()) {
			bdd_effectifs.grade = cursor.getInt(cursor.getColumnIndex(KEY_grade))

			bdd_effectifs.droitRepListe = cursor.getInt(cursor.getColumnIndex(KEY_droitRepListe))
			bdd_effectifs.droitRepTel = cursor.getInt(cursor.getColumnIndex(KEY_droitRepTel))
			bdd_effectifs.droitRepSms = cursor.getInt(cursor.getColumnIndex(KEY_droitRepSms))
			bdd_effectifs.droitRepMail = cursor.getInt(cursor.getColumnIndex(KEY_droitRepMail))
			bdd_effectifs.droitRepGps = cursor.getInt(cursor.getColumnIndex(KEY_droitRepGps))

			bdd_effectifs.droitDevisListe = cursor.getInt(cursor.getColumnIndex(KEY_droitDevisListe))
			bdd_effectifs.droitDevisDeb = cursor.getInt(cursor.getColumnIndex(KEY_droitDevisDeb))
			bdd_effectifs.droitDevisAch = cursor.getInt(cursor.getColumnIndex(KEY_droitDevisAch))
			bdd_effectifs.droitDevisPdf = cursor.getInt(cursor.getColumnIndex(KEY_droitDevisPdf))

			bdd_effectifs.droitFactListe = cursor.getInt(cursor.getColumnIndex(KEY_droitFactListe))
			bdd_effectifs.droitFactPdf = cursor.getInt(cursor.getColumnIndex(KEY_droitFactPdf))

			bdd_effectifs.droitFicInterv = cursor.getInt(cursor.getColumnIndex(KEY_droitFicInterv))
			bdd_effectifs.droitFicEntret = cursor.getInt(cursor.getColumnIndex(KEY_droitFicEntret))
			bdd_effectifs.droitFicVisit = cursor.getInt(cursor.getColumnIndex(KEY_droitFicVisit))
		}
		cursor.close()
		return bdd_effectifs
	}

	/**
	 * A null where clause deletes every row, and the return value is the number of rows removed.
	 */
	fun videEffectifs(): Int{
		return db!!.delete(TABLE_NAME, null, null)
	}

	/**
	 * Returns an open cursor over all rows. The caller must read it before closeEffectifs and
	 * close it afterwards.
	 */
	fun lecture_toutEffectifs(): Cursor{
		return db!!.rawQuery("SELECT * FROM " + TABLE_NAME , null)
	}

	/**
	 * Counts rows with a COUNT query instead of loading them.
	 */
	fun nbRecord(): Long{
		return DatabaseUtils.queryNumEntries(db, TABLE_NAME)
	}

	companion object {
		private val KEY_id = "id"
		private val KEY_grade ="grade"
		private val KEY_droitRepListe ="droitRepListe"
		private val KEY_droitRepTel ="droitRepTel"
		private val KEY_droitRepSms ="droitRepSms"
		private val KEY_droitRepMail ="droitRepMail"
		private val KEY_droitRepGps ="droitRepGps"
		private val KEY_droitDevisListe ="droitDevisListe"
		private val KEY_droitDevisDeb ="droitDevisDeb"
		private val KEY_droitDevisAch ="droitDevisAch"
		private val KEY_droitDevisPdf ="droitDevisPdf"
		private val KEY_droitFactListe ="droitFactListe"
		private val KEY_droitFactPdf ="droitFactPdf"
		private val KEY_droitFicInterv ="droitFicInterv"
		private val KEY_droitFicEntret ="droitFicEntret"
		private val KEY_droitFicVisit ="droitFicVisit"

		private val TABLE_NAME = "effectifs"

		/**
		 * Column order and types match the fields of BDD_effectifs. Every column is INTEGER, and
		 * id is a plain primary key without AUTOINCREMENT, so callers must supply it.
		 */
		internal val CREATE_TABLE_EFFECTIFS: String = "CREATE TABLE " + TABLE_NAME +
				" ( "+ KEY_id +" INTEGER PRIMARY KEY, "+
				KEY_grade+" INTEGER, "+
				KEY_droitRepListe+" INTEGER, "+
				KEY_droitRepTel+" INTEGER, "+
				KEY_droitRepSms+" INTEGER, "+
				KEY_droitRepMail+" INTEGER, "+
				KEY_droitRepGps+" INTEGER, "+


				KEY_droitDevisListe+" INTEGER, "+
				KEY_droitDevisDeb+" INTEGER, "+
				KEY_droitDevisAch+" INTEGER, "+
				KEY_droitDevisPdf+" INTEGER, "+

				KEY_droitFactListe+" INTEGER, "+
				KEY_droitFactPdf+" INTEGER, "+

				KEY_droitFicInterv+" INTEGER, "+
				KEY_droitFicEntret+" INTEGER, "+
				KEY_droitFicVisit+" INTEGER);"

		/**
		 * IF EXISTS lets the drop run even when the table was never created.
		 */
		internal val DELETE_TABLE_EFFECTIFS:String = " DROP TABLE IF EXISTS " + TABLE_NAME + ";"
	}
}
