package fr.dorrabex.impaye

import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Filterable
import android.widget.ListView
import android.widget.SearchView
import android.widget.SimpleAdapter
import android.widget.TextView

import fr.dorrabex.R
import fr.dorrabex.bdd.BDD_impaye_Manager
import fr.dorrabex.systeme.Refus
import fr.dorrabex.systeme.Util

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.newTask
import org.jetbrains.anko.intentFor

class ListeImpaye : AppCompatActivity() {

    private lateinit var liste: ListView //définir les variables
    private lateinit var listeFinale: ArrayList<HashMap<String, String>>
    private lateinit var rech: SearchView
    private lateinit var v: View

    private var d1 = SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE) //définir les variables pour conversion date
    private var d2 = SimpleDateFormat("dd MMMM yyyy",Locale.FRANCE)

    private var cleDuSite: Int = 0 //définir les variables

    private var CAMERA_PIC_REQUEST:Int = 1 //code de requête de l'appareil photo

    private val tImpaye : BDD_impaye_Manager = BDD_impaye_Manager(this) //gestionnaire de la table impaye

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.liste_impaye) //utilisation de xml
        val toolbar = findViewById<Toolbar>(R.id.toolbar) //crée une toolbar à l'aide de la définition xml
        setSupportActionBar(toolbar) //utilise toolbar comme action bar

        //initialisations de la toolbar
        supportActionBar!!.setIcon(R.drawable.ic_egl) //charge image logo
        supportActionBar!!.setTitle("Paiement des factures") //défini nom de la toolbar

        listeFinale = ArrayList<HashMap<String, String>>()

        liste = findViewById<ListView>(R.id.liste) //récupère listview et rattache variable définie auparavant à l'aide de l'indentifiant
        rech = findViewById<SearchView>(R.id.rech)
        v     = findViewById(R.id.drawer_layout)

        ouvrTable() //ouvre la table impaye
        val cl: Cursor = tImpaye.lecture_toutImpaye() //lit tous les impayés de la table

        // On an empty table moveToFirst is false and the list stays empty.
        if (cl.moveToFirst()) {
            do {
                val list = HashMap<String, String>() //défini une liste

                //permet de transformer une chaine de caractères e  date
                val date = d1.parse(cl.getString(cl.getColumnIndex("date")))

                var s2 = d2.format(date) //s2 est la variable contenant la conversion en chaine de caractère de la date
                list.put("date",s2) //rempli la clé DATE avec s2
                val client = cl.getString(cl.getColumnIndex("client")) //rempli variable client avec le client
                list.put("client",client) //rempli la clé client

                val libel = cl.getString(cl.getColumnIndex("libel")) //rempli variable libel avec le libellé
                list.put("libel",libel) //rempli clé libelle

                val paiement = cl.getString(cl.getColumnIndex("paiement")) //rempli variable paiement avec le paiement
                // The euro sign is part of the stored text, so it is also what the search filter
                // sees.
                list.put("paiement",paiement + "\u20AC") //rempli clé paiement

                val cleSite = cl.getString(cl.getColumnIndex("cleSite")) //rempli variable cleSite
                list.put("cleSite",cleSite) //rempli clé cleSite

                listeFinale.add(list) //ajoute à la listFinale la list
            } while (cl.moveToNext()) //jusqu'a que curseur soit à la fin
        }
        cl.close() //fermeture du curseur

        //l'adapter recoit l'aspect de la liste, son contenu et la correspondance entre les éléments de la liste( et de la fenetre) et son contenu
        val adapter = SimpleAdapter(
                this, listeFinale, R.layout.liste_impaye_detail, arrayOf("date", "client", "libel", "paiement", "cleSite"),
                intArrayOf(R.id.date, R.id.client, R.id.libel,R.id.paiement,R.id.cleSite))

        liste.adapter = adapter //enclenche l'adapter que l'on vient de définir

        //au moment ou utilisateur ecrit la lise change en direct
        rech.setOnQueryTextListener(object: SearchView.OnQueryTextListener {

            override fun onQueryTextChange(s: String): Boolean {
                (liste.adapter as Filterable).filter.filter(s)
                return false
            }

            override fun onQueryTextSubmit(s: String): Boolean = false

        })

        //lors d'un click sur un item de la liste alor on ouvre l'appareil photo
        liste.setOnItemClickListener { parent, view, position, id ->

            // nom d'image selon la clé site
            val vueCleSite = view.findViewById<TextView>(R.id.cleSite)
            val s = vueCleSite.text.toString()
            // The cleSite text must be a plain integer; parseInt throws otherwise, outside any
            // try.
            cleDuSite = Integer.parseInt(s)
            // One file per site key, e.g. key 42 gives impay_42.jpg, so a new photo for the same
            // row replaces the earlier one.
            val nomPhoto = "impay_" + cleDuSite + ".jpg"
            val dirName: String = getString(R.string.rep_divers)
            val directory = File(Environment.getExternalStorageDirectory(), dirName) //chemin vers dossier destination
            val f = File(directory, nomPhoto)

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //créer une intention

            if (intent.resolveActivity(packageManager) != null) //vérifi disponibilité intent
            {
                try {
                    val photoURI: Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) //si on est sous android 7
                    {
                        //à l'aide de fileprovider crée l'uri avec un controle d'accès au domaine (autre applis) grace au manifest sur authorities
                        //recherche un URI pour le fichier spécifié

                        photoURI =
                                FileProvider.getUriForFile(
                                        applicationContext,
                                        "fr.dorrabex",
                                        f)
                    }
                    else
                    {
                        photoURI = Uri.fromFile(f)
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI) //enregistre cette image dans instent à partir de l'uri crée

                    startActivityForResult(intent, CAMERA_PIC_REQUEST) //lance l'appareil photo

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        //lors d'un click sur le bouton alor on envoi les photo
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                var dirName: String = getString(R.string.rep_divers)
                val myDir = File(Environment.getExternalStorageDirectory(), dirName)

                for (file in myDir.listFiles().orEmpty()) {
                    try
                    {
                        // decodeFile gives null for a file that is not an image; retouche takes a
                        // non-null Bitmap, so the call throws, the catch takes it and that file
                        // stays untouched.
                        var imgDecodable = BitmapFactory.decodeFile(file.absolutePath)
                        // The file is overwritten in place, so each tap on the button rescales and
                        // re-encodes every file in the folder again, including ones already
                        // reduced.
                        imgDecodable = retouche(imgDecodable,500) //réduction poid taille photo
                        // Opening the stream truncates the original, so decoding and scaling must
                        // finish before this line.
                        val out = FileOutputStream(file)
                        // Quality 100 keeps the re-encode at full quality; the size saving comes
                        // only from the pixel scaling.
                        imgDecodable!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.close()
                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                }
                if (Util.isOnline(applicationContext)) {
                    val EnvoiPhoto = ProgressDialog(this@ListeImpaye)

                    EnvoiPhoto.setMessage("Envoi des photos ...")
                    EnvoiPhoto.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    EnvoiPhoto.setCancelable(false)
                    EnvoiPhoto.setIndeterminate(true)
                    EnvoiPhoto.show()

                    //désactive le keep-alive HTTP
                    System.setProperty("http.keepAlive", "false")

                    Thread(Runnable {
                        val retourCtrl: String = Util.ctrlAcces(applicationContext)
                        // Only the reply "99" leads to the upload and the menu; any other reply
                        // goes to Refus.
                        if (retourCtrl == "99") {
                            Util.envoiPhotoVersSite(applicationContext)
                            EnvoiPhoto.cancel()
                            // The table is closed before leaving because the task is cleared and
                            // this activity is not returned to.
                            closTable()
                            finish()
                            startActivity(intentFor<fr.dorrabex.systeme.Menu>().clearTask().newTask()) //retour à l'accueil
                        } else {
                            EnvoiPhoto.cancel()
                            closTable()
                            finish()
                            startActivity(intentFor<Refus>().clearTask().newTask())
                        }
                    }).start()
                }
                else
                {
                    Util.dial(this@ListeImpaye, "Il n'y a pas de réseau !!")
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_droite_home, menu) //appel le menu
        return true
    }

    //vérifi quel item est appuyé
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.nav_accueil//appui sur l'icone home
            -> {
                //appelle une nouvelle intention qui est l'action du bouton
                closTable() // ferme les tables
                finish()
                startActivity(intentFor<fr.dorrabex.systeme.Menu>().clearTask().newTask())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    //fermeture de la table quand l'écran disparaît (retour arrière compris)
    override fun onDestroy() {
        closTable()
        super.onDestroy()
    }

    //ouverture table
    private fun ouvrTable() {
        tImpaye.openImpaye()
    }

    //fermeture table
    internal fun closTable() {
        tImpaye.closeImpaye()
    }

    //------------------------------------------------------------ réduction poid taille photo
    //affiche la taille
    //calcule ratio largeur/ hauteur
    //compare ratio à ratiomax= 1

    //si ratio>ratioMax applique calcul pour déterminer width et height

    internal fun retouche(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height
        println("---------------------------------------------------------------------  width       = " + width)
        println("---------------------------------------------------------------------  height      = " + height)
        // Scales so the longer side becomes maxSize and keeps the aspect ratio, e.g. 4000x3000
        // gives ratio 1.333 and 500x375, 3000x4000 gives 0.75 and 375x500. A square goes to the
        // else branch and becomes 500x500. Smaller images are enlarged to maxSize the same way.
        val ratio = width.toFloat()/height
        println("---------------------------------------------------------------------  ratio       = " + ratio)
        if (ratio > 1)
        {
            width = maxSize
            height = (width / ratio).toInt()
        }
        else
        {
            height = maxSize
            width = (height * ratio).toInt()
        }
        println("---------------------------------------------------------------------  width       = " + width)
        println("---------------------------------------------------------------------  height      = " + height)
        return Bitmap.createScaledBitmap(image, width, height, true)
    }
}
