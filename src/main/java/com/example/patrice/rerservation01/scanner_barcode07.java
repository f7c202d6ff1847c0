/*
 * Builds a list of games by scanning box barcodes with the ZXing integration and sends the list as
 * one borrowing request. The scan button opens the scanner through `IntentIntegrator`.
 * `onActivityResult` parses the result and adds each new code to `listItems`, and
 * `SelectionAdapter` shows it in the `ListView`. Removals, clear-all and borrowing each go through
 * a confirmation dialog. A confirmed borrow starts `insert_emprunt_db`, which joins the codes with
 * '*', posts them and reports the outcome in a toast. The shared `pDialog` field lets `onDestroy`
 * dismiss a progress dialog that is still showing.
 */
package com.example.patrice.rerservation01;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These fields are shared between `onCreate`, the dialog callbacks and the async task, which all
 * change the selection or the buttons that depend on it.
 */
public class scanner_barcode07 extends Activity {
    public static final int MY_REQUEST_CODE = 123;
    private Button btn_scanner;
    private Button btn_retour;
    private Button btn_delete_all;
    private Button btn_emprunter;
    private ListView listviewitems;
    private SelectionAdapter adapteritem;
    /**
     * This list holds the scanned codes, and the adapter shows this same object. Each change is
     * followed by `notifyDataSetChanged`.
     */
    ArrayList<String> listItems;
    // Indique le nombre d'items dans la selection
    int cpt = 0;

    /**
     * Null until the first borrow request. After that it holds the last progress dialog shown.
     */
    private ProgressDialog pDialog;

    // JSON parser class
    JSONParser jsonParser = new JSONParser();

    /**
     * Address that receives the POST with the `client` and `liste_jeu` parameters.
     */
    private static String url_inserer_emprunt_jeu = "http://reservation.example/WORKAREA/WEBSITE/Mysql/inserer_retrait_jeu.php";

    // Derniere ligne de la reponse JSON
    private static final String TAG_SUCCESS = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout and view ids as the game-picking screen, so the buttons and the
        // list are looked up the same way.
        setContentView(R.layout.debug06);

