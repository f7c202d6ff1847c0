/*
 * Records a barcode unknown to the server against a game name typed by the user. The barcode
 * arrives in the "barcode" extra. On confirm, a background task posts the name, an empty image and
 * the barcode to the update script. The server's answer decides whether the screen returns the
 * name under TAG_NAME or stays open with a toast.
 */
package com.example.patrice.rerservation01;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// Saisie du jeu d'un code barre inconnu de la base : le code barre est enregistre pour ce jeu
public class traitement_03 extends AppCompatActivity {

    /**
     * Server script that records the barcode for the named game.
     */
    private static String url_update_jeu = "http://reservation.example/WORKAREA/WEBSITE/reservation/update_request.php";
    private static final String TAG_SUCCESS = "success";
    /**
     * One parser per screen; makeHttpRequest keeps no state between calls.
     */
    JSONParser jsonParser = new JSONParser();

    private EditText et_nom_jeu;
    private String barcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traitement_03_layout);
        // retour sans saisie : traitement_scanner03 garde le nom "vide"
        setResult(RESULT_CANCELED, new Intent().putExtra("TAG_NAME", "vide"));

        // Null if the caller sets no "barcode" extra; it is then sent as an empty value, because
        // JSONParser encodes null values as "".
        barcode = getIntent().getStringExtra("barcode");
        ((TextView) findViewById(R.id.tv_barcode)).setText(barcode);
        et_nom_jeu = findViewById(R.id.et_nom_jeu);

        findViewById(R.id.btn_valider).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nom = et_nom_jeu.getText().toString().trim();
                if (nom.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Veuillez saisir le nom du jeu !", Toast.LENGTH_LONG).show();
                } else {
                    // Argument order matters: doInBackground reads args[0] as the name, args[1] as
                    // the image (always empty here) and args[2] as the barcode.
                    new update_jeu().execute(nom, "", barcode);
                }
            }
        });
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it; only onPostExecute
     * touches the screen's result.
     */
    class update_jeu extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("nom", args[0]));
            params.add(new BasicNameValuePair("image", args[1]));
            params.add(new BasicNameValuePair("barcode", args[2]));
            JSONObject json = jsonParser.makeHttpRequest(url_update_jeu, "POST", params);

            String reponse = null;
            try {
                // JSONParser returns an empty object when the request fails, so getInt throws here
                // and the answer is null, just as for any success value other than 1.
                if (json.getInt(TAG_SUCCESS) == 1) reponse = args[0];
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reponse;
        }

        @Override
        protected void onPostExecute(String reponse) {
            // A null answer leaves the screen open so the user can correct the name and try again.
            if (reponse == null) {
                Toast.makeText(getApplicationContext(), "Jeu inconnu de la base !", Toast.LENGTH_LONG).show();
            } else {
                Intent data = new Intent();
                data.putExtra("TAG_NAME", reponse);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
