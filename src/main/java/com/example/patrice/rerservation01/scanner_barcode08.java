/*
 * Builds a list of game identifiers picked in a separate database screen, shows them in a ListView
 * with a delete button per row, and sends them to a server as one borrowing request. The adapter
 * and the dialogs share listItems, so every change to it is followed by notifyDataSetChanged. The
 * delete-all and borrow buttons are kept enabled only while the list is non-empty, both by the
 * handlers that change the list and by an orientation listener that re-syncs them. The list is
 * saved in the instance state bundle. The upload runs in an AsyncTask that shows a progress dialog
 * held in pDialog.
 */
package com.example.patrice.rerservation01;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class scanner_barcode08 extends Activity
{

    /**
     * Wraps the same ArrayList object as listItems, so it must be notified after every change to
     * that list.
     */
    private SelectionAdapter adapteritem;
    private Button btn_delete_all;
    /**
     * Counts successful additions; the delete-all confirmation resets it to 0, but single
     * deletions do not lower it.
     */
    int cpt =0;
    private Button btn_scanner,btn_retour,btn_emprunter;
    /**
     * Selected identifiers in the order they were added, with no duplicates because
     * onActivityResult checks contains before adding; read by the adapter, the dialogs and the
     * upload task.
     */
    ArrayList<String> listItems;
    private ListView listviewitems;
    /**
     * Bundle key under which onSaveInstanceState stores listItems and onCreate reads it back.
     */
    private static final String STATE_LIST = "State Adapter Data";
    /**
     * Enabled in onCreate and disabled in onDestroy.
     */
    OrientationEventListener myOrientationEventListener;

    /**
     * Request code for the database screen; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int MY_REQUEST_CODE = 123;



    /**
     * Created by the upload task and kept as a field so onDestroy can dismiss it if it is still
     * showing.
     */
    private ProgressDialog pDialog;

    //get JSON parser class
    JSONParser jsonParser = new JSONParser();


    //INSERT TABLE EMPRUNT = SAVE SELECTION
    private static String url_inserer_emprunt_jeu = "http://reservation.example/WORKAREA/WEBSITE/Mysql/inserer_retrait_jeu.php";

    /**
     * Key of the integer in the server's JSON reply; the value 1 means the insert succeeded.
     */
    private static final String TAG_SUCCESS = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide lv_jeu and the four buttons looked up below.
        setContentView(R.layout.debug06);

        listviewitems = findViewById(R.id.lv_jeu);
        btn_scanner = findViewById(R.id.btn_scanner);
        btn_retour = findViewById(R.id.btn_retour);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);

        btn_scanner.setText("A partir de la database");
        Toast.makeText(getApplicationContext(), "Ver 8", Toast.LENGTH_SHORT).show();


///////// détection si portrait ou landscape mode ////////////////////////////////////
        myOrientationEventListener
                = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){

            @Override
            public void onOrientationChanged(int arg0) {

                // Runs on each orientation sensor callback, so the buttons follow the list state
                // even after recreation, where onCreate disables them whatever the restored list
                // holds.
                if(listItems.size()!=0)
                {
                    btn_delete_all.setEnabled(true);
                    btn_emprunter.setEnabled(true);


                }else
                {
                    btn_delete_all.setEnabled(false);
                    btn_emprunter.setEnabled(false);

                }

            }};
        // Starts the sensor callbacks.
        myOrientationEventListener.enable();




        // Restores the list saved by onSaveInstanceState, so the selections survive recreation
        // such as a rotation; otherwise starts with an empty list.
        if (savedInstanceState != null)//state restore
        {
            listItems = (ArrayList<String>) savedInstanceState.getSerializable(STATE_LIST);
        } else {
            String[] items = new String[]{};
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that add,
            // remove and clear can change.
            listItems = new ArrayList<>(Arrays.asList(items));
        }


// ============================================ BOUTON SCAN ==========================================================

        btn_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            // open database activity
            Intent i = new Intent(getApplicationContext(), database_jeu.class);

                // The chosen identifier comes back through onActivityResult under MY_REQUEST_CODE.
                startActivityForResult(i, MY_REQUEST_CODE);

            }
        });


