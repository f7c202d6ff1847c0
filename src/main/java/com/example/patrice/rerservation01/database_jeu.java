/*
 * Downloads the list of games from a server script on a background task and shows it in a list;
 * tapping a row returns that game's name to the calling activity. onCreate starts
 * charger_liste_jeux_db. Its doInBackground fills the shared liste_jeux with one id and name map
 * per game, and its onPostExecute binds that list to the rows through a SimpleAdapter. The item
 * listener reads the name from the tapped row's view, and pullFxn finishes with RESULT_OK and that
 * name as an extra.
 */
package com.example.patrice.rerservation01;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class database_jeu extends ListActivity {
    // Declaring Your View and Variables

    public static final String EXTRA_STRING_NAME = "extraStringName";

    // Progress Dialog
    private ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    /**
     * Each entry maps TAG_ID and TAG_NAME to strings. It is filled on the background thread and
     * read by the adapter only after the task has finished.
     */
    ArrayList<HashMap<String, String>> liste_jeux;
    // url to get all products list
    private static String url_all_products = "http://reservation.example/WORKAREA/WEBSITE/reservation/test_db.php";

    // JSON Node names

    private static final String TAG_ID = "id";
    /**
     * Field names expected in the server reply: an integer success code, an array under
     * "products", and an "id" and a "nom" for each element.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_NAME = "nom";
    private static final String TAG_PRODUCTS = "products";


    // Products JSONArray
    JSONArray products = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_all_elements);

        // Hashmap for ListView
        liste_jeux = new ArrayList<>();

        Toast.makeText(getApplicationContext(), "coucou ...", Toast.LENGTH_SHORT).show();
        // Loading products in Background Thread
        new charger_liste_jeux_db().execute();

        // Get listview
        ListView lv = getListView();
        // on selecting single product

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {

                // Récuperation de la référence du nom du jeu
                TextView v = itemView.findViewById(R.id.name);

                // Récupération de la valeur du nom du jeu
                CharSequence jeu_selection = v.getText();


                // Transmettre le nom du jeu choisie à l'activité principale
                pullFxn((String)jeu_selection);

                Toast.makeText(getApplicationContext(), "Click" + v.getText(), Toast.LENGTH_LONG).show();

            }
        });

    }


    /**
     * Sets RESULT_OK with the name under EXTRA_STRING_NAME and then finishes, so the caller's
     * onActivityResult receives it.
     */
    private void pullFxn(String jeu_selection) {

        Intent iData = new Intent();
        iData.putExtra(EXTRA_STRING_NAME, jeu_selection );
        setResult(RESULT_OK, iData);


        finish();
    }

    // le dialogue encore affiche s'arrete avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null) pDialog.dismiss();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // if result code 100
        super.onActivityResult(requestCode, resultCode, data);
        // When a started activity returns result code 100, this screen relaunches itself with its
        // own intent, which downloads the list again from the server.
        if(resultCode == 100){
            Intent intent = getIntent();
            finish();
            startActivity(intent);

        }
    }


    /**
     * Background Async Task to Load all product by making HTTP Request
     * */

    class charger_liste_jeux_db extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(database_jeu.this);
            pDialog.setMessage("Consultation de la database des jeux. Patience ...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen stays blocked until the download completes.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * getting All products from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);

            // Check your log cat for JSON reponse
            Log.d("Tous les jeux: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Only success == 1 fills the list. Any other code, or a JSON error, leaves
                // liste_jeux empty and the list shows no rows.
                if (success == 1) {
                    // products found
                    // Getting Array of Products
                    products = json.getJSONArray(TAG_PRODUCTS);

                    // looping through All Products
                    for (int i = 0; i < products.length(); i++) {
                        // A missing "id" or "nom" throws and ends the loop, but rows already added
                        // are kept and still displayed.
                        JSONObject c = products.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString(TAG_ID);
                        String name = c.getString(TAG_NAME);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_ID, id);
                        map.put(TAG_NAME, name);

                        // adding HashList to ArrayList
                        liste_jeux.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The return value is unused; the data reaches onPostExecute through liste_jeux.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String reponse) {
            // dismiss the dialog after getting all products
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // Runnable at once.
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    ListAdapter adapter = new SimpleAdapter(
                            database_jeu.this, liste_jeux,
                            R.layout.liste_jeux_row_layout, new String[] { TAG_ID,
                            TAG_NAME}, new int[] { R.id.pid, R.id.name });
                    // updating listview
                    setListAdapter(adapter);
                }
            });

        }
    }

}
