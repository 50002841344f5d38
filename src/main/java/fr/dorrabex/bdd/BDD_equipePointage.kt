/*
 * Holds one equipePointage row: id, ref_rep, nullable nom, cleSite and selection.
 */
package fr.dorrabex.bdd

class BDD_equipePointage(var id : Int,
						 var ref_rep : Int,
						 var nom : String?,
						 var cleSite : Int,
						 var selection : Int) {
}
