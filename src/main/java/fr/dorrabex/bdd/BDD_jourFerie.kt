package fr.dorrabex.bdd

/**
 * Un jour férié, avec l'id donné par le site.
 */
class BDD_jourFerie(var id: Int,
                    var date: String?)
