package fr.dorrabex.bdd

/**
 * Un impayé, avec l'id donné par le site. Seuls les champs String peuvent être null.
 */
class BDD_impaye(var id: Int,
                 var date: String?,
                 var client: String?,
                 var libel: String?,
                 var paiement: String?,
                 var cleSite: Int)