        listviewitems = findViewById(R.id.lv_jeu);
        btn_scanner = findViewById(R.id.btn_scanner);
        btn_retour = findViewById(R.id.btn_retour);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);
        // Created before the adapter at the end of `onCreate`, which keeps this reference.
        listItems = new ArrayList<String>();

        btn_scanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The integrator is built for this activity, so the scan result comes back to this
                // activity's `onActivityResult`.
                IntentIntegrator integrator = new IntentIntegrator(scanner_barcode07.this);
                // Accepts every barcode format ZXing supports, not just one product code type.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setOrientationLocked(true);
                integrator.setPrompt("Scan le code bar de la boîte de jeu");
                // Camera index 0 is passed, so the scanner uses the device's first camera.
                integrator.setCameraId(0);  // Utilise la premiere camera
                integrator.setBeepEnabled(false);  // Desactive le bip
                // Opens the scanner screen. The code, or a cancel, arrives later in
                // `onActivityResult`.
                integrator.initiateScan();
            }
        });

        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                confirm_emprunter_dialog();
            }
        });

        // Masque le bouton poubelle tout
        // tant qu'il n'y a pas d'item
        btn_delete_all.setEnabled(false);
        // Clear-all and borrow start disabled and are enabled only once the first code is
        // accepted.
        btn_emprunter.setEnabled(false);

        adapteritem = new SelectionAdapter(this,listItems);

        listviewitems.setAdapter(adapteritem);


    }

    // le dialogue encore affiche s'arrete avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers closing the screen before any request was sent.
        if (pDialog != null) pDialog.dismiss();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        //get result
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            // A null content means the user left the scanner without reading a code, so the list
            // is left unchanged.
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Pas de scan !.", Toast.LENGTH_LONG).show();

            } else {
                Log.d("MainActivity", "Scanned");
                Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();

                // Recupere le code scanne
                String selection_jeu = result.getContents();

                // Scanning the same box twice only shows a toast. Codes stay unique, which the
                // removal by value below relies on.
                if(listItems.contains(selection_jeu)){
                    Toast.makeText(getApplicationContext(), "Existe dans la selection !.", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Adding the code, notifying the adapter and enabling both buttons happen
                    // together, so the buttons match a non-empty list.
                    listItems.add(selection_jeu);
                    adapteritem.notifyDataSetChanged();
                    cpt = cpt +1;
                    btn_delete_all.setEnabled(true);
                    btn_emprunter.setEnabled(true);
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns each scanned code into a row with its text and a delete button. It shares the
     * activity's `listItems`.
     */
    class SelectionAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater lyt_Inflater = null;
        private ArrayList<String> items;

        public SelectionAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items=items;
        }

        @Override
        public int getCount() {
            // Reads the size from the shared list, so the `ListView` sees additions and removals
            // after each notify.
            return  items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reads the outer `listItems`. It is the same object as `items`, so the data is
            // identical.
            String Name = listItems.get(position);
            lyt_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the row layout of the game-picking screen. A new view is inflated on each call
            // and `convertView` is ignored.
            View view_lyt = lyt_Inflater.inflate(R.layout.scanner_barcode06_item_layout, null);

            TextView txtnm = view_lyt.findViewById(R.id.txtTitle);
            ImageButton imgbtnDelete = view_lyt.findViewById(R.id.imgbtnDelete);

            txtnm.setText(Name);

            imgbtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured `position` stays valid because every list change is followed by
                    // `notifyDataSetChanged`, which rebuilds the rows.
                    removeItemFromList(position);
                }
            });
            return view_lyt;
        }
    }

    /**
     * Removes one code only after the user confirms. "Non" leaves the list as it was.
     */
    protected void removeItemFromList(final int position_item){
        final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(scanner_barcode07.this);
        deleteDialog.setTitle("Alert!");

        // Recupère le i
        String jeu_selection = listItems.get(position_item);
        // The prompt names the exact code about to be removed.
        String msg = "Voulez-vous supprimer " + jeu_selection + " de la selection ?";
        deleteDialog.setMessage(msg)
                .setCancelable(false)

                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Removes by value: for ["111","222"] and position 0,
                                // `getItemAtPosition` gives "111" and that entry goes. Because
                                // codes are unique, the first match is the right one.
                                listItems.remove(listviewitems.getItemAtPosition(position_item));
                                adapteritem.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(),"Poubelle",Toast.LENGTH_SHORT).show();

                                // Test si la liste est vide
                                // bouton poubelle generale
                                int size = listItems.size();
                                // Emptying the list this way puts both buttons back in their
                                // disabled starting state.
                                if (size==0){
                                    btn_delete_all.setEnabled(false);
                                    btn_emprunter.setEnabled(false);
                                }
                            }
                        }
                )

                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only closes the dialog and leaves the selection unchanged.
                                dialog.cancel();

                            }
                        }
                );
        // create and show alertDialogue from builder
        AlertDialog alertDialog = deleteDialog.create();
        alertDialog.show();
    }

    /**
     * Confirms before wiping the whole selection.
     */
    protected void removeAllItemFromList(){
        final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(scanner_barcode07.this);
        deleteDialog.setTitle("Alert!");

        String msg = "Voulez-vous supprimer toute la selection ?";
        deleteDialog.setMessage(msg)
                .setCancelable(false)

                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the list in place, keeping the reference the adapter
                                // holds.
                                listItems.clear();
                                adapteritem.notifyDataSetChanged();
                                // Resets the counter and disables both buttons, matching a fresh
                                // screen.
                                cpt = 0;
                                Toast.makeText(getApplicationContext(),"Poubelle",Toast.LENGTH_SHORT).show();

                                btn_delete_all.setEnabled(false);
                                btn_emprunter.setEnabled(false);

                            }
                        }
                )

                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        }
                );

        // create and show alertDialogue from builder
        AlertDialog alertDialog = deleteDialog.create();
        alertDialog.show();
    }

    // Pop-up de confirmation
    private void confirm_emprunter_dialog (){
        // The message shows one scanned code per line, so the user can check the list before
        // sending.
        AlertDialog.Builder emprunt_dialog = new AlertDialog.Builder(this);

        emprunt_dialog.setTitle("Confirmation de l'emprunt !");

        String concate="";
        for(int i = 0; i<listItems.size(); i++){
            concate = concate+listItems.get(i)+"\n";
        }

        emprunt_dialog.setMessage(concate);

        // Not cancelable, so the user must choose "Oui" or "Non".
        emprunt_dialog.setCancelable(false);
        // Ajout Oui
        emprunt_dialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            // The network call runs in the task. The codes are read from `listItems` in the
            // background when the task runs.
            public void onClick(DialogInterface dialog, int which) {
                // Insere la liste dans la BD

                new insert_emprunt_db().execute();
            }
        });

        // Ajout non
        emprunt_dialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(),"Abandon",Toast.LENGTH_SHORT).show();
            }
        });

        emprunt_dialog.show();


    }
    /**********************************************************************************************
     * AsyncTask pour inserer un jeu en parallele
     * */
    class insert_emprunt_db extends AsyncTask<String, String, String> {

        /**
         * Avant de commencer le thread,
         * afficher le progress dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Saved to the field so both `onPostExecute` and `onDestroy` can dismiss it.
            pDialog = new ProgressDialog(scanner_barcode07.this);
            pDialog.setMessage("Ajouter la réservation..");
            pDialog.setIndeterminate(false);
            // Cancelling the progress dialog does not stop the request, and `onPostExecute` still
            // runs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Inserer toute la liste des jeux dans la BD
         * */
        protected String doInBackground(String... args) {

            // Cree la chaine de caractere pour identifier le client
            String name = "joueur_demo";
            String concate_jeu = "";
            String separateur = "";

            // Joins the codes with '*' between entries only. ["111","222"] gives "111*222", and
            // one code gives just that code with no trailing separator.
            for(int i = 0; i<listItems.size(); i++){
                if(i!=(listItems.size()-1)){
                    separateur = "*";
                }else{separateur = "";}
                concate_jeu = concate_jeu + listItems.get(i)+separateur;
            }

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The form sends the client name and the joined code list as two POST parameters.
            params.add(new BasicNameValuePair("client", name));
            params.add(new BasicNameValuePair("liste_jeu", concate_jeu));

            // Envoyer la requete d'insertion
            JSONObject json = jsonParser.makeHttpRequest(url_inserer_emprunt_jeu,
                    "POST", params);
            // Logs the raw reply before the status field is parsed.
            Log.d("Create Response", json.toString());

            // If the reply has no readable status, this empty string is what the task returns.
            String infos_traitement = "";

            try {
                int success = json.getInt(TAG_SUCCESS);

                // Exactly 1 yields "OK". Any other number yields "ERREUR".
                if (success == 1) {
                    // Jeu inserer avec succes
                    infos_traitement = "OK";
                } else {
                    // Echec de l'insertion du jeu
                    infos_traitement = "ERREUR";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return infos_traitement;
        }

        /**
         * Apres la completion l'execution de la tache Async
         * Retire le progress dialog
         * **/
        protected void onPostExecute(String infos_traitement) {
            // Runs on the UI thread when the background work ends, so the dialog can be dismissed
            // and a toast shown.
            pDialog.dismiss();
            // Anything but "OK", including "" after a JSON error, shows the network error message.
            if (infos_traitement.equals("OK")) {
                Toast.makeText(getApplicationContext(), "La réservation est validée :)",
                        Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(getApplicationContext(), "Probléme réseau !.", Toast.LENGTH_LONG).show();
            }
        }

    }

}
