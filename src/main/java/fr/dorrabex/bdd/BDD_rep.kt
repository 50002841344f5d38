/*
 * Holds one contact row as mutable properties, with id and cleDuSite as Int and every text field
 * nullable, so rows with SQL NULL fit.
 */
package fr.dorrabex.bdd

class BDD_rep ( var id: Int,
                var titre : String?,
                var raiSoc : String?,
                var nom : String?,
                var prenom : String?,
                var tel : String?,
                var adr1 : String?,
                var adr2 : String?,
                var cp : String?,
                var vil : String?,
                var pays : String?,
                var mail : String?,
                var cleDuSite: Int)
