/*
 * Runs as a started service that asks the server which games the stored user still holds and, if
 * there are any, posts a persistent reminder. onStart gets the NotificationManager, then action
 * reads the user name and passes it to an AsyncTask. The task's background step sends the HTTP GET
 * through JSONParser and fills the shared liste_jeu_notification field. Its main-thread step joins
 * that list into one message for showNotification. Notification id 0 is shared with
 * boot_alarm_receiver and cancel_notification, so each of them replaces or clears the same entry.
 */
package com.example.patrice.rerservation01.service_alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.example.patrice.rerservation01.JSONParser;
import com.example.patrice.rerservation01.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class appli_alarm_service extends Service {

    /**
     * Used only from the background thread of async_requete_http to send the GET request and get
     * the reply as a JSONObject.
     */
    JSONParser jsonParser = new JSONParser();

    // déclare un objet JSON array
    JSONArray datas = null;

    // déclare un arraylist
    ArrayList<String> liste_jeu_notification = new ArrayList<String>();

    // déclare un string
    private static final String TAG_NOM = "jeu";
    private static final String TAG_JEU = "jeu_emprunter";
    /**
     * Reply field compared to 0; only that value lets the game array be read, and any other leaves
     * the list empty so nothing is shown.
     */
    private static final String TAG_SUCCESS = "success";

    // Service de récuperation des infos de Nom utilisateur  dans les préférences
    public final static String key_nom_utilisateur = "nom_utilisateur";

    private static String requete_service_restitution = "http://games-server.example/WORKAREA/WEBSITE/reservation/requete_service_restitution.php";

    // décalre un string
    String concate;

    // notification
    private NotificationManager mNM;

    boolean debug_mode = true;


    @Override
    public void onCreate() {

        Log.v("*********", "PLOUF");
    }


    @Override
    public IBinder onBind(Intent intent) {

        // Returning null offers no binding; the service works only through onStart.
        return null;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Clears notification 0, whichever component posted it; relies on onStart having set mNM.
        mNM.cancel(0);

    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.v("*********", "BINGO");

        // notifier
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Must follow the mNM assignment, because showNotification, reached when the request ends,
        // uses it.
        action();

    }


    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }


    private void action() {

        // Same preference file and key as boot_alarm_receiver; the name is null if none is stored
        // and is sent unchanged.
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        String nom_utilisateur = prefs.getString(key_nom_utilisateur, null);

        async_requete_http updateTask = new async_requete_http();
        // The request runs off the main thread, so onStart returns at once and any notification
        // comes later from onPostExecute.
        updateTask.execute(new String[]{nom_utilisateur});
    }


    //------------ACTION/ interrogation de le BASE de DONNEES-------------------
    class async_requete_http extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... args) {

            // valeur a recuperer
            String client;

            // recupere argument
            client = args[0];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("client", client));


            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(requete_service_restitution, "GET", params);

            // Verifie LOG cat response...
            Log.v("********* Retour JSON alarme service: ", client + " " + json.toString());

            // verifie la reponse...
            try {

                // json success tag...
                int success = json.getInt(TAG_SUCCESS);
                // Emptied before each fill so a repeated run does not list games twice; an empty
                // list later means no notification.
                liste_jeu_notification.clear();

                if (success == 0) {

                    // le JSON array  de jeux
                    datas = json.getJSONArray(TAG_JEU);

                    // For the array [{"jeu":"A"},{"jeu":"B"}] the list becomes [A, B].
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject c = datas.getJSONObject(i);

                        String jeu = c.getString(TAG_NOM);

                        // ajoute ces donnees a la liste de notification
                        liste_jeu_notification.add(jeu);
                    }

                }

            } catch (JSONException e) {

                // A JSON error stops parsing here; titles already added stay in the list and are
                // still notified.
                e.printStackTrace();
            }

            // Not used by onPostExecute, which reads the shared list instead.
            return "none";
        }


        protected void onPostExecute(String s) {

            int nb_element = liste_jeu_notification.size();

            if (nb_element == 0) {
                // DO NOTHING..

            } else {
                // count number de element dans l'arraylist
                // conversion de l'arraylist en un seul string
                concate = TextUtils.join(", ", liste_jeu_notification);

                // For [A, B] the message is the fixed sentence, a line break, then "A, B".
                String str = "Vous devez rapporter les jeux suivants:  \n " + concate;

                // fonction notification...
                showNotification(str);


            }

        }
    }


    /*
    ---------- NOTIFICATION -------------
     */
    private void showNotification(String msg) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.setSmallIcon(R.drawable.android);
        builder.setContentTitle("Firsr run");
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Fonction pour annuler la notification dans la barre de notification ...
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0,
                new Intent(this, cancel_notification.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Pour annuler apres action de la notification, mais l'intent precedente reste active ...risque
        builder.setContentIntent(contentIntent);
        // Tapping opens cancel_notification, which cancels id 0; auto-cancel also removes the
        // entry on that tap.
        builder.setAutoCancel(true);

        // vibrate...
        builder.setVibrate(new long[]{0, 200, 100, 200});


        // déclanchneur notif
        Notification notification = builder.build();
        // repetition vibration permanente...
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        // FLAG_INSISTENT repeats sound and vibration until the notification is cancelled; the
        // pattern above waits 0 ms, vibrates 200 ms, pauses 100 ms, vibrates 200 ms. Id 0 replaces
        // any earlier reminder.
        mNM.notify(0, notification); // fonction notification dans la barre de notification...
        Log.v("*********", "NOTIFICATION first run ..");
    }

}
