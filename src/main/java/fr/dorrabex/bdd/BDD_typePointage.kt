/*
 * Holds one typePointage table row, which the manager fills from a cursor.
 */
package fr.dorrabex.bdd

class BDD_typePointage (var id: Int, var type: String?, var cleSite:Int)
