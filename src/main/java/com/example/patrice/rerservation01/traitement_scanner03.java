/*
 * Builds a list of up to five games by scanning their barcodes, looks each one up on the server,
 * and submits the list as a loan for the user name stored in preferences. A scan result arrives in
 * onActivityResult. check_database then asks whether the barcode is known, and opens traitement_03
 * with request code 250 when it is not. request_game_name fetches the game's name before the entry
 * is added. The borrow button confirms the list, runs check_jeu_disponible and, on an empty reply,
 * runs insert_emprunt_db. AppArrList is shared by the adapter, the dialogs and every task, and
 * survives recreation through the saved state.
 */
package com.example.patrice.rerservation01;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class traitement_scanner03 extends Activity {

    /**
     * Created by insert_emprunt_db before its request and dismissed when that task ends or when
     * the activity is destroyed.
     */
    private ProgressDialog pDialog;
    private ListView listviewitems;
    private Button btn_scanner,btn_retour,btn_delete_all,btn_emprunter;
    /**
     * barcode keeps the last scanned code so the result of request 250 can find its entry. retour
     * is reused by every task as the most recent server reply.
     */
    private String barcode,retour;
    /**
     * Each entry maps "nom" to the game name and "barcode" to the scanned code. The adapter holds
     * this same list, so changing it and then calling notifyDataSetChanged updates the rows.
     */
    ArrayList<HashMap<String,String>> AppArrList = new ArrayList<>();
    String nom_utilisateur;
    /**
     * Only saved and restored with the instance state; it never feeds the list view.
     */
    ArrayList<String> listItems;

    private Listview_selection_jeu adapter;

    private static final String STATE_LIST="State Adapter Data";
    private static final String STATE_JEUX="State Jeux";
    public static final String key_nom_utilisateur="nom_utilisateur";

    private static final String TAG_SUCCESS = "success";

    /**
     * Incremented for each game added and reset to 0 by clear-all.
     */
    int cpt = 0;
    JSONParser jsonParser = new JSONParser();

    private static String url_check_db = "http://reservation-server.example/WORKAREA/WEBSITE/reservation/barcode_request.php";
    private static String url_request_nom_game_name = "http://reservation-server.example/WORKAREA/WEBSITE/reservation/request_jeu.php";
    private static String url_inserer_emprunt_jeu = "http://reservation-server.example/WORKAREA/WEBSITE/reservation/inserer_retrait_jeu.php";
    private static String url_check_jeu_disponible = "http://reservation-server.example/WORKAREA/WEBSITE/reservation/tartuffe.php";

    /**
     * When true, the borrow button is always enabled, and pressing it replaces the list with three
     * fixed entries before the confirmation dialog.
     */
    boolean debug_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug06);

        SharedPreferences pref1 = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        // Null when no name was ever stored; that value is then sent as the "client" parameter of
        // the loan.
        nom_utilisateur = pref1.getString(key_nom_utilisateur,null);

        listviewitems = findViewById(R.id.lv_jeu);
        btn_scanner  = findViewById(R.id.btn_scanner);
        btn_retour = findViewById(R.id.btn_retour);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);

        // ---- RECUPERE OU PAS LA LISTE --------------------------------
        if (savedInstanceState != null) {
            // Restores both lists before the adapter is built below, so games selected before a
            // rotation are shown again.
            listItems = (ArrayList<String>) savedInstanceState.getSerializable(STATE_LIST);
            AppArrList = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable(STATE_JEUX);
        } else {
            String[] items = {};
            listItems = new ArrayList<>(Arrays.asList(items));
        }
        // ----------------------------------------------------------

        btn_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scan accepts all barcode formats, keeps the orientation locked, uses camera
                // 0 and makes no beep; its result comes back through onActivityResult.
                IntentIntegrator  integrator = new IntentIntegrator(traitement_scanner03.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setOrientationLocked(true);
                integrator.setPrompt("Scan le code bar de la boîte de jeu");
                integrator.setCameraId(0);
                integrator.setBeepEnabled(false);
                integrator.initiateScan();
            }
        });
        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Main02 instead of finishing, so this screen stays underneath it.
                Intent i = new Intent(getApplicationContext(),Main02.class);
                startActivity(i);
            }
        });
        btn_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllItemFromList();
            }
        });
        btn_emprunter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debug_mode) debug_mode_enregistre_retrait();
                else confirm_emprunter_dialog();

            }
        });
        // Clear and borrow are enabled only when the list has entries, which also covers a list
        // restored from the saved state.
        btn_delete_all.setEnabled(!AppArrList.isEmpty());
        if (debug_mode)btn_emprunter.setEnabled(true);
        else btn_emprunter.setEnabled(!AppArrList.isEmpty());
        // The adapter is built after the restore so it wraps the restored list object.
        adapter = new Listview_selection_jeu(traitement_scanner03.this,AppArrList);
        listviewitems.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Parsed before anything else; parseActivityResult returns null for request codes other
        // than the scanner's, so a result for request 250 skips the scan branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // ----------------------- REMPLIE LE CHAMP NOM VENU DE traitement_03 SI RETOUR -------------------
        if (requestCode == 250) {
            String game_name = data.getStringExtra("TAG_NAME");
            // remplie le champ du jeu de ce code barre, s'il a ete ajoute a la selection
            for (HashMap<String, String> item : AppArrList) {
                if (item.get("barcode").equals(barcode)) item.put("nom",game_name);
            }
            adapter.notifyDataSetChanged();
        }
        // -------------------------------- ----------------------------------------------------------

        if (result != null) {
            if (result.getContents() != null) {
                Log.v("******** Info: ", "Scanned");
                // Kept in the field so that a later result for request 250 can match this barcode.
                barcode = result.getContents();

                // Waits for the existence check. It may start traitement_03, but execution
                // continues here while that screen opens.
                check_database(barcode);

                // pour trouver le nom du jeu à partir de la BDD
                try {
                    // connexion à la base madame !
                    retour = new request_game_name().execute(barcode).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // sans reponse du serveur, rien n'est ajoute
                if (retour == null) {
                    Toast.makeText(this, "Probléme de traitement ou perte de réseau !.", Toast.LENGTH_LONG).show();
                    return;
                }

                // ---------- test si le jeu existe dans la selection, si oui ajout effacer-------------
                boolean flag_existe = false;
                for (HashMap<String, String> item : AppArrList) {
                    String existe_val = item.get("nom");
                    if (existe_val.equals(retour)) {
                        Toast.makeText(getApplicationContext(), "Existe dans la selection !.", Toast.LENGTH_SHORT).show();
                        flag_existe = true;
                        break;
                    }
                }
                if (!flag_existe) {
                    // Checked only for a new name: with five entries already listed, the sixth
                    // scan shows the limit dialog and is dropped.
                    if (AppArrList.size()>=5) {
                        dialog_depassement_retrait();
                        return;
                        }
                    HashMap<String, String> AppSMap = new HashMap<>();
                    AppSMap.put("nom", retour);
                    AppSMap.put("barcode", barcode);
                    AppArrList.add(AppSMap);
                    adapter.notifyDataSetChanged(); // rafraichi la liste
                    cpt++;
                    btn_delete_all.setEnabled(true);
                    btn_emprunter.setEnabled(true);
                }

            } else {
                Log.v("******* Info: ", "Cancelled scan");
                Toast.makeText(this, "Pas de scan !.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Informational only: the single button shows a toast and the list is not touched.
     */
    private void dialog_depassement_retrait() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Attention !");
        String str_tt = "Pas plus de 5 jeux emprunter simultanément !.";
        alertDialogBuilder
                .setMessage(str_tt)
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Abandon", Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * position_item is the row index passed by the adapter's delete button. The entry is removed
     * only on "Oui", and both action buttons are disabled once the list becomes empty.
     */
    protected void removeItemFromList(final int position_item) {
        // pour effacer un item de la liste
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                traitement_scanner03.this);

        // pour titre
        alertDialog.setTitle("Alert!");

        // pour message
        String jeu_selection = AppArrList.get(position_item).get("nom");
        String msg = "Voulez-vous supprimer "+jeu_selection+" de la selection ?";

        alertDialog
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                // Removing by index shifts the later entries down; the refresh
                                // re-binds every row, so their delete buttons get their new
                                // positions.
                                AppArrList.remove(position_item); // efface un seul item énuméré par "position_item"
                                adapter.notifyDataSetChanged();

                                int size=AppArrList.size();
                                if(size==0)
                                {
                                    btn_delete_all.setEnabled(false);
                                    btn_emprunter.setEnabled(false);
                                }
                            }
                        })
                .setNegativeButton("Non",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {dialog.cancel();}
                });

        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    /**
     * Empties the list only after confirmation, and also resets cpt and disables both action
     * buttons.
     */
    protected void removeAllItemFromList() {
        // pour tout effacer
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                traitement_scanner03.this);

        // pour titre
        alertDialog.setTitle("Alert!");

        // pour message
        String msg = "Voulez-vous supprimer toute la selection ?";

        alertDialog
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                AppArrList.clear(); // efface tout le contenu de la liste
                                adapter.notifyDataSetChanged();
                                cpt=0;
                                Toast.makeText(getApplicationContext(),"Poubelle", Toast.LENGTH_SHORT).show();
                                btn_delete_all.setEnabled(false);
                                btn_emprunter.setEnabled(false);
                            }
                        })
                .setNegativeButton("Non",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {dialog.cancel();}
                });

        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();
    }

    /**
     * Replaces the selection with three fixed games that share one barcode, then goes through the
     * same confirmation as the real button.
     */
    public void debug_mode_enregistre_retrait()
    {
        AppArrList.clear();
        HashMap<String,String> AppSMap = new HashMap<>();
        AppSMap.put("nom","Alexandros"); AppSMap.put("barcode","1234567890128");
        AppArrList.add(AppSMap);

        HashMap<String,String> AppSMap1 = new HashMap<>();
        AppSMap1.put("nom","Ahoy"); AppSMap1.put("barcode","1234567890128");
        AppArrList.add(AppSMap1);

        HashMap<String,String> AppSMap2 = new HashMap<>();
        AppSMap2.put("nom","Bali"); AppSMap2.put("barcode","1234567890128");
        AppArrList.add(AppSMap2);

        confirm_emprunter_dialog();

    }

    /**
     * Shows the selected names one per line. Only "Oui" checks availability and may start the
     * insert; "Non" changes nothing.
     */
    private void confirm_emprunter_dialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Confirmation de l'emprunt !");
        alertDialogBuilder.setMessage("Voulez-vous vraiment emprunter les jeux suivants ?");
        String concate = "";
        for (int i=0; i<AppArrList.size(); i++)concate=concate+AppArrList.get(i).get("nom")+"\n";

        // This setMessage replaces the one set just above, so the dialog shows only the list of
        // names.
        alertDialogBuilder.setMessage(concate)
                .setCancelable(false)
                .setPositiveButton("Oui",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id) {

                        try {
                            // Waits for the availability check. null means the reply could not be
                            // read; an empty string means no game is blocked; any other text lists
                            // the blocked games.
                            retour = new check_jeu_disponible().execute().get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                        if (retour == null)
                        {
                            Toast.makeText(getApplicationContext(), "Probléme de traitement ou perte de réseau !.", Toast.LENGTH_LONG).show();
                        }
                        else if (retour.length()==0)
                        {
                            Toast.makeText(getApplicationContext(), "Continu", Toast.LENGTH_LONG).show();
                            // Runs asynchronously behind the progress dialog; the selection is
                            // kept after the insert.
                            new insert_emprunt_db().execute(nom_utilisateur);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Stop", Toast.LENGTH_LONG).show();
                            dialog(retour);
                        }
                    }
                })
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Abandon", Toast.LENGTH_SHORT).show();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void dialog(String msg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Attention !");
        // '+' in the server message becomes a line break, so "A+B" shows A and B on separate lines
        // below the heading.
        String str_tt = "Jeu(x) en mode emprunt, retrait impossible (consistant) "+"\n"+"\n"+ msg.replace('+','\n');
        alertDialogBuilder
                .setMessage(str_tt)
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Abandon", Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialogBuilder.show();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are stored as Serializable; ArrayList and HashMap support this, which the
        // casts in onCreate rely on.
        outState.putSerializable(STATE_LIST, listItems);
        outState.putSerializable(STATE_JEUX, AppArrList);
    }

    // le dialogue encore affiche s'arrete avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still showing when the activity goes away, for example during a
        // rotation while the insert is running.
        if (pDialog != null) pDialog.dismiss();
    }

    /**
     * Sets retour to "existe" when the server reports success 1, to "vide" otherwise, or leaves it
     * null when the JSON can't be read. Only a non-null reply other than "existe" opens
     * traitement_03. retour is overwritten by the name request right after.
     */
    public void check_database(String barcode)
    {
        // pour jeu existant dans la base ou non
        try {
            // connexion à la base madame !
            retour = new check_db().execute(barcode).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (retour != null && !retour.equals("existe"))
        {
            Intent i = new Intent(getApplicationContext(), traitement_03.class);
            i.putExtra("barcode",barcode);
            startActivityForResult(i,250);
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Main02.class);
        startActivity(i);
    }

    /**
     * Asks the server whether a barcode is known; the caller reads the result through get().
     */
    class check_db extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            String barcode = args[0];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("barcode", barcode));
            JSONObject json = jsonParser.makeHttpRequest(url_check_db, "POST", params);

            String reponse=null;
            try {
                // getInt throws JSONException when "success" is missing, leaving reponse null.
                int success = json.getInt("success");
                if (success == 1) reponse="existe";
                else reponse="vide";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reponse;
        }

        protected void onPostExecute() {
        }
    }

    /**
     * Asks the server for the game name linked to a barcode.
     */
    class request_game_name extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            String barcode = args[0];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("barcode", barcode));
            JSONObject json = jsonParser.makeHttpRequest(url_request_nom_game_name, "POST", params);

            String reponse=null;
            try {
                int success = json.getInt("success");
                // optString returns an empty string when "nom" is absent, so success 1 without a
                // name gives an empty name.
                String nom = json.optString("nom");
                if (success == 1) reponse=nom;
                else reponse="vide";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reponse;
        }
        protected void onPostExecute() {
        }
    }

    /**
     * Sends the whole selection as one loan for the given user and reports the outcome in a toast.
     */
    class insert_emprunt_db extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(traitement_scanner03.this);
            pDialog.setMessage("Ajouter la réservation..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String nom_utilisateur = args[0];

            String concate_jeu="";
            String concate_barcode="";
            // Joins the values with '*' and none after the last one, e.g. names A, B, C give
            // "A*B*C". Barcodes are joined in the same order, so the two strings line up by
            // position.
            for (int i=0;i<AppArrList.size();i++)
            {
                String tag="";
                if (i!=AppArrList.size()-1)tag="*";else tag="";
                concate_jeu=concate_jeu+AppArrList.get(i).get("nom")+tag;
                concate_barcode=concate_barcode+AppArrList.get(i).get("barcode")+tag;
            }

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("client", nom_utilisateur));
            params.add(new BasicNameValuePair("liste_jeu", concate_jeu));
            params.add(new BasicNameValuePair("liste_barcode", concate_barcode));

            JSONObject json = jsonParser.makeHttpRequest(url_inserer_emprunt_jeu, "POST", params);
            Log.v("***** Create Response", json.toString());

            // Stays empty when the JSON can't be read, and onPostExecute treats anything other
            // than "OK" as a failure.
            String infos_traitement="";
            try {
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) infos_traitement="OK";
                else infos_traitement="ERREUR";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return  infos_traitement;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String infos_traitement) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // ajout de l'insertion ou pas ?
            if (infos_traitement.equals("OK"))Toast.makeText(getApplicationContext(),"La réservation est validée :)",Toast.LENGTH_LONG).show();
            else Toast.makeText(getApplicationContext(),"Probléme de traitement ou perte de réseau !.",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Shows each map in the shared list as a row with its name, its barcode and a delete button.
     */
    public class Listview_selection_jeu extends BaseAdapter {
        private Context context;
        private ArrayList<HashMap<String,String>> MyArr=new ArrayList<>();

        public Listview_selection_jeu(Context c,ArrayList<HashMap<String,String>> list) {
            context = c;
            MyArr=list;
        }

        @Override
        public int getCount() {return MyArr.size();}

        @Override
        public Object getItem(int position) {return position;}

        @Override
        public long getItemId(int position) {return position;}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row keeps its views, so both texts and the delete listener are set again
            // on every call to match the current position.
            if (convertView == null) {convertView = inflater.inflate(R.layout.pipo02, null);}

            TextView txtPosition = convertView.findViewById(R.id.tv_infos01);
            txtPosition.setText("Jeu : "+MyArr.get(position).get("nom"));

            TextView txtPicName = convertView.findViewById(R.id.tv_infos02);
            txtPicName.setText("Barcode : "+MyArr.get(position).get("barcode"));

            //------------------- un seul enregistrement de la liste ---------------------------
            ImageButton imgbtnDelete = convertView.findViewById(R.id.xxximgbtnDelete);
            imgbtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position this row was last bound to.
                    removeItemFromList(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the selected names to the server and returns its "message", which
     * confirm_emprunter_dialog uses to allow or refuse the loan.
     */
    class check_jeu_disponible extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Names are joined with '*' exactly as in insert_emprunt_db; barcodes are not sent.
            String concate_jeu="";
            String message=null;
            for (int i=0;i<AppArrList.size();i++)
            {
                String tag="";
                if (i!=AppArrList.size()-1)tag="*";else tag="";
                concate_jeu=concate_jeu+AppArrList.get(i).get("nom")+tag;

            }

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("liste_jeu", concate_jeu));

            JSONObject json = jsonParser.makeHttpRequest(url_check_jeu_disponible, "POST", params);
            Log.v("***** Create Response", json.toString());
            try {
                // The value is not used; a missing "success" key still throws, so message stays
                // null and the caller reports a network problem.
                json.getInt(TAG_SUCCESS);
                message=json.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return  message;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String message) {

        }
    }
}
