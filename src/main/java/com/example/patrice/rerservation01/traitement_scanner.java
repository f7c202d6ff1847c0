package com.example.patrice.rerservation01;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where games are scanned into a selection list and then recorded as a loan. The list lives
 * in listItems, is shown by SelectionAdapter and survives recreation through onSaveInstanceState.
 */
public class traitement_scanner extends Activity {

    public static final String GAME_NAME = "game_name";

    public static final String MyPREFERENCES = "MyPrefs" ;

    OrientationEventListener myOrientationEventListener;
    SharedPreferences sharedpreferences;

    //------- création des items pour la ListView----------//
    private ListView listviewitems;
    private SelectionAdapter adapteritem;  // DataAdapter
    ArrayList<String> listItems;


    //-------- Création de l'item scanner de code barre- -------------//
    private Button btn_scanner;

    private Button btn_retour;
    private Button btn_delete_all;
    private Button btn_emprunter;

    // Création de la variable pour l'enregistrement en mémoire
    private static final String STATE_LIST = "State Adapter Data";

    //Creation de la Variable de retour
    private String retour = null;

    int cpt = 0 ;

    //Code du demandeur
    public static final int MY_REQUEST_CODE = 123;

    // Création de la variable de retour du scan de code barre
    private String barcode;

    // Progress Dialog
    private ProgressDialog pDialog;

    // JSON parser class
    JSONParser jsonParser = new JSONParser();


    //URL check exist table
    private static String url_check_db = "http://server.example/WORKAREA/WEBSITE/reservation/barcode_request.php";
    //URL insérer enregistrement des emprunts de jeu
    private static String url_inserer_emprunt_jeu = "http://server.example/WORKAREA/WEBSITE/Mysql/inserer_retrait_jeu.php";
    //URL interroger BDD jeu
    private static String url_interroge_DB_jeu = "http://server.example/WORKAREA/WEBSITE/reservation/interroge_jeu_DB_mysql.php";
    //URL request nom de jeu à partir du code barre
    private static String url_request_nom_game_name = "http://server.example/WORKAREA/WEBSITE/reservation/request_jeu.php";



