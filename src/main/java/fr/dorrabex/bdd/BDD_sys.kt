/*
 * Holds one row of settings as mutable properties, integer flags and counters alongside nullable
 * text fields, with no behaviour of its own.
 */
package fr.dorrabex.bdd

class BDD_sys ( var id: Int,
                var service: Int,
                var dtMaj: String?,
                var versAppli: Int,
                var versAppliSite: Int,
                var boot: Int,
                var test: Int,
                var choixGps: Int,
                var nomAppareil: String?,
                var memoCalendrier: Int,
                var utilisateur: String?,
                var dtEmbauche: String?)