// ========================================== BOUTON RETOUR ==================================================

        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the screen without sending the list.
                finish();
            }
        });

        btn_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the list only after the user confirms in a dialog.
                removeAllItemFromList();
            }
        });

        btn_emprunter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the whole list and sends it only if the user confirms.
                confirm_emprunter_dialog();
            }
        });



        // Buttons start disabled; adding an item or the orientation listener enables them.
        btn_delete_all.setEnabled(false);//disable
        btn_emprunter.setEnabled(false);//disable

        // Built after listItems is assigned, so the adapter and the activity refer to the same
        // list object.
        adapteritem = new SelectionAdapter(this,listItems);
        listviewitems.setAdapter(adapteritem);



    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent pData)
    {
        // Results with another request code, or results that are not RESULT_OK, leave the list
        // unchanged.
        if (requestCode == MY_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {

                    // Reads the identifier that the database screen put into the result Intent
                    // under this extra key.
                    String selection_jeu  = pData.getExtras().getString("extraStringName");


            // Checks by string equality, so each identifier is kept once; picking the same game
            // twice leaves one entry and shows a toast.
            if(listItems.contains(selection_jeu))//already in the list
            {
                Toast.makeText(getApplicationContext(), "Existe dans la selection !.", Toast.LENGTH_SHORT).show();
            }
            else// nothing into the list
            {
                listItems.add(selection_jeu);
                adapteritem.notifyDataSetChanged();
                cpt++;
                btn_delete_all.setEnabled(true);//enable
                btn_emprunter.setEnabled(true);//enable

            }

            }
        }
    }





    // this function remove single item from the list by passing position
    protected void removeItemFromList(final int  position_item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");

        // Read when the dialog is built, so the message names the row that was tapped.
        String jeu_selection = listItems.get(position_item);
        String msg =    "Voulez-vous supprimer " + jeu_selection + " de la selection ?";
        builder.setMessage(  msg)
                .setCancelable(false)
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            // Removes the adapter's item at that position with
                            // List.remove(Object), which drops the first equal element; since the
                            // list has no duplicates, that is exactly the tapped row.
                            public void onClick(
                                    DialogInterface dialog, int id) {

                                // remove the item from the list
                                listItems.remove(listviewitems.getItemAtPosition(position_item));
                                adapteritem.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Poubelle", Toast.LENGTH_SHORT).show();

                                // Only an emptied list changes the buttons; otherwise they stay
                                // enabled.
                                int taille = listItems.size();
                                if(taille == 0)//disable buttons when the list is empty
                                {
                                    btn_delete_all.setEnabled(false);//disable
                                    btn_emprunter.setEnabled(false);

                                }
                            }
                        })
                .setNegativeButton("Non",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    // this function remove all the items from the list
    protected void removeAllItemFromList() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");


        String msg =    "Voulez-vous supprimer toute la selection ?";
        // Not cancelable, so back or a tap outside does not close the dialog; only Oui or Non do.
        builder.setMessage(  msg)
                .setCancelable(false)
                .setPositiveButton("Oui",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {

                                // remove all items from the list
                                listItems.clear();
                                adapteritem.notifyDataSetChanged();
                                // The only place where the counter is reset.
                                cpt = 0;
                                Toast.makeText(getApplicationContext(), "Poubelle", Toast.LENGTH_SHORT).show();

                                //disable buttons when the list is empty
                                btn_delete_all.setEnabled(false);//disable
                                btn_emprunter.setEnabled(false);//disable
                            }
                        })
                .setNegativeButton("Non",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void confirm_emprunter_dialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Confirmation de l'emprunt !");

        // Builds the confirmation text with one identifier per line; for example, A and B give
        // "A\nB\n".
        String concate = "";
        for (int i = 0 ; i < listItems.size() ; i++)
        {
            concate = concate + listItems.get(i) + "\n" ;//conactianate code barre
        }

        builder.setMessage(concate);


        builder.setCancelable(false);
        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener()
        {
            // The upload runs off the main thread in insert_emprunt_db, which reads listItems
            // again when it starts.
            public void onClick(DialogInterface dialog, int which)
            {
                //***************************************************************************
                //    SAUVEGARDE SUR DATABASE DES JEUX EMPRUNTES
                //**************************************************************************
                // sending the reservation in background thread
                new insert_emprunt_db().execute();

            } });
        builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining leaves the list as it was.
                Toast.makeText(getApplicationContext(), "Abandon", Toast.LENGTH_SHORT).show();
            } });



        builder.show();

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole list; ArrayList is Serializable, which lets it go into the bundle.
        outState.putSerializable(STATE_LIST, listItems);

    }

    // le capteur d'orientation et le dialogue encore affiche s'arretent avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor callbacks so the listener does not outlive the activity.
        myOrientationEventListener.disable();
        // pDialog is still null if no upload was ever started.
        if (pDialog != null) pDialog.dismiss();
    }