    // JSON Node names
    private static final String TAG_SUCCESS = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug06);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Get ListView object from xml

        listviewitems = findViewById(R.id.lv_jeu);
        //--------- initialisation Bouton scanner de code barre --------//

        btn_scanner = findViewById(R.id.btn_scanner);


        btn_retour = findViewById(R.id.btn_retour);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);

        //executé à chaque changement d'orientation : active ou désactive les boutons selon la liste
        myOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int v) {

                // Runs on every orientation sensor event and re-syncs both buttons with the list
                // size, so that they are enabled exactly when the selection holds at least one
                // game.
                if(listItems.size()!=0)
                    {
                        btn_delete_all.setEnabled(true);
                        btn_emprunter.setEnabled(true);
                    }
                else    {
                            btn_delete_all.setEnabled(false);
                            btn_emprunter.setEnabled(false);

                        }

            }
        };

        myOrientationEventListener.enable();


        //----- Gestion de la récupération des paramètres ---------//


        if(savedInstanceState != null){

			// Restores the list stored under STATE_LIST by onSaveInstanceState, so a rotation
			// keeps the scanned games.
			listItems = (ArrayList<String>)savedInstanceState.getSerializable(STATE_LIST);
		}else{
			String[] items = new String[]{};

			// Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList to allow the
			// add, remove and clear calls made later.
			listItems = new ArrayList<String>(Arrays.asList(items));
		}


        //----- Listener click ---------
        // clic sur le bouton scanner
        btn_scanner.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                IntentIntegrator integrator = new IntentIntegrator(traitement_scanner.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                // Keeps the scanner screen from rotating while scanning, with camera 0 and no
                // beep.
                integrator.setOrientationLocked(true);
                integrator.setPrompt("Scan le code bar de la boîte de jeu");
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.setBeepEnabled(false);
                integrator.initiateScan();

            }
        });
        btn_retour.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();

            }
        });

        btn_delete_all.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                removeAllItemFromList();

            }
        });

        btn_emprunter.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                confirm_emprunter_dialog();

            }
        });

        // Both buttons start disabled and are enabled once a game is added. The orientation
        // listener also re-syncs them with the list size.
        btn_delete_all.setEnabled(false);
        btn_emprunter.setEnabled(false);



        //------ initialisation de la ListView-------------------//
        adapteritem = new SelectionAdapter(this,listItems);

        // The adapter holds this same listItems instance, so every change to listItems must be
        // followed by notifyDataSetChanged to reach the screen.
        listviewitems.setAdapter(adapteritem);



    }   // fin du oncreate

    /**
     * Only results produced by the scanner give a non-null IntentResult. Anything else goes to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //retrieve result of scanning - instantiate ZXing object
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        //check we have a valid result
        if (scanningResult != null) {
            //get content from Intent Result

            if( scanningResult.getContents() == null) {
                // Null contents means the user left the scanner without reading a code.
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this,"Pas de scan !.",Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");
                Toast.makeText(this, "Scanned: " + scanningResult.getContents(), Toast.LENGTH_LONG).show();

                // retour du code barre dans la variable "barcode"
                barcode = scanningResult.getContents() ;

                // On check dans la base de donnée si le code barre existe ou pas
                check_database(barcode);

                // on récupère dans la variable retour le nom du jeu correspondant au code barre
                // si le message retour est "vide" le code barre est inconnu de la BDD
                try {
                    // get() blocks this thread until the task ends. The result is the game name,
                    // "vide" for an unknown code, or null if the JSON could not be read.
                    retour = new request_game_name().execute(barcode).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // Without an answer (null) nothing is added.
                if (retour == null) {
                    Toast.makeText(this, "Probléme réseau !.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The row text is name, space, barcode, for example "Uno 3760052": "vide 3760052"
                // for an unknown code.
                String infos = retour + " " + barcode;

                // On vérifie que le nom du jeu n'est pas déjà dans la liste
                if(listItems.contains(infos))
                    Toast.makeText(getApplicationContext(), "Existe dans la selection !.", Toast.LENGTH_SHORT).show();
                else {
                    // On ajoute l'item dans la listView
                    listItems.add(infos);
                    // The duplicate test above compares this whole text, so the same code scanned
                    // twice is refused. This keeps each entry unique, which removeItemFromList
                    // relies on.
                    adapteritem.notifyDataSetChanged();
                    // cpt counts additions. Only removeAllItemFromList resets it, and single
                    // removals never lower it.
                    cpt++;
                    btn_delete_all.setEnabled(true);
                    btn_emprunter.setEnabled(true);

                }
            }
        }else{
            // Results that are not scanner results are left to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Enlève de la liste de selection un jeu quand on clique
    protected void removeItemFromList(final int position_item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Alert!");
        // position_item is the row index captured when the row view was built.
        String jeu_selection = listItems.get(position_item);
        String msg = "Voulez-vous supprimer " + jeu_selection +" de la selection ?";
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Removes by value, the string shown at that row. Entries are
                                // unique, so exactly that entry goes.
                                listItems.remove(listviewitems.getItemAtPosition(position_item));
                                adapteritem.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(),
                                        "Poubelle",
                                        Toast.LENGTH_SHORT).show();

                                int size = listItems.size();
                                // The last game was removed, so deleting all and borrowing are
                                // disabled again.
                                if(size==0)
                                {
                                    btn_delete_all.setEnabled(false);
                                    btn_emprunter.setEnabled(false);
                                }

                            }
                        })
                .setNegativeButton("Non",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();

                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    protected void removeAllItemFromList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        String msg = "Voulez-vous supprimer toute la selection ?";
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Clears the shared list in place, so the adapter still holds the
                                // same instance.
                                listItems.clear();
                                adapteritem.notifyDataSetChanged();
                                cpt = 0 ;
                                Toast.makeText(getApplicationContext(),
                                        "Poubelle",
                                        Toast.LENGTH_SHORT).show();
                                btn_delete_all.setEnabled(false);
                                btn_emprunter.setEnabled(false);

                            }
                        })
                .setNegativeButton("Non",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void confirm_emprunter_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation de l'emprunt !");

        // On concatène les items de la liste dans un string affichable
        String concate = "";
        // Builds the confirmation text with one selected game per line.
        for(int i = 0; i < listItems.size(); i++)
        {
            concate += listItems.get(i) + "\n";
        }
        builder.setMessage(concate);
        builder.setCancelable(false);





        builder.setPositiveButton("Oui",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {


                        // The task reads listItems itself in the background and sends the whole
                        // selection.
                        new insert_emprunt_db().execute();


                    }
                });

        builder.setNegativeButton("Non",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Toast.makeText(getApplicationContext(),
                                "Abandon",
                                Toast.LENGTH_SHORT).show();
                    }
                });

        builder.show();


    }


    // On sauvegarde la liste des jeux emprunté
    @Override

    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);

        // listItems is declared as an ArrayList, which is Serializable, so it can be put in the
        // bundle as is.
        outState.putSerializable(STATE_LIST,listItems);

    }

    // le capteur d'orientation et le dialogue encore affiche s'arretent avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myOrientationEventListener.disable();
        if (pDialog != null) pDialog.dismiss();
    }

    // On vérifie si le jeu est dans la Base de donnée
    public void check_database(String barcode)
    {
        // on demande à la base si le jeu existe
        try {
            // Blocks until check_db answers. retour is set to "existe", "vide", or null when the
            // JSON could not be read.
            retour = new check_db().execute(barcode).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // No answer (null) or "existe" returns early. "vide" opens traitement_03 with the barcode.
        // startActivity does not wait, so onActivityResult still goes on to add the row.
        if(retour == null || retour.equals("existe"))
            return;
        else {
            Intent i = new Intent(getApplicationContext(), traitement_03.class);
            i.putExtra("barcode",barcode);
            startActivity(i);
        }
    }

    //le message envoyé est le code barre(cb)
    //le message reçu est le nom du jeu ou "vide"

    class request_game_name extends AsyncTask<String, String, String> {

        /**
         * Avant de démarrer le traitement en background
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override

        protected String doInBackground(String... args) {
            // args[0] is the scanned barcode, posted as the "barcode" field.
            String barcode = args[0];
            String reponse = null ;
            // Parametre postés

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("barcode", barcode));

            // getting JSON Object
            // Envoi de la commande HTTP
            JSONObject json = jsonParser.makeHttpRequest(url_request_nom_game_name,
                    "POST", params);
            // Réception du message de retour dnas le format JSON
            try {
                int success = json.getInt(TAG_SUCCESS);
                // "nom" is read before success is tested; an answer without it gives "".
                String nom = json.optString("nom");

                // success 1 gives the game name; any other value gives "vide".
                if (success == 1) {
                    reponse = nom ;
                } else {
                    // Pas de code barre existant
                    reponse = "vide" ;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return reponse;

        }

        protected void onPostExecute() {


        }

    }
    // Class de vérification que le code barre est déjà enregistré
    //le message envoyé est le code barre(cb)
    //le message reçu est "existe" ou "vide"


    class check_db extends AsyncTask<String, String, String> {

        /**
         * Avant de démarrer le traitement en background
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override

        protected String doInBackground(String... args) {
            String barcode = args[0];
            String reponse = null ;
            // Parametre postés

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("barcode", barcode));

            // getting JSON Object
            // Envoi de la commande HTTP
            JSONObject json = jsonParser.makeHttpRequest(url_check_db,
                    "POST", params);
            // Réception du message de retour dnas le format JSON
            try {
                int success = json.getInt(TAG_SUCCESS);

                // success 1 means the barcode is known ("existe"); any other value gives "vide".
                if (success == 1) {
                    // Code barre existant
                    reponse = "existe" ;
                } else {
                    // Pas de code barre existant
                    reponse = "vide" ;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return reponse;

        }

        protected void onPostExecute() {


        }

    }

    /**
     * Background Async Task to query the game details
     * */
    class interroge_DB extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Getting game details in background thread
         * */
        @Override
        protected String doInBackground(String... args) {
            String reponse = null ;
            int success;
            String id = args[0];
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends the id as a GET parameter, unlike the other requests, which POST.
                params.add(new BasicNameValuePair("id", id));

                // getting game details by making HTTP request
                JSONObject json = jsonParser.makeHttpRequest(
                        url_interroge_DB_jeu, "GET", params);

                // check your log for json response
                Log.d("Single Product Details", json.toString());

                // json success tag
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {

                    if (success == 1)
                    {
                        reponse = "OK" ;
                    }

                    else
                    {
                        reponse = "FAIL" ;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reponse;

        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String reponse) {
            pDialog.dismiss();
        }
    }
    // Class pour ajouter le nom du client et les jeux empruntés
    class insert_emprunt_db extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is a field shared with interroge_DB. It is created here on the UI thread and
            // dismissed in onPostExecute.
            pDialog = new ProgressDialog(traitement_scanner.this);
            pDialog.setMessage("Ajouter la réservation..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Recording the loan
         * */
        @Override
        protected String doInBackground(String... args)
        {

            // Nom du client
            String name = "client_demo" ;

            //on concatène les jeux de la liste sans mettre une étoile à la fin du dernier jeu
            String concate_jeu = "";
            // Joins the games with "*" between them and none after the last. For example, ["Uno
            // 111", "Catan 222"] gives "Uno 111*Catan 222", a single game gives its text alone,
            // and an empty list gives "".
            for(int i = 0; i < listItems.size(); i++)
            {
                String tag ;
                if(i!=listItems.size()-1)tag="*";else tag="";
                concate_jeu += listItems.get(i) +tag ;

            }
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("client", name));
            params.add(new BasicNameValuePair("liste_jeu", concate_jeu));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_inserer_emprunt_jeu,
                    "POST", params);

            // check log cat fro response
            Log.d("Create Response", json.toString());
            // Stays "" if the JSON cannot be read, and onPostExecute then shows the network error
            // toast, because only "OK" counts as success.
            String infos_traitement = "";
            // check for success tag
            try
            {
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1)
                {
                    infos_traitement = "OK";
                }
                else
                {
                    infos_traitement = "ERREUR";
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return infos_traitement;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String infos_traitement) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // Any answer other than "OK", including "ERREUR", is reported as a network problem.
            if(infos_traitement.equals("OK"))
                Toast.makeText(getApplicationContext(),
                        "La réservation est validée :)",
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(),
                        "Probléme réseau !.",
                        Toast.LENGTH_LONG).show();

        }

    }   // fin Async

        // -------  Adapter item listView --------------
    class SelectionAdapter  extends BaseAdapter {


        private Context context;

        private LayoutInflater lyt_Inflater = null;
        private ArrayList<String> items;


        /**
         * Keeps a reference to the caller's list, not a copy, so outside changes show after
         * notifyDataSetChanged.
         */
        public SelectionAdapter(Context context,ArrayList<String> theList) {
            this.context = context;
            items = theList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reads from the outer listItems rather than items. Both are the same instance, since
            // the adapter is built with listItems.
            String Name = listItems.get(position);

            lyt_Inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Inflates a new row on every call; convertView is not reused.
            View view_lyt = lyt_Inflater.inflate(R.layout.scanner_barcode06_item_layout, null);

            TextView txtnm = view_lyt.findViewById(R.id.txtTitle);
            ImageButton imgbtnDelete = view_lyt.findViewById(R.id.imgbtnDelete);

            txtnm.setText(Name);

            // Bouton delete d'un item
            imgbtnDelete.setOnClickListener( new View.OnClickListener() {

                public void onClick(View v) {

                    // Passes the row position captured when this view was built; the removal
                    // itself waits for the dialog's confirmation.
                    removeItemFromList(position);


                }
            });

            return view_lyt;


        }

    }


}
