/*
 * Lets a user scan game-box barcodes, look each one up on a remote server and build a selection
 * that is then sent as a single loan request. A scan result arrives in onActivityResult. It first
 * asks the server whether the barcode is known, opening traitement_03 if it is not, and then
 * fetches the game name, blocking on each AsyncTask with get(). The selection is held in two
 * lists: listItems keeps "name barcode" strings for the duplicate check, and AppArrList keeps
 * name/barcode maps that ImageAdapter shows. Both lists are added to, removed from and cleared
 * together, and both are saved across recreation. Confirming the loan posts every name, joined by
 * '*', through insert_emprunt_db while a progress dialog is shown.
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class traitement_scanner02 extends Activity {
    private Button btn_scanner, btn_retour, btn_delete_all, btn_emprunter;
    private ProgressDialog pDialog;
    private ListView listviewitems;
    /**
     * Holds the contents of the most recent successful scan, set in onActivityResult before the
     * server lookups.
     */
    private String barcode;
    private ImageAdapter adapter;
    private SelectionAdapter adapteritem;
    /**
     * Holds entries of the form "name barcode", kept at the same indexes as AppArrList so one
     * position removes the matching entry from both.
     */
    ArrayList<String> listItems;
    private static final String STATE_LIST = "State Adapter Data";
    private static final String STATE_JEUX = "State Jeux";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String GAME_NAME = "game_name";
    public static final int MY_REQUEST_CODE = 123;
    private static final String TAG_SUCCESS = "success";
    SharedPreferences sharedpreferences;
    /**
     * cpt goes up by one for each game added and is reset to 0 by the clear-all confirmation;
     * removing a single row leaves it unchanged.
     */
    int cpt = 0, TAG_ENREGISTRE = 2000;
    JSONParser jsonParser = new JSONParser();
    private static String url_inserer_emprunt_jeu = "http://jeux.example/WORKAREA/WEBSITE/Mysql/inserer_retrait_jeu.php";
    private static String url_interroge_DB_jeu = "http://jeux.example/WORKAREA/WEBSITE/reservation/interroge_jeu_DB_mysql.php";
    private static String url_check_db ="http://jeux.example/WORKAREA/WEBSITE/reservation/barcode_request.php";
    private static String url_request_nom_game_name ="http://jeux.example/WORKAREA/WEBSITE/reservation/request_jeu.php";
    /**
     * Shared by check_database and onActivityResult: it first gets "existe", "vide" or null from
     * check_db, then the name lookup overwrites it.
     */
    private String retour = null;
    /**
     * Each map has the keys "nom" and "barcode". ImageAdapter receives this same list instance, so
     * any change here appears once notifyDataSetChanged is called.
     */
    ArrayList<HashMap<String, String>> AppArrList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug06);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        listviewitems = findViewById(R.id.lv_jeu);
        btn_scanner = findViewById(R.id.btn_scanner);
        btn_retour = findViewById(R.id.btn_retour);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);
        // A bundle is present when the activity is being recreated, for example after rotation;
        // reading both lists back under the keys written in onSaveInstanceState keeps the
        // selection.
        if (savedInstanceState != null) {
            listItems = (ArrayList<String>)savedInstanceState.getSerializable(STATE_LIST);
            AppArrList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable(STATE_JEUX);
        } else {
            // Arrays.asList returns a fixed-size list, so wrapping it in an ArrayList gives a list
            // that add, remove and clear can change.
            String[] items = {};
            listItems = new ArrayList<String>(Arrays.asList(items));
        }
        btn_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the external scanner; its result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(traitement_scanner02.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setOrientationLocked(true);
                integrator.setPrompt("Scan le code bar de la boîte de jeu");
                // Uses camera index 0 with the beep turned off, and the scan screen does not
                // rotate.
                integrator.setCameraId(0);
                integrator.setBeepEnabled(false);
                integrator.initiateScan();

            }
        });
        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             traitement_scanner02.this.finish();
            }
        });
        btn_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                traitement_scanner02.this.removeAllItemFromList();
            }
        });
        btn_emprunter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                traitement_scanner02.this.confirm_emprunter_dialog();
            }
        });
        // Both buttons are enabled only when the selection has entries; after a restore this
        // reflects the restored list.
        btn_delete_all.setEnabled(!AppArrList.isEmpty());
        btn_emprunter.setEnabled(!AppArrList.isEmpty());
        adapter = new ImageAdapter(this, AppArrList);
        listviewitems.setAdapter(adapter);
    }
    OrientationEventListener myOrientationEventListener = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to the superclass in the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without a code, for example when the user leaves
            // the scanner.
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Pas de scan !.", Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");
                Toast.makeText(this, "Scanned plouf : " + result.getContents(), Toast.LENGTH_LONG).show();
                barcode = result.getContents();
                // Runs first and may start traitement_03 for an unknown barcode; the name lookup
                // below still runs either way.
                check_database(barcode);
                try {
                    // get() waits on this thread until the background request finishes. If it is
                    // interrupted or fails, retour keeps the value check_database left in it.
                    retour = new request_game_name().execute(barcode).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // sans reponse du serveur, rien n'est ajoute
                if (retour == null) {
                    Toast.makeText(this, "Probléme réseau !.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Example: a reply of "vide" for barcode 4001 gives "vide 4001", which is added
                // like any other name.
                String infos=retour+" "+barcode;
                // The duplicate test compares the combined string, so the same barcode with a
                // different returned name counts as a new entry.
                if(listItems.contains(infos))
                {
                    Toast.makeText(getApplicationContext(), "Existe dans la selection !.", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, "********* : " + retour, Toast.LENGTH_LONG).show();
                    // Both lists are appended in the same step so their indexes stay aligned for
                    // removeItemFromList.
                    listItems.add(infos);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("nom", retour);
                    map.put("barcode", barcode);
                    AppArrList.add(map);
                    adapter.notifyDataSetChanged();
                    cpt++;
                    btn_delete_all.setEnabled(true);
                    btn_emprunter.setEnabled(true);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Removes one selected game by its row position. getItemAtPosition returns
     * ImageAdapter.getItem, which is the position boxed as an Integer, so aa equals position_item.
     * The same index is then removed from both lists.
     */
    protected void removeItemFromList(int position_item) {
        int aa =(int) listviewitems.getItemAtPosition(position_item);
        String s = Integer.toString(aa);

        Toast.makeText(getApplicationContext(),  s+ " +++++++++Trash debug one element !", Toast.LENGTH_SHORT).show();
        AppArrList.remove(position_item);
        listItems.remove(position_item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before emptying the selection. setCancelable(false) means the dialog
     * closes only through Oui or Non, and only Oui clears anything.
     */
    protected void removeAllItemFromList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        String msg="Voulez-vous supprimer toute la selection ?";
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears both lists, resets the counter and disables both buttons,
                        // returning the screen to the state of a fresh start.
                        AppArrList.clear();
                        listItems.clear();
                        adapter.notifyDataSetChanged();
                        cpt=0;
                        Toast.makeText(getApplicationContext(), "Poubelle", Toast.LENGTH_SHORT).show();
                        btn_delete_all.setEnabled(false);
                        btn_emprunter.setEnabled(false);
                    }
                })
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                    }
                });
          AlertDialog alertDialog = builder.create();
          alertDialog.show();
    }

    /**
     * Lists the selected names one per line (games A and B give "A\nB\n") so the user can check
     * them. Oui starts insert_emprunt_db; Non only shows a toast.
     */
    private void confirm_emprunter_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation de l'emprunt !");
        String concate = "";
        for (int i=0; i<AppArrList.size(); i++)
        {
            concate +=AppArrList.get(i).get("nom")+"\n";
        }
        builder.setMessage(concate);
        builder.setCancelable(false);
        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new insert_emprunt_db().execute();
            }
        });
        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "Abandon", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList and HashMap are Serializable, so both lists can go into the bundle; onCreate
        // reads them back under the same keys.
        outState.putSerializable(STATE_LIST, listItems);
        outState.putSerializable(STATE_JEUX, AppArrList);
    }

    // le dialogue encore affiche s'arrete avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pDialog stays null until a loan request has been started, hence the check.
        if (pDialog != null) pDialog.dismiss();
    }
    /**
     * Blocks until check_db returns. "existe" does nothing, "vide" opens traitement_03 with the
     * barcode as an extra, and null (a JSON error) also does nothing.
     */
    public void check_database(String barcode)
    {
        try {
            retour = new check_db().execute(barcode).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Unknown barcode: open the game entry screen
        if(retour != null && !retour.equals("existe")) {
            Intent i = new Intent(getApplicationContext(), traitement_03.class);
            i.putExtra("barcode", barcode);
            startActivity(i);
        }
    }

    /**
     * Posts the barcode to the name service. It returns the server's "nom" when success is 1 and
     * "vide" for any other success value. It returns null if reading success throws JSONException.
     * optString gives an empty string when "nom" is absent.
     */
    class request_game_name extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {
            String barcode = args[0];
            String reponse = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("barcode", barcode));
            JSONObject json = jsonParser.makeHttpRequest(url_request_nom_game_name,"POST", params);
            try {
                int success = json.getInt("success");
                String nom = json.optString("nom");
                if (success == 1) {
                    reponse=nom;
                }
                else
                {
                    reponse ="vide";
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
     * Posts the barcode to the lookup service and maps success 1 to "existe" and any other value
     * to "vide"; a JSONException leaves null.
     */
    class check_db extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... args) {
            String barcode = args[0];
            String reponse = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("barcode", barcode));
            JSONObject json = jsonParser.makeHttpRequest(url_check_db,"POST", params);
            try {
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    reponse="existe";
                }
                else
                {
                    reponse ="vide";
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
     * Sends the id with GET and returns "OK" only when success is 1; any other value or a
     * JSONException leaves null. onPostExecute dismisses pDialog, so pDialog must already have
     * been created.
     */
    class interroge_DB extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String id = args[0];
            String reponse = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id));
                JSONObject json = jsonParser.makeHttpRequest(url_interroge_DB_jeu,"GET", params);
                Log.d("Single Product Details", json.toString());
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1)
                {
                    if (success == 1)
                    {
                        reponse="OK";
                    }
                    else
                    {
                        reponse="FAIL";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return  reponse;
        }

        @Override
        protected void onPostExecute(String reponse) {
            pDialog.dismiss();
        }
    }
    /**
     * Sends the whole selection as one loan. The progress dialog is built in onPreExecute on the
     * UI thread, while doInBackground reads AppArrList on a worker thread.
     */
    class insert_emprunt_db extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(traitement_scanner02.this);
            pDialog.setMessage("Ajouter la réservation..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            // Sent as the client parameter with every loan request.
            String client = "utilisateur";
            String concate_jeu = "";
            String infos_traitement="";
            // Game names joined with '*'
            for (int i=0; i<AppArrList.size(); i++) {
                String tag = "";
                // The separator is left off after the last name, so A, B and C give "A*B*C"; an
                // empty selection sends an empty string.
                if(i != (AppArrList.size()-1)) tag="*";
                concate_jeu += AppArrList.get(i).get("nom")+tag;
            }
            int success;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("client", client));
                params.add(new BasicNameValuePair("liste_jeu", concate_jeu));
                JSONObject json = jsonParser.makeHttpRequest(url_inserer_emprunt_jeu,"POST", params);
                Log.d("Create Response", json.toString());
                success = json.getInt(TAG_SUCCESS);
                if (success == 1)
                {
                    infos_traitement="OK";
                }
                else
                {
                    infos_traitement="ERREUR";
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
            // "OK" when success is 1, "ERREUR" for other values, and the initial empty string if
            // parsing throws JSONException.
            return infos_traitement;
        }
        @Override
        protected void onPostExecute(String  infos_traitement) {
            pDialog.dismiss();
            // Any result other than "OK", including "ERREUR" and the empty string, shows the
            // network-problem toast. The selection is left as it is in both cases.
            if(infos_traitement.equals("OK"))
            {
                Toast.makeText(getApplicationContext(), "La réservation est validée :)", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Probléme réseau !.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds one row per map in AppArrList, showing the name and the barcode with a delete button.
     * getItem returns the position itself, which removeItemFromList relies on when it casts the
     * item to int.
     */
    public class ImageAdapter extends BaseAdapter{

        private Context context;

        private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();

        public ImageAdapter(Context c, ArrayList<HashMap<String, String>> list){
            context=c;
            MyArr=list;

        }



        public int getCount() {

            return  MyArr.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row when one is given. The texts and the click listener are set
            // again on every call, so a reused row shows and deletes its current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pipo02, null);
            }
            TextView txtPosition=convertView.findViewById(R.id.tv_infos01);
            txtPosition.setText("Jeu : "+MyArr.get(position).get("nom"));
            TextView txtPicName=convertView.findViewById(R.id.tv_infos02);
            txtPicName.setText("Barcode : "+MyArr.get(position).get("barcode"));
            ImageButton imgbtnDelete=convertView.findViewById(R.id.xxximgbtnDelete);
            // The listener captures this call's final position, and a click removes that index
            // from both lists.
            imgbtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    traitement_scanner02.this.removeItemFromList(position);
                }
            });
            return convertView;
    }
}
    /**
     * Shows plain string entries, one row per item, each with a delete button that calls
     * removeItemFromList. A fresh row is inflated on every getView call, without reusing
     * convertView.
     */
    class SelectionAdapter extends BaseAdapter {
        private LayoutInflater lyt_Inflater=null;
        private ArrayList<String> items;
        private Context context;

        public SelectionAdapter(Context context, ArrayList<String> items) {

            this.context = context;
            this.items = items;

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
            final String Name = listItems.get(position);
            lyt_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view_lyt = lyt_Inflater.inflate(R.layout.scanner_barcode06_item_layout, null);
            TextView txtnm = view_lyt.findViewById(R.id.txtTitle);
            ImageButton imgbtnDelete = view_lyt.findViewById(R.id.imgbtnDelete);
            txtnm.setText(Name);

            imgbtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   traitement_scanner02.this.removeItemFromList(position);
                }
            });
            return view_lyt;
        }
    }
}
