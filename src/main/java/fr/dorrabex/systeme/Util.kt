package fr.dorrabex.systeme

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_equipePointage
import fr.dorrabex.bdd.BDD_equipePointage_Manager
import fr.dorrabex.bdd.BDD_impaye
import fr.dorrabex.bdd.BDD_impaye_Manager
import fr.dorrabex.bdd.BDD_pointage
import fr.dorrabex.bdd.BDD_pointage_Manager
import fr.dorrabex.bdd.BDD_sys_Manager
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 *
 * UTIL pour gestion login et divers transverse
 *
 **/

class Util : AppCompatActivity()   {


    companion object {

        // - DEFINIT L'URL D'UNE SOCIETE EN FONCTION DU N° SOCIETE
        // - type : 1 = interface mobile (comm) / 2 = interface site web
        // - "5555" si la société est inconnue
        fun urlSociete(codeSte: String, type: Int): String {
            var urlSte = "5555"
            // - Hôte du site : la propriété "dorrabex.site" le remplace (ex. un site local de test)
            val hote = System.getProperty("dorrabex.site", "https://www.demo-site.example")

            if (codeSte == "3" && type == 1) {
                urlSte = "$hote/public/"
            }
            if (codeSte == "3" && type == 2) {
                urlSte = "$hote/"
            }

            return urlSte
        }


        // -----------------------------------------------------------------------------------------
        // - Lecture d'un fichier interne binaire (login, code société et version appli)
        // - Retour : "888" si le fichier n'existe pas, "999" si erreur de lecture
        // -----------------------------------------------------------------------------------------
        fun lectureBin(context: Context, vFic: String): String {
            var ficNum = "0"

            try {
                // > Ouvre le fichier en lecture
                val fic = context.openFileInput(vFic)

                // > Initialisation des variables
                ficNum = ""
                var digit = 0

                // > Boucle de lecture du fichier
                while (digit != -1) {
                    digit = fic.read()

                    if (digit != -1){
                        ficNum = ficNum+digit.toChar()
                    }
                }

                // > Fermeture du fichier
                fic.close()
            } catch (e: FileNotFoundException) {
                // ANOMALIE : fichier n'existe pas
                ficNum = "888"
            } catch (e: Exception) {
                // ANOMALIE soft : fichier
                Log.e("4 - Util", "ANOMALIE : lecture du fichier " + vFic, e)
                ficNum = "999"
            }
            return ficNum
        }


        // -------------------------------------------------------------------------------
        // - Ecriture fichier interne binaire (login, code société et version)
        // -------------------------------------------------------------------------------
        fun ecritureBin(context: Context, vFic: String, vData: String) {
            try {

                // > Ouvre le fichier en écriture
                val appOut = context.openFileOutput(vFic, Context.MODE_PRIVATE)

                // - Ecriture dans le fichier d'un <data> en ISO-8859-1
                val cde = Charset.forName("ISO-8859-1")
                val b = vData.toByteArray(cde)
                appOut.write(b)

                // - Fermer le flux
                appOut.close()
            } catch (e: Exception) {
                // ANOMALIE soft : écriture fichier
                Log.e("4 - Util", "ANOMALIE : écriture fichier " + vFic, e)
            }
        }


        // ----------------------------------------------------------------------------
        // - CONTROLE DE L'EGALITE REPERTOIRE/SITE      ---> LOGIN ET CODE INSTI
        // ----------------------------------------------------------------------------
        fun login(context: Context, steSaisie: String, mailSaisie: String, mdpSaisie: String): String {
            var retFic = ""
            var retStatut = ""
            var retCode = ""

            // > Instanciation variables globales à la fonction
            var nom = ""
            var prenom = ""
            var cle = ""
            var androidCode = ""

            // ----------------------------------
            // > LECTURE CONTROLE DU CODE SOCIETE
            // ----------------------------------
            val urlSte = urlSociete(steSaisie, 1)

            if (urlSte == "5555") {
                // Code société inconnu
                retStatut = "450"
                ecritureBin(context, "statut", retStatut)
            } else {
                // > Ecriture du code société
                ecritureBin(context, "ste", steSaisie)

                // --------------------------------------------------------------------------------
                //                 *****  *****  CONTROLE DU COMPTE ET DES DONNEES ******* *****
                // --------------------------------------------------------------------------------
                // > Initialisation de l'objet (K)
                val daoSys = BDD_sys_Manager(context)

                // > Ouverture BDD
                daoSys.openSys()

                // > Ecriture puis lecture du code appli et du matricule
                ecritureBin(context, "appli", "4")

                val retAppli = lectureBin(context, "appli")
                retFic = lectureBin(context, "num")
                val retVers = daoSys.lectureSys().versAppli.toString()

                // > Récupération des données constructeurs du smartphone ou tablette
                var ficInfo = ""
                var brand = Build.MANUFACTURER
                val product = Build.PRODUCT
                val model = Build.MODEL
                val versions = Build.VERSION.RELEASE
                val api = Build.VERSION.SDK_INT

                // > Concaténation des données
                ficInfo += "$brand - $product - $model  (Android v$versions - API $api)"

                // --------------------------------------------------------------------------------
                // - CONTROLE LES DONNEES AVEC LE SITE     ---> "comm0"
                // --------------------------------------------------------------------------------
                try {
                    // > Conversion en UTF-8
                    ficInfo = URLEncoder.encode(ficInfo, "UTF-8")

                    // > Test si le matricule n'a jamais été initialisé
                    if (retFic == "") {
                        retFic = "888"
                    }

                    var nPage = "comm0?a="
                    nPage += retAppli+"&s="
                    nPage += steSaisie+"&m="
                    nPage += URLEncoder.encode(mailSaisie, "UTF-8")+"&p="
                    nPage += URLEncoder.encode(mdpSaisie, "UTF-8")+"&n="
                    nPage += retFic+"&c="
                    nPage += retVers+"&b="+ficInfo

                    var retRepSite = urlSociete(lectureBin(context, "ste"), 1)+nPage
                    val url = URL(retRepSite)
                    val conn = url.openConnection()
                    val monFlux = conn.getInputStream()

                    // --------------------------------------------------------------------------------
                    // - Appelle de la fonction de récupération du fichier           <login + clé>
                    // --------------------------------------------------------------------------------
                    var site = lectureTxtSite(monFlux)

                    // > Réponse en Base64 (NO_CLOSE | NO_WRAP)
                    var bytes: ByteArray = Base64.decode(site, Base64.NO_CLOSE or Base64.NO_WRAP)
                    site = String(bytes, Charsets.UTF_8)

                    val obj = JSONObject(site)
                    val pro = obj.getString("login")

                    var array = JSONArray(pro)
                    val len = array.length()

                    var i = 0
                    while (i < len) {
                        val jsonObjectPro = JSONObject(array.getString(i))
                        // ------------
                        // - RETOURS
                        // ------------
                        retCode = jsonObjectPro.getString("1")
                        retStatut = jsonObjectPro.getString("2")
                        cle = jsonObjectPro.getString("3")
                        androidCode = jsonObjectPro.getString("4")
                        nom = jsonObjectPro.getString("5")
                        prenom = jsonObjectPro.getString("6")
                        i++
                    }
                } catch (e: Exception) {
                    retStatut = "900"
                    ecritureBin(context, "statut", retStatut)

                    // > Fermeture et reset des enregistrements dans la BDD
                    daoSys.closeSys()

                    Log.e("4 - UTIL - login", ">>>>>>>>>>  ANOMALIE demande de login au site  <<<<<<<<<<", e)
                }

                // - ENREGISTREMENTS LES DONNEES DE LA BDD        (K)
                // -------------------------------------------------
                ecritureBin(context, "statut", retStatut)
                // - Sans réponse du site ("900"), le matricule mémorisé est gardé
                if (retStatut != "900") ecritureBin(context, "num", retCode)

                // > Modification table Sys + ecriture fichiers
                if (retStatut == "77") {
                    daoSys.majLogin(nom, prenom)

                    // - Ecriture dans les fichiers internes
                    ecritureBin(context, "cle", cle)
                    ecritureBin(context, "androidCode", androidCode)
                    ecritureBin(context, "login", "ok")
                } else {
                    ecritureBin(context, "login", "")
                }

                // > Fermeture et reset des enregistrements dans la BDD
                daoSys.closeSys()
            }
            return retStatut
        }


        // -----------------------------------------
        // - CONTROLE L'AUTORISATION AU SITE  (K)
        // -----------------------------------------
        fun ctrlAcces(context: Context): String {

            // > Instanciation variables globales à la fonction
            var statut = ""
            var delRep: Boolean? = null
            var nomRep = ""
            var ficNum0 = ""

            // > Répertoire divers
            nomRep = context.getString(R.string.rep_divers)
            val pathRep = Environment.getExternalStorageDirectory().absolutePath + nomRep
            val myDir = File(pathRep)

            // > Initialisation de l'objet DAO
            val daoSys = BDD_sys_Manager(context)

            // > Ouverture BDD
            daoSys.openSys()


            // --------------------------------------------------------------------------------
            // - CONTROLE  :  ****  SI version appli  ****     (K)
            // --------------------------------------------------------------------------------
            // > Récupération dans la table Sys de la version
            val retVers = daoSys.lectureSys().versAppli

            // > récupére le code appli (a)
            val retAppli = lectureBin(context, "appli")

            // > récupére le matricule
            ficNum0 = lectureBin(context, "num")

            // > récupération des clés (K)
            val cle = lectureBin(context, "cle")
            var code = lectureBin(context, "androidCode")

            // > Contrôle si la clé ou le matricule sont vides
            if (cle.isEmpty() || ficNum0.isEmpty()) {
                statut = "400"
                ecritureBin(context, "statut", statut)
            }

            // --------------------------------------------------------------------------------
            // > Récupération des données constructeurs du smartphone ou tablette
            var ficInfo = ""
            var brand = Build.MANUFACTURER
            val product = Build.PRODUCT
            val model = Build.MODEL
            val versions = Build.VERSION.RELEASE
            val api = Build.VERSION.SDK_INT

            // > Concaténation des données
            ficInfo += "$brand - $product - $model  (Android v$versions - API $api)"

            // > Récupère l'adresse de l'URL du site en ligne suivant le site choisi
            val urlSte = urlSociete(lectureBin(context, "ste"), 1)

            try {
                // > Conversion des accents en UTF-8
                ficInfo = URLEncoder.encode(ficInfo, "UTF-8")

                var nPage = "comm1?a="+retAppli+"&n="
                nPage += ficNum0+"&v="
                nPage += retVers.toString()+"&c="
                nPage += cle+"&s="
                nPage += code+"&b="
                nPage += ficInfo

                val monFlux = URL(urlSte+nPage).openConnection().getInputStream()

                // --------------------------------------------------------------------------------
                // - Appelle de la fonction de récupération du fichier           <contrôle>
                // --------------------------------------------------------------------------------
                var site = lectureTxtSite(monFlux)

                var bytes: ByteArray = Base64.decode(site, Base64.NO_CLOSE or Base64.NO_WRAP)
                site = String(bytes, Charsets.UTF_8)

                val obj = JSONObject(site)
                val pro = obj.getString("ctrl")

                var array = JSONArray(pro)
                val len = array.length()

                var i = 0
                while (i < len) {
                    val jsonObjectPro = JSONObject(array.getString(i))
                    // ------------
                    // - RETOURS
                    // ------------
                    statut = jsonObjectPro.getString("1")
                    val nouvVers = jsonObjectPro.getString("2")
                    code = jsonObjectPro.getString("3")

                    ecritureBin(context, "statut", statut)
                    ecritureBin(context, "androidCode", code)

                    // > Mise à jour de la version dans la table Sys
                    daoSys.majVersAppliSite(nouvVers.toInt())
                    i++

                }
            } catch (e: Exception) {
                statut = "600"
                ecritureBin(context, "statut", statut)

                Log.e("4 - UTIL - ctrlAcces", ">>>>>>>>>>  ANOMALIE - Accès au site refusé  <<<<<<<<<<", e)
            }
            // --------------------------------------------------------------------------------


            // --------------------------------------------------------------------------------
            // - Si DROIT UTILISATION COUPES
            // --------------------------------------------------------------------------------
            if (statut == "7" || statut == "9" || statut == "10" || statut == "14") {

                // > Suppression des éventuels images et backups
                videEtDelRep(myDir)

                // > Raz de l'appli et sortie
                raz(context, statut)
            }

            // ********************************************************************************
            // - CONTROLE BLOCAGE : ANOMALIE ...  REPERTOIRE    ==> *** CREATION RACINE ***
            // ********************************************************************************
            if (statut == "99") {
                // -----------------------
                // ANOMALIE : REPERTOIRE
                // -----------------------
                if (isExternalStorageWritable()) {
                    try {
                        // > Création répertoires inexistants
                        if (!myDir.exists()) {
                            delRep = myDir.mkdirs()    // > mkdir = créé le dernier / mkdirs = créé tous les répertoires

                            if (!delRep!!) {
                                Log.e("DEMO-SITE - MOBILE", "ANOMALIE : dans la création du répertoire" + myDir)
                            }
                        }

                    } catch (e: Exception) {
                        Log.e("DEMO-SITE - MOBILE", "CONTROLE BLOCAGE : ANOMALIE ... dans la création d'un répertoire", e)
                    }
                }
            }

            // > Fermeture et reset des enregistrements dans la BDD
            daoSys.closeSys()

            // - retour dans la classe maitre
            return statut
        }

        // ********************************************************************************
        // :::::::::::: ZONE TELECHARGEMENT DES DONNEES DU SITE ::::::::::::::::::::::::::::::
        // ********************************************************************************
        // ----------------------------------------------------------------------------
        // - Permet le controle des équipes du jour ou d'un autre "date_envoi"
        // ----------------------------------------------------------------------------
        fun chargeDataPourPointer(context: Context, date_envoi: String)  {
            // Variables globales à la fonction
            val daoSys = BDD_sys_Manager(context)
            val daoEqpt = BDD_equipePointage_Manager(context)
            val daoPoint = BDD_pointage_Manager(context)
            var cle = ""
            var site = ""
            var ficNum0 = ""
            var androidCode0 = ""

            var id = ""
            var eqpt_id = ""
            var x_id_empl = ""
            var libelle = ""
            var statut = ""
            var erreur = ""
            var id_pointage_equipe = ""

            // ********************************************************************************
            // - DEBUT : CONTROLE DES EQUIPES INSCRITES A L'"EMPLOYE" DU JOUR
            // ********************************************************************************
            cle = lectureBin(context, "cle")
            ficNum0 = lectureBin(context, "num")
            androidCode0 = lectureBin(context, "androidCode")

            // > Ouvre la base de données
            daoSys.openSys()
            daoEqpt.openEquipePointage()
            daoPoint.openPointage()

            // > Récupère l'adresse de l'URL du site en ligne suivant le site choisi
            var urlSte = urlSociete(lectureBin(context, "ste"), 1)

            // > Lecture des équipes selon matricule         --> ANDROID
            site = "empl_env_3"                     // > Envoi matricule en paramètre GET du site

            // > Initialisation de la BDD
            daoEqpt.videEquipePointage()

            try {
                val monFlux = URL(urlSte + site + "?s=" + androidCode0 + "&c=" + cle + "&n=" + ficNum0 + "&d=" + date_envoi).openConnection().getInputStream()
                // --------------------------------------------------------------------------------
                // - Appelle de la fonction de récupération du fichier           <EQUIPES>
                var site = lectureTxtSite(monFlux)

                // --------------------------------------------------------------------------------
                var bytes: ByteArray = Base64.decode(site, Base64.NO_CLOSE or Base64.NO_WRAP)
                site = String(bytes, Charset.forName("UTF-8"))

                val obj = JSONObject(site)
                val pro = obj.getString("equipe")

                var array = JSONArray(pro)
                val len = array.length()

                var i = 0
                while (i < len) {
                    val jsonObjectPro = JSONObject(array.getString(i))
                    // -----------------------------------
                    // - RETOURS
                    // -----------------------------------
                    id = jsonObjectPro.getString("1")
                    eqpt_id = jsonObjectPro.getString("2")
                    libelle = jsonObjectPro.getString("3")
                    statut = jsonObjectPro.getString("4")

                    // > Converti les chaines en integer
                    val id_int = id.toInt()
                    val eqpt_id_int = eqpt_id.toInt()
                    val statut_int = statut.toInt()

                    // > Statut 0 : le libellé est un message à afficher
                    if (statut_int == 0)  {
                        // > Ecriture du message dans le fichier statutDial
                        ecritureBin(context, "statutDial", libelle)
                    } else {
                        // > Incrémentation de la ligne d'enregistrement
                        daoEqpt.ajoutEquipePointage(BDD_equipePointage(id_int, eqpt_id_int, libelle, statut_int, 0))
                    }
                    i++
                }
            } catch (e: Exception) {
                // --------------
                // > ANOMALIE --------------------------------
                // --------------
                Log.e("4 - CHOIXDATE", "ANOMALIE : fichier équipe véhicule", e)
            }

            // ********************************************************************************
            // - DEBUT : LECTURE DES POINTAGES ENREGISTRES POUR LES EQUIPES DU JOUR
            // ********************************************************************************
            site = "empl_env_4"                     // > Envoi matricule en paramètre GET du site

            // > Initialisation de la BDD
            daoPoint.videPointage()

            try {
                val monFlux = URL(urlSte + site + "?s=" + androidCode0 + "&c=" + cle + "&n=" + ficNum0 + "&d=" + date_envoi).openConnection().getInputStream()
                // --------------------------------------------------------------------------------
                // - Appelle de la fonction de récupération du fichier           <POINTAGES>
                var site = lectureTxtSite(monFlux)

                // --------------------------------------------------------------------------------
                var bytes: ByteArray = Base64.decode(site, Base64.NO_CLOSE or Base64.NO_WRAP)
                site = String(bytes, Charset.forName("UTF-8"))

                val obj = JSONObject(site)
                val pro = obj.getString("point_equipe")

                var array = JSONArray(pro)
                val len = array.length()

                var i = 0
                while (i < len) {
                    val jsonObjectPro = JSONObject(array.getString(i))
                    // -----------------------------------
                    // - RETOURS
                    // -----------------------------------
                    id_pointage_equipe = jsonObjectPro.getString("1")
                    statut = jsonObjectPro.getString("2")
                    x_id_empl = jsonObjectPro.getString("3")
                    erreur = jsonObjectPro.getString("4")

                    // > Converti les chaines en integer
                    val id_pointage_equipe_int = id_pointage_equipe.toInt()
                    val x_id_empl_int = x_id_empl.toInt()
                    val statut_int = statut.toInt()

                    // > Statut 0 : message d'erreur à afficher
                    if (statut_int == 0)  {
                        // > Ecriture du message dans le fichier statutDial
                        ecritureBin(context, "statutDial", erreur)
                    } else {
                        // > Incrémentation de la ligne d'enregistrement
                        daoPoint.ajoutPointage(BDD_pointage(id_pointage_equipe_int, x_id_empl_int, statut_int))
                    }
                    i++
                }
            } catch (e: Exception) {
                // --------------
                // > ANOMALIE --------------------------------
                Log.e("4 - CHOIXDATE", "ANOMALIE : fichier des pointages de l'équipe", e)
                // --------------
            }


            // > fermeture des bases
            daoSys.closeSys()
            daoEqpt.closeEquipePointage()
            daoPoint.closePointage()
        }


        // ------------------------------------------------------------------------------------
        // - Permet le controle des autorisations en cours
        // ------------------------------------------------------------------------------------
        fun regardeSiDemandeEnCours(context: Context): String {
            // Variables globales à la fonction
            var cle = ""
            var site = ""
            var ficNum0 = ""
            var androidCode0 = ""

            var id_autoris = ""

            // - Récupère les enregistrements des fichiers internes
            ficNum0 = lectureBin(context, "num")
            cle = lectureBin(context, "cle")
            androidCode0 = lectureBin(context, "androidCode")

            // > Récupère l'adresse de l'URL du site en ligne suivant le site choisi
            var urlSte = urlSociete(lectureBin(context, "ste"), 1)

            site = "empl_env_6"                     // > Envoi matricule en paramètre GET du site

            try {
                // --------------------------------------------------------------------------------
                // - Appelle de la fonction de récupération du fichier           <AUTORISATIONS>
                val monFlux = URL(urlSte + site + "?s=" + androidCode0 + "&c=" + cle + "&n=" + ficNum0).openConnection().getInputStream()
                var site = lectureTxtSite(monFlux)

                // --------------------------------------------------------------------------------
                var bytes: ByteArray = Base64.decode(site, Base64.NO_CLOSE or Base64.NO_WRAP)
                site = String(bytes, Charset.forName("UTF-8"))

                val obj = JSONObject(site)
                val pro = obj.getString("autorCnx")

                var array = JSONArray(pro)
                val len = array.length()

                var i = 0
                while (i < len) {
                    val jsonObjectPro = JSONObject(array.getString(i))
                    // -----------------------------------
                    // - RETOURS
                    // -----------------------------------
                    id_autoris = jsonObjectPro.getString("1")
                    i++
                }
            } catch (e: Exception) {
                // --------------
                // > ANOMALIE --------------------------------
                Log.e("4 - MAJ", "ANOMALIE : lecture réponse présence demande autorisation du site", e)
                // --------------
            }

            return id_autoris
        }


        // ------------------------------------------------------------------------------------
        // - Chargement des impayés depuis le site
        // ------------------------------------------------------------------------------------
        fun chargeImpaye(context: Context) {
            val cle = lectureBin(context, "cle")
            val ficNum0 = lectureBin(context, "num")
            val androidCode0 = lectureBin(context, "androidCode")

            // > Récupère l'adresse de l'URL du site en ligne suivant le site choisi
            val urlSte = urlSociete(lectureBin(context, "ste"), 1)

            // > Initialisation de la BDD
            val daoImpaye = BDD_impaye_Manager(context)
            daoImpaye.openImpaye()
            daoImpaye.videImpaye()

            try {
                val url = URL(urlSte + "empl_env_7?s=" + androidCode0 + "&c=" + cle + "&n=" + ficNum0)
                val monFlux = url.openConnection().getInputStream()
                var site = lectureTxtSite(monFlux)

                var bytes: ByteArray = Base64.decode(site, Base64.NO_CLOSE or Base64.NO_WRAP)
                site = String(bytes, Charsets.UTF_8)

                val obj = JSONObject(site)
                val pro = obj.getString("impaye")

                var array = JSONArray(pro)
                val len = array.length()

                var i = 0
                while (i < len) {
                    val jsonObjectPro = JSONObject(array.getString(i))
                    val id = jsonObjectPro.getString("1")
                    val champ2 = jsonObjectPro.getString("2")
                    val champ3 = jsonObjectPro.getString("3")
                    val champ4 = jsonObjectPro.getString("4")
                    val champ5 = jsonObjectPro.getString("5")
                    val champ6 = jsonObjectPro.getString("6")

                    daoImpaye.ajoutImpaye(BDD_impaye(id.toInt(), champ2, champ3, champ4, champ5, champ6.toInt()))
                    i++
                }
            } catch (e: Exception) {
                Log.e("3 - MAJ", "ANOMALIE : écriture fichier IMPAYES", e)
            }

            daoImpaye.closeImpaye()
        }


        private fun lectureTxtSite(stream: InputStream, charset: Charset = Charsets.UTF_8): String =
                BufferedReader(InputStreamReader(stream, charset), DEFAULT_BUFFER_SIZE).use { it.readText() }


        // -----------------------------------------------------------------------------------------
        // - Fonction de dialogue popUp
        // -----------------------------------------------------------------------------------------
        fun dial(ctx: Context, message: String) {
            val alertBoite = AlertDialog.Builder(ctx)

            alertBoite.setMessage(message)

            // --------------------------- Bouton Ok et ferme le dialogue --------------------------
            alertBoite.setPositiveButton("Ok") { dialog, _ -> dialog.cancel() }

            alertBoite.create().show()

        }


        // ========= UTILITAIRE POUR ENVOI DE FICHER IMAGE VERS LE SITE ==================
        // - ENVOI PHOTO VERS LE SITE
        // - DOSSIER REP_DIVERS
        // -----------------------------------------
        fun envoiPhotoVersSite(context: Context) {
            // > initialisation des variables globales à la fonction
            val ficNum0 = lectureBin(context, "num")
            val cle = lectureBin(context, "cle")
            val androidCode0 = lectureBin(context, "androidCode")

            var urlSte = ""
            var nomRep = ""

            nomRep = context.getString(R.string.rep_divers)

            // > Récupère l'adresse de l'URL du site en ligne suivant le site choisi
            urlSte = urlSociete(lectureBin(context, "ste"), 1)

            val pathFileRep = File(Environment.getExternalStorageDirectory(), nomRep)
            val afile = pathFileRep.listFiles().orEmpty()

            // > Boucle les images à envoyer vers le site et les supprimes
            var nomPhoto = ""
            var pathComplet = ""

            for (fichierRep in afile) {
                try {
                    // - ENVOI PHOTOS VERS LE SITE
                    var upLoadServerUri = urlSte+"empl_rec_2?s="+androidCode0+"&c="+cle+"&n="+ficNum0
                    nomPhoto = fichierRep.name
                    pathComplet = fichierRep.toString()

                    // > Si envoi Ok ---> Suppression photo dans le répertoire
                    if (envoiPhoto(nomPhoto, pathComplet, upLoadServerUri) == "ok") {
                        // ---> DELETE dans le répertoire
                        var delRep = fichierRep.delete()
                        System.out.println(delRep)
                    }
                } catch (e: Exception) {
                    // ANOMALIE
                    Log.e("3 - UTIL", "ANOMALIE : envoi vers le site PHOTOS impayés", e)
                }
            }
        }


        private fun envoiPhoto(fichier: String, pathComplet: String, serveurUri: String): String {
            var retour = ""
            val fic0 = File(pathComplet)

            // >  Taille maximale du tampon de lecture
            val maxBufferSize = 1 * 1024 * 1024
            val boundary = "*****"
            val CrLf = "\r\n"
            val TwoHyphens = "--"

            if (fic0.exists()) {
                try {
                    // > Récupère le fichier de la photo     -----------------------------------------------
                    val fileInputStream = FileInputStream(fic0)
                    val url0 = URL(serveurUri)

                    // > instancie http
                    val conn: HttpURLConnection = url0.openConnection() as HttpURLConnection

                    conn.setDoInput(true)
                    conn.setDoOutput(true)
                    conn.setUseCaches(false)
                    conn.setRequestMethod("POST")

                    conn.setRequestProperty("Connection", "Keep-Alive")
                    conn.setRequestProperty("ENCTYPE", "multipart/form-data")
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary)
                    conn.setRequestProperty("envoi_fic", fichier)

                    // > écriture dans DataOutputStream       ---------------------------------
                    val dos = DataOutputStream(conn.getOutputStream())
                    dos.writeBytes(TwoHyphens + boundary + CrLf)
                    dos.writeBytes("Content-Disposition: form-data; name='envoi_fic';filename='$fichier' $CrLf")
                    dos.writeBytes(CrLf)

                    // > Maximum buffer size autorisé
                    var bufferSize = Math.min(fileInputStream.available(), maxBufferSize)
                    val buffer = ByteArray(bufferSize)

                    // > Lecture de fichier
                    var bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bufferSize)
                        bufferSize = Math.min(fileInputStream.available(), maxBufferSize)
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                    }

                    // > Finition de la requète d'écriture dans data output stream
                    dos.writeBytes(CrLf)
                    dos.writeBytes(TwoHyphens + boundary + TwoHyphens + CrLf)

                    // > Réponse du serveur
                    val serverResponseCode = conn.getResponseCode()

                    retour = if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                        // Success
                        "ok"
                    } else {
                        "ANOMALIE ... envoi photo : $fichier  --> code réponse du serveur = $serverResponseCode"
                    }

