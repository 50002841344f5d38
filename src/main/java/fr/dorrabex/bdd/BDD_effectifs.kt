/*
 * Plain holder for one effectifs row: an id, a grade and fourteen integer droit fields, one per
 * column the manager writes and reads.
 */
package fr.dorrabex.bdd

class BDD_effectifs(var id: Int,
					var grade: Int,
					var droitRepListe: Int,
					var droitRepTel: Int,
					var droitRepSms: Int,
					var droitRepMail: Int,
					var droitRepGps: Int,
					var droitDevisListe: Int,
					var droitDevisDeb: Int,
					var droitDevisAch: Int,
					var droitDevisPdf: Int,
					var droitFactListe: Int,
					var droitFactPdf: Int,
					var droitFicInterv: Int,
					var droitFicEntret: Int,
					var droitFicVisit: Int){}