// ********************************************************************************************************************
//                                                   CREATE TABLE EMPRUNT
// ********************************************************************************************************************

    //ClasseObject AsyncTask                                    ClasseObject AsyncTask
    class insert_emprunt_db extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Tied to this activity; setCancelable(true) lets the user dismiss it with back while
            // the request keeps running.
            pDialog = new ProgressDialog(scanner_barcode08.this);
            pDialog.setMessage("Ajouter la réservation..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sending the reservation to the server
         * */
        protected String doInBackground(String... args) {

            // Stays empty if the reply has no usable success field, and onPostExecute then reports
            // it like a failure.
            String infos_traitement ="";

            String login = "client_demo";


            String tag = "";
            String concate_jeu = "";
            // Joins identifiers with "*" between them and none after the last: ["A","B","C"] gives
            // "A*B*C", one item gives "A", and an empty list gives "".
            for (int i = 0 ; i < listItems.size() ; i++)
            {
                if(i != listItems.size()-1)
                {
                    tag = "*";
                }else
                {
                    tag = "";
                }

                concate_jeu = concate_jeu + listItems.get(i) + tag;//conactianate code barre

            }


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The POST form fields are a fixed client name and the joined list.
            params.add(new BasicNameValuePair("client",login));
            params.add(new BasicNameValuePair("liste_jeu",concate_jeu));


            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_inserer_emprunt_jeu,
                    "POST", params);
            // check log cat fro response
            Log.d("Create Response", json.toString());


            // check for success tag
            try {
                // getInt throws JSONException if the key is missing or not numeric, and
                // infos_traitement then stays empty.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    infos_traitement = "OK";
                }
                else {
                    // failed to record the reservation
                    infos_traitement = "ERREUR";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return infos_traitement;
            }


        // After completing background task Dismiss the progress dialog
        @Override
        protected void onPostExecute(String infos_traitement) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // Any value other than "OK", including "ERREUR" or the empty string, shows the network
            // error toast.
            if(infos_traitement.equals("OK"))
            {
                Toast.makeText(getApplicationContext(), "La réservation est validée :)", Toast.LENGTH_LONG).show();
            }else
            {
                Toast.makeText(getApplicationContext(), "Probléme réseau !.", Toast.LENGTH_LONG).show();
            }

        }

    }//FIN CLASSE INSERT EMPRUNT




    /**
     * Gives each row one identifier and a delete button. getCount and getItem use the items field,
     * but getView reads the outer listItems, which onCreate passes in as the same list.
     */
    class SelectionAdapter extends BaseAdapter {


        private Context context;
        private ArrayList < String> items;
        private LayoutInflater lyt_Inflater=null;


        public SelectionAdapter(Context context, ArrayList< String> items) {
            this.context = context;
            this.items = items;
        }


        public int getCount() {
            return items.size();  //returns total item in the list
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);  //returns list item at the specified position
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the ID, so IDs shift when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // inflate the layout for each list row


            String Name = listItems.get(position);



            lyt_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row view on every call; convertView is not reused.
            View view_lyt = lyt_Inflater.inflate(R.layout.scanner_barcode06_item_layout, null);
            // get the reference of textViews
            TextView txtnm = view_lyt.findViewById(R.id.txtTitle);
            ImageButton imgbtnDelete = view_lyt.findViewById(R.id.imgbtnDelete);

            txtnm.setText(Name);


            // delete item
            imgbtnDelete.setOnClickListener(new View.OnClickListener() {
                // The position is the row's index when getView ran; removeItemFromList looks up
                // the item again by that index.
                @Override
                public void onClick(View v) {
                    //remove single item
                    removeItemFromList(position);
                }
            });

            return view_lyt;
        }

    }

}