                    // > Ferme les ressources
                    fileInputStream.close()
                    dos.flush()
                    dos.close()

                } catch (e: IOException) {
                    // ANOMALIE
                    Log.e("DEMO - CHANTIER", "UTIL : ANOMALIE ... envoi PHOTO vers le site", e)
                }
            }
            return retour
        }


        private fun isExternalStorageWritable(): Boolean {
            return when (Environment.getExternalStorageState()) {
                Environment.MEDIA_MOUNTED -> true
                else -> false
            }
        }


        // > FONCTION  RAZ -----------------------------------------------------------------------------
        fun raz(ctx: Context, statut: String) {
            var delRep: Boolean
            val nomRep = ctx.getString(R.string.rep_divers)
            val nomRep2 = ctx.getString(R.string.rep_employe)

            // ---------------------------------------------------
            // - RAZ - ANNULE les répertoires divers et employé
            // ---------------------------------------------------
            val pathRep = Environment.getExternalStorageDirectory().absolutePath + nomRep
            val myDir = File(pathRep)

            val pathRep2 = Environment.getExternalStorageDirectory().absolutePath + nomRep2
            val myDir2 = File(pathRep2)

            videEtDelRep(myDir)
            videEtDelRep(myDir2)

            // ---------------------------------------------------
            // - RAZ - ANNULE FIC BINAIRE
            // ---------------------------------------------------
            // > NUMERO D'IMMATRICULATION
            val num = ctx.getFileStreamPath("num")

            if (num.exists()) {
                delRep = num.delete()
                if (!delRep) {
                    Log.e("raz fic. bin", "ANOMALIE ..." + num)
                }
            }

            // > ANDROID CODE du site
            val androidCode = ctx.getFileStreamPath("androidCode")

            if (androidCode.exists()) {
                delRep = androidCode.delete()
                if (!delRep) {
                    Log.e("raz fic. bin", "ANOMALIE ..." + androidCode)
                }
            }

            // > LOGIN
            val login = ctx.getFileStreamPath("login")

            if (login.exists()) {
                delRep = login.delete()
                if (!delRep) {
                    Log.e("raz fic. bin", "ANOMALIE ..." + login)
                }
            }

            // ---------------------------------------------------
            // - AUTORISATION CONCEDE
            // ---------------------------------------------------
            // > CODE D'ACCES DE L'APPLI
            val cle = ctx.getFileStreamPath("cle")

            if (cle.exists()) {
                delRep = cle.delete()
                if (!delRep) {
                    Log.e("raz fic. bin", "ANOMALIE ..." + cle)
                }
            }

            // > CODE DE L'APPLI ANDROID
            val appli = ctx.getFileStreamPath("appli")

            if (appli.exists()) {
                delRep = appli.delete()
                if (!delRep) {
                    Log.e("raz fic. bin", "ANOMALIE ..." + appli)
                }
            }

            // > CODE SOCIETE INSTI
            val ste = ctx.getFileStreamPath("ste")

            if (ste.exists()) {
                delRep = ste.delete()
                if (!delRep) {
                    Log.e("raz fic. bin", "ANOMALIE ..." + ste)
                }
            }

            ecritureBin(ctx, "statut", statut)

            // Reset BDD()
            ctx.deleteDatabase("EGL.db")
        }


        private fun videEtDelRep(path: File) {
            if (path.exists()) {
                for (child in path.listFiles()) {
                    var delRep = child!!.delete()
                    System.out.println(delRep)
                }
            }
            var delRep = path.delete()
            System.out.println(delRep)
        }


        // > Fonction de contrôle si ligne internet
        // -----------------------------------------------------------------------
        fun isOnline(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        }


    }
}
