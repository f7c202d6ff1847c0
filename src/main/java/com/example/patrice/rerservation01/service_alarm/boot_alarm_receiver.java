/*
 * Handles each alarm broadcast with the same check as appli_alarm_service: it reads the stored
 * user name, fetches the user's borrowed games on a background thread, and posts a reminder if the
 * list is not empty. onReceive keeps the broadcast open with goAsync, and the task's onPostExecute
 * closes it with finish on every path. The context from onReceive is kept in ctx because
 * notification runs after onReceive has returned. The reminder uses notification id 0, so it
 * replaces the service's one and is cleared by cancel_notification.
 */
package com.example.patrice.rerservation01.service_alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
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

public class boot_alarm_receiver extends BroadcastReceiver {

    JSONParser jsonParser = new JSONParser();

    // declare un objet JSON array
    JSONArray datas = null;

    // declare un arraylist
    ArrayList<String> liste_jeu_notification = new ArrayList<String>();

    // declare un string
    private static final String TAG_NOM = "jeu";
    private static final String TAG_JEU = "jeu_emprunter";
    private static final String TAG_SUCCESS = "success";

    // Service de récuperation des infos de Nom utilisateur
    public final static String key_nom_utilisateur = "nom_utilisateur";

    private static String requete_service_restitution = "http://games-server.example/WORKAREA/WEBSITE/reservation/requete_service_restitution.php";

    // déclare un string
    String concate;

    // notification
    Context ctx = null;

    // le receiver reste actif jusqu'a la fin de la requete
    PendingResult resultat;

    /**
     * Runs on the main thread, so the network call goes to the AsyncTask; ctx and resultat are set
     * before execute because the task's main-thread steps use both.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // pointe le BROADCASTRECEIVED
        ctx = context;

        // recupere le nom du joueur
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // Null when no name is stored; it is sent unchanged as the client parameter.
        String nom_utilisateur = prefs.getString(key_nom_utilisateur, null);

        // appelle async task
        resultat = goAsync();
        // goAsync keeps the broadcast pending past onReceive's return until resultat.finish is
        // called.
        async_requete_http updateTask = new async_requete_http();
        updateTask.execute(new String[]{nom_utilisateur});
    }


    // notification
    public void notification(String msg) {

        // Uses ctx saved in onReceive, since this runs from onPostExecute after onReceive has
        // returned.
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The default notification sound, played through setSound and repeated by FLAG_INSISTENT
        // below.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setContentTitle("BOOT launcher ...")
                .setSmallIcon(R.drawable.worldwide)

                        // pour le multiples lignes
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        // pour la couleur
                .setColor(ContextCompat.getColor(ctx, android.R.color.black))
                        // pour le son
                .setSound(alarmSound)
                        // pour le PI ..
                .setContentIntent(
                        PendingIntent.getActivity(ctx, 0,
                                new Intent(ctx, cancel_notification.class),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        // repetition vibration permanente...
        Notification notific = mBuilder.build();
        // Auto-cancel stays set, and FLAG_INSISTENT repeats the sound until the notification is
        // cancelled.
        notific.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // déclanchneur notif
        notificationManager.notify(0, notific);
        Log.v("*********", "NOTIFICATION BOOT launcher");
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

            // recoie les arguments...
            client = args[0];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The stored name is the single GET parameter, "client".
            params.add(new BasicNameValuePair("client", client));

            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(requete_service_restitution, "GET", params);

            // Verifie LOG cat response...
            Log.v("********* Affiche format JSON BOOT: ", client + " " + json.toString());

            // verifie la réponse...
            try {

                // json success tag...
                int success = json.getInt(TAG_SUCCESS);
                // Clearing the instance-field list keeps titles from an earlier run from being
                // listed again.
                liste_jeu_notification.clear();

                // Only success 0 carries the game array; other values leave the list empty and no
                // notification is shown.
                if (success == 0) {

                    // ON prend le JSON array TAG = jeu_emprunter soit tout les jeu du joueur
                    datas = json.getJSONArray(TAG_JEU);

                    // cree un loop avec la fonction length...et prendre chaque element
                    for (int i = 0; i < datas.length(); i++) {

                        JSONObject c = datas.getJSONObject(i);
                        // Each entry's title is under "jeu"; with entries A and B the list becomes
                        // [A, B] and the message ends with "A, B".
                        String jeu = c.getString(TAG_NOM);

                        // ajoute ces donnees a la liste de notification...
                        liste_jeu_notification.add(jeu);
                    }
                }

            } catch (JSONException e) {

                // A JSON error stops the loop; titles read before it are kept and still notified.
                e.printStackTrace();
            }

            // Ignored; onPostExecute reads the shared list instead.
            return "none";
        }


        protected void onPostExecute(String s) {

            // Runs on the main thread once doInBackground has finished filling the list.
            int nb_element = liste_jeu_notification.size();

            if (nb_element == 0) {
                // DO NOTHING..

            } else {

                // count number de element dans l'arraylist
                // conversion de l'arraylist en un seul string
                concate = TextUtils.join(", ", liste_jeu_notification);

                // crée un string avec texte et le string contenant la liste...
                String str = "Vous devez rapporter les jeux suivants:  \n " + concate;

                // fonction notification...
                notification(str);
            }
            // Placed after the if/else so the pending broadcast is finished whether or not a
            // notification was posted.
            resultat.finish();
        }
    }
}
