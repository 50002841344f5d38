package fr.dorrabex.bdd

/**
 * Une ligne de l'historique des pointages ; les champs suivent les clés "1" à "11" du site.
 * ordre 1 est la ligne de l'employé pour une date, 2 à 4 celles de l'équipe.
 */
class BDD_histoPointage(var id: Int,
                        var date: String?,
                        var nom: String?,
                        var ordre: Int,
                        var hrDebMatin: String?,
                        var hrFinMatin: String?,
                        var cleTypeMatin: Int,
                        var hrDebSoir: String?,
                        var hrFinSoir: String?,
                        var cleTypeSoir: Int,
                        var selection: Int)
