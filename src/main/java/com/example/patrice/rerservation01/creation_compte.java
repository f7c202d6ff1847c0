/*
 * Registers the user by rebuilding a typed "prenom.nom" entry into a full company email address,
 * asking the user to confirm it, and then posting it to a server validation script on a background
 * task. The click listener builds the address and keeps the capitalized surname in the shared
 * field utilisateur. The confirmation dialog starts user_enregistrement_db, whose doInBackground
 * maps the server's success code to a status string and, on acceptance, saves the surname and a
 * first-run flag in the "PREFERENCE" preferences. onPostExecute then shows a toast for each
 * status. On success it also starts the alarm service, schedules it to repeat every minute and
 * finishes with a result.
 */
package com.example.patrice.rerservation01;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.patrice.rerservation01.service_alarm.appli_alarm_service;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class creation_compte extends AppCompatActivity {
    /**
     * Preference key under which the surname is saved after a successful registration; it is
     * public so other classes can read the same entry.
     */
    public static final String key_nom_utilisateur = "nom_utilisateur";
    private Button btn_register;
    /**
     * Shared by the AsyncTask, which creates and dismisses it, and by onDestroy, which dismisses
     * it if the screen is destroyed while the dialog is still showing.
     */
    private ProgressDialog pDialog;
    private EditText inputEmail;

    JSONParser jsonParser = new JSONParser();
    /**
     * Server script that receives the "email" parameter by POST and answers with a JSON object
     * holding an integer "success" code.
     */
    private static String url_user_enregistrement = "http://reservation.example/WORKAREA/WEBSITE/reservation/validation_client.php";
    private static final String TAG_SUCCESS = "success";
    SharedPreferences sharedpreferences;
    Activity context = this;

    /**
     * Both fields are written by the click listener on the UI thread and read later by the
     * background task, so utilisateur holds the surname of the most recently rebuilt address.
     */
    String email = "";
    String utilisateur = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enregistrement_layout04);

        // Action BAr
        getSupportActionBar().setTitle("   " + "Compte utilisateur");
        // montre le symbole home et son logo
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.key);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        inputEmail = findViewById(R.id.tv_email);
        btn_register = findViewById(R.id.btn_register);

        btn_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                email = inputEmail.getText().toString().trim();

                if (!email.isEmpty()) {
                    // Only the first dot counts: both the check below and the split that follows
                    // use it.
                    int pos = email.indexOf(".");

                    // sans point, ou sans prenom avant ou nom apres le point
                    if (pos<=0 || pos==email.length()-1) {
                        Toast.makeText(getApplicationContext(), "L'email ne contient pas le point de séparation !", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // "prenom.nom" -> "Prenom.Nom@entreprise.example"
                        String s1 = email.substring(0, email.indexOf("."));
                        String s2 =  email.substring(email.indexOf(".") + 1);

                        // Only the first letter is upper-cased and the rest is kept unchanged, so
                        // "jean" becomes "Jean" and "dupont" becomes "Dupont", giving
                        // "Jean.Dupont" followed by the fixed domain.
                        String str_prenom = s1.substring(0, 1).toUpperCase() + s1.substring(1);
                        String str_nom = s2.substring(0, 1).toUpperCase() + s2.substring(1);
                        email = str_prenom + "." + str_nom + "@entreprise.example";
                        // Only the capitalized surname is kept; it reaches the preferences only if
                        // the server accepts the address.
                        utilisateur = str_nom;
                        requete_verif_email(email);
                    }
                }

                else {
                    Toast.makeText(getApplicationContext(), "Veuillez saisir votre email Entreprise!", Toast.LENGTH_LONG).show();
                }

            }
        });


    }


    /**
     * Shows the rebuilt address and sends nothing unless "Oui" is pressed. The dialog is not
     * cancelable, so the user must choose one of the two buttons.
     */
    private void requete_verif_email(final String email){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation de votre Email !");
        builder.setMessage(email);

        builder.setCancelable(false);
        builder.setPositiveButton(
                "Oui",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task instance is created on each confirmation because an AsyncTask
                        // can be executed only once.
                        new user_enregistrement_db().execute(email);
                    }
                });

        builder.setNegativeButton(
                "Non",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Abandon", Toast.LENGTH_SHORT).show();
                    }
                });
        builder.show();

    }


    /**
     * Checks the address off the UI thread and returns "ERREUR", "UNKNOWN" or "OK". It returns an
     * empty string when the success code is none of 0, 1 or 2, and in that case onPostExecute
     * shows nothing.
     */
    class user_enregistrement_db extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(creation_compte.this);
            pDialog.setMessage("Enregistrement ...");
            pDialog.setIndeterminate(false);
            // The user may dismiss the spinner, but the task keeps running and its result is still
            // handled.
            pDialog.setCancelable(true);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... args) {
            String email = args[0];
            List <NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            JSONObject json = jsonParser.makeHttpRequest(url_user_enregistrement, "POST", params);
            Log.v(" ****** Create account" , json.toString() );
            String infos_traitement = "";

            try {
                // Mapping: 0 gives "ERREUR", 1 gives "UNKNOWN", 2 gives "OK". A missing or
                // non-integer "success" field throws and is reported as "ERREUR".
                int success = json.getInt(TAG_SUCCESS);

                if (success == 0) {
                    infos_traitement = "ERREUR";
                }

                if (success == 1) {
                    infos_traitement = "UNKNOWN";
                }

                if (success == 2){
                    infos_traitement = "OK";
                    // Runs on the background thread before onPostExecute. commit writes
                    // synchronously, and isFirstRun set to false records that registration is
                    // done.
                    sharedpreferences = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(key_nom_utilisateur,  utilisateur);
                    editor.putBoolean("isFirstRun", false);
                    editor.commit();
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                infos_traitement = "ERREUR";
            }

            return infos_traitement;
        }


        @Override
        protected void onPostExecute(String infos_traitement) {
            // Dismissed before any branch so the dialog never stays up, whatever the status.
            pDialog.dismiss();


            if (infos_traitement.equals("ERREUR")) {
                Toast.makeText(getApplicationContext(), "Problème réseau !.", Toast.LENGTH_LONG).show();
            }

            if (infos_traitement.equals("UNKNOWN")) {
                Toast.makeText(getApplicationContext(), "Utilisateur non reconnu, essayer encore une fois !", Toast.LENGTH_LONG).show();
            }

            if (infos_traitement.equals("OK")) {

                // The same intent both starts the service now and becomes the PendingIntent, so
                // every alarm restarts that same service.
                Intent intent = new Intent(creation_compte.this, appli_alarm_service.class);
                startService(intent);
                // Set the alarm here.
                PendingIntent pendingIntent = PendingIntent.getService(creation_compte.this, 0, intent, 0);
                AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // Example: if now is T, the first alarm fires at T + 60000 ms and then every 60000
                // ms; RTC_WAKEUP wakes the device for each one.
                long alarmStartTime = System.currentTimeMillis();
                long alarmExecuteInterval = 60 * 1000 ;  // en millisecondes
                long start_time = alarmStartTime + alarmExecuteInterval;
                alarm.setRepeating(AlarmManager.RTC_WAKEUP ,  start_time , alarmExecuteInterval, pendingIntent);
                Log.v("*********", "First run Alarm Settings ");
                Toast.makeText(getApplicationContext(), "Inscription réussie au club LUDO , à vous de jouez ! :)", Toast.LENGTH_LONG).show();

                Intent intention = new Intent();
                // Returns result code 1234 to the calling activity before closing; the Intent
                // carries no extras.
                setResult(1234, intention);
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Closes every activity of the task and then ends the process, so pressing back here quits
        // the app instead of returning to the caller.
        finishAffinity();
        System.exit(0);
    }

    // le dialogue encore affiche s'arrete avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Avoids a leaked window when the activity is destroyed while the progress dialog is
        // showing.
        if (pDialog != null) pDialog.dismiss();
    }

}
