/*
 * Sends a fixed game name, image address and barcode to a server update script and waits for the
 * answer. debug() starts update_jeu and blocks on get() until the task returns. The task returns
 * "OK" when the server's success code is 1, "FAIL" for any other code, and null when the reply
 * cannot be read.
 */
package com.example.patrice.rerservation01;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class debug {

    private static String url_update_jeu = "http://reservation.example/WORKAREA/WEBSITE/reservation/update_request.php";
    JSONParser jsonParser = new JSONParser();

    private static final String TAG_SUCCESS = "success";
    private String retour = null;

    /**
     * Declared with a void return type, so this is an ordinary method that shares the class name,
     * not a constructor; it runs only when called.
     */
    void debug(){

        String game_name = "A l'abordage ! - Der schwarze pirat";
        String filename = "7622210713803.jpeg";
        // The image address is the server folder followed by the file name, which is the barcode
        // plus ".jpeg".
        String image_store_path = "http://reservation.example/WORKAREA/WEBSITE/reservation/Capture/" + filename;
        String barcode = "7622210713803";


        try {
            // get() blocks the calling thread until doInBackground returns. Interruption or an
            // exception inside the task leaves retour at its earlier value, which is null on the
            // first call.
            retour = new update_jeu().execute(game_name, image_store_path, barcode).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if ("OK".equals(retour)) {
        }


    }

    /**
     * Expects three arguments in this order: name, image address and barcode, posted as "nom",
     * "image" and "barcode".
     */
    class update_jeu extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... args) {
            String nom = args[0];
            String image = args[1];
            String barcode = args[2];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("nom", nom));
            params.add(new BasicNameValuePair("image", image));
            params.add(new BasicNameValuePair("barcode", barcode));


            // sending modified data through http request
            JSONObject json = jsonParser.makeHttpRequest( url_update_jeu, "POST", params);

            // Stays null when the "success" field is missing or not an integer, because the catch
            // block does not assign it.
            String reponse = null;


            try {
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    reponse = "OK";
                }
                else{
                    reponse = "FAIL";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return reponse;
        }

        @Override
        protected void onPostExecute(String reponse) {

        }
    }

}
