package fr.dorrabex.bdd

/**
 * Une ligne de la table pointage. ajoutPointage n'écrit pas id : la base l'attribue.
 */
class BDD_pointage(var id: Int,
                   var ref_rep: Int,
                   var cleSite: Int)
