/*
 * Shows the current user's borrowed games, loaded from a server, and lets the user return one that
 * is still out. onCreate reads the user name and a position flag from the "PREFERENCE"
 * preferences, sets up the action bar and starts charger_emprunts. That task GETs the loans with
 * the user as "client", builds DB_Response, and binds either liste_restitution_adapter or a
 * one-line message list. Each row's button opens a confirm dialog only when the position flag is
 * "inside"; confirming runs retour_jeu, which POSTs the entry id and game name and closes the
 * screen. Both tasks share pDialog.
 */
package com.example.patrice.rerservation01;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class restituer_jeu extends AppCompatActivity
{
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and onPostExecute and
     * onDestroy dismiss whichever is current.
     */
    private ProgressDialog pDialog;

    /**
     * jParser serves the loan list request and jsonParser serves the return request.
     */
    JSONParser jParser = new JSONParser();
    JSONParser jsonParser = new JSONParser();

    JSONArray datas = null;
    private static String url_requete_emprunts = "http://reservation.example/WORKAREA/WEBSITE/reservation/requete_emprunts.php";

    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the loan array in the list response; the other tags name the fields read from each
     * element of that array.
     */
    private static final String TAG_JEU  = "jeu_emprunter" ;
    private static final String TAG_NOM = "jeu";
    private static final String TAG_DATE_RETRAIT = "date_retrait";
    private static final String TAG_DATE_RETOUR = "date_retour";
    private static final String TAG_TIME_RETRAIT = "time_retrait";
    private static final String TAG_TIME_RETOUR = "time_retour";
    private static final String TAG_STATUT= "statut";
    private static final String TAG_ID = "id";

        private liste_restitution_adapter instance_listview_adapter;
        /**
         * Filled in charger_emprunts and handed to the adapter as the same list object, so a row
         * position indexes identical entries in DB_Response and elements_liste.
         */
        private ArrayList<Jeu_Listing> DB_Response;

    /**
     * Keys read from the "PREFERENCE" shared preferences in onCreate.
     */
    public static final String      key_nom_utilisateur  = "nom_utilisateur";
    public static final String      key_position_gps     = "position_ONsemi";

    String nom_utilisateur ="";
    String position_gps ="";

    boolean debug_mode=true;

    private ListView lv;
    /**
     * Single-entry list shown when the server reports no loans or the load fails.
     */
    private String affiche_message[]= {"Aucun jeu n'a été emprunté"};


    private static String url_restituer_emprunts = "http://reservation.example/WORKAREA/WEBSITE/reservation/restituer_jeu.php";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);setContentView(R.layout.restituer_jeu_layout);

        nom_utilisateur=getSharedPreferences("PREFERENCE" , Context.MODE_PRIVATE).getString(key_nom_utilisateur,null);
        // Only the value "inside" enables the return confirmation in getView; any other value gets
        // the warning dialog.
        position_gps=getSharedPreferences("PREFERENCE" , Context.MODE_PRIVATE).getString(key_position_gps,null);

        // Devices whose Build.BRAND is "generic" always get "inside", whatever was stored.
        if(Build.BRAND.equalsIgnoreCase("generic")) {position_gps ="inside";}

        getSupportActionBar().setTitle("Emprunts de " + nom_utilisateur);
        getSupportActionBar().setLogo(R.drawable.user);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The list loads once per creation of the activity; nothing reloads it afterwards.
        new charger_emprunts().execute();
    }

    // le dialogue encore affiche s'arrete avec l'ecran
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pDialog is null until a task has shown one, hence the check.
        if (pDialog != null) pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            // The action bar's up arrow closes this screen; any other item goes to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // ----------------------------------------------------------------------------------
    class retour_jeu extends AsyncTask<String, String, String> {

        /**
         * retour_jeu sends one return request; its dialog is cancelable, so the user can close it
         * while the request keeps running.
         */
        @Override
        protected void onPreExecute() { super.onPreExecute();

            pDialog = new ProgressDialog(restituer_jeu.this);
            pDialog.setMessage("Dépôt du jeu...mise à jour de la database");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        /**
         * args[0] is the loan entry id (posted as "id") and args[1] the game name (posted as
         * "jeu"); the local named position holds that id.
         */
        protected String doInBackground(String... args)
        {
            JSONObject json;

            try {
                String position=args[0];
                String jeu=args[1];

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", position));
                params.add(new BasicNameValuePair("jeu", jeu));
                // getting JSON Object
                json = jsonParser.makeHttpRequest(url_restituer_emprunts, "POST", params);

                Log.v("Retour du jeu", json.toString());

                int success = json.getInt(TAG_SUCCESS);

                // Only success == 1 counts as returned; any other value, or a JSONException, falls
                // through to return null.
                if (success == 1) {

                    // If we are successfull, return to the calling function
                    Intent i = getIntent();
                    // Result code 100 goes back on the launching intent to whichever screen
                    // started this activity.
                    setResult(100, i);finish();
                    return "OK";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the UI thread: null means failure and shows the retry toast, "OK" shows the
         * thanks toast and clears the notifications.
         */
        protected void onPostExecute(String reponse) {

            pDialog.dismiss();
            if (reponse == null)
            {
                Toast.makeText(getApplicationContext(),"Le jeu n'a pas été rendu, essayer encore une fois !",Toast.LENGTH_LONG ).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(),"Jeu rendu, merci :) ",Toast.LENGTH_LONG ).show();

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not just one tied to
                // this game.
                mNotificationManager.cancelAll();
            }

            // The screen closes in both cases, so after a failure the user must reopen it to try
            // again.
            finish();
        } //onPostExecute
    }
    // ----------------------------------------------------------------------------------
    class charger_emprunts extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            // This dialog is not cancelable, so the screen stays blocked until the list has
            // loaded.
            super.onPreExecute();pDialog = new ProgressDialog(restituer_jeu.this);
            pDialog.setMessage("Chargement ...Patience.");pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);pDialog.show();
        }

        /**
         * The flag starts as "" and becomes "OK" for success 1 or "NONE" for success 0; any other
         * value or a JSON error leaves it "".
         */
        protected String doInBackground(String... args)
        {
            JSONObject json;

            String flag_restituer="";
            String id;
            String jeu;
            String statut;
            String date_retrait;
            String time_retrait;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("client", nom_utilisateur));
            // Blocking GET, with the user name sent as the "client" parameter.
            json = jParser.makeHttpRequest(url_requete_emprunts, "GET", params);
            Log.v("Affiche format JSON: ", json.toString());

                try
                {
                    int success = json.getInt(TAG_SUCCESS);

                    if (success == 1)
                    {flag_restituer="OK";
                        datas = json.getJSONArray(TAG_JEU);
                        // Storing  JSON item in a Variable
                        DB_Response = new ArrayList<Jeu_Listing>();

                        // Each element becomes a Jeu_Listing of id, name, status, pickup date and
                        // time, and return date and time, in that order.
                        for (int i = 0; i < datas.length(); i++)
                        {
                            JSONObject c = datas.getJSONObject(i);
                            id = c.getString(TAG_ID);
                            jeu = c.getString(TAG_NOM);
                            statut = c.getString(TAG_STATUT);
                            date_retrait = c.getString(TAG_DATE_RETRAIT);
                            time_retrait = c.getString(TAG_TIME_RETRAIT);
                            DB_Response.add(new Jeu_Listing(id, jeu, statut, date_retrait, time_retrait, c.getString(TAG_DATE_RETOUR), c.getString(TAG_TIME_RETOUR)));
                        }
                    }
                    if (success == 0) {flag_restituer="NONE";}
                }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                        return (flag_restituer);
        }
        protected void onPostExecute(String flag_restituer)
        {
            pDialog.dismiss();
            // The ListView is looked up here, after loading, rather than in onCreate.
            lv = findViewById(R.id.lv_emprunts);

            // Only "OK" binds the loan adapter; both "NONE" and "" show affiche_message with no
            // divider.
            if (flag_restituer.equals("OK"))
            {
                instance_listview_adapter = new liste_restitution_adapter(DB_Response);
                lv.setAdapter(instance_listview_adapter);
            }
            else
            {
                ArrayAdapter<String> itemsAdapter =new ArrayAdapter<String>(restituer_jeu.this, android.R.layout.simple_list_item_1, affiche_message);
                lv.setDivider(null);
                lv.setAdapter(itemsAdapter);
            }
        }
    }

    // ************************************** Class liste d'adapter ********************
    public class liste_restitution_adapter extends BaseAdapter
    {
        /**
         * This is the same list object as DB_Response, so the click handlers can read either one
         * by position.
         */
        public ArrayList<Jeu_Listing> elements_liste;

        private liste_restitution_adapter(ArrayList<Jeu_Listing> emprunts)
        {
            elements_liste = emprunts;
        }

        @Override
        public int getCount() {
            return elements_liste.size(); // total number of elements in the list
        }

        @Override
        public Object getItem(int i) {
            // Returns the row position, not the Jeu_Listing; getItemId does the same.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        // ******************************
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // The row layout is inflated only when no recycled view is given, and its TextViews
            // are cached in the view's tag; the button is looked up again on every call.
            ViewHolder viewHolder;
            if (convertView == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_profile04, parent,false);

                viewHolder = new ViewHolder();
                viewHolder.id = convertView.findViewById(R.id.id);
                viewHolder.jeu = convertView.findViewById(R.id.jeu);
                viewHolder.statut = convertView.findViewById(R.id.statut);
                viewHolder.date_heure_retrait = convertView.findViewById(R.id.date_heure_retrait);
                viewHolder.date_heure_retour = convertView.findViewById(R.id.date_heure_retour);


                convertView.setTag(viewHolder);
            }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            // Shows a 1-based row number rather than the entry id: position 0 shows "1".
            viewHolder.id.setText(String.valueOf(position+1));
            viewHolder.jeu.setText("" + elements_liste.get(position).getJeu());

            // "retour" shows "Statut : Rendu" and "retrait" shows "Statut : Emprunt"; any other
            // status leaves whatever text the recycled view already held.
            if(elements_liste.get(position).getStatut().equals("retour")){viewHolder.statut.setText("Statut : Rendu");}
            if(elements_liste.get(position).getStatut().equals("retrait")){viewHolder.statut.setText("Statut : Emprunt");}

            final Button btn_delete = convertView.findViewById(R.id.btn_delete);

            final String infos_retrait ="Retrait: " + elements_liste.get(position).getDateRetrait()+ " à " + elements_liste.get(position).getTimeRetrait();
            viewHolder.date_heure_retrait.setText(infos_retrait);

            String infos_retour ="";

            // An empty return date clears the return line, so a game still out shows only its
            // pickup line.
            int len=elements_liste.get(position).getDateRetour().length();
            if(len==0){infos_retour ="";}
                else
                {
                    infos_retour="Retour: " + elements_liste.get(position).getDateRetour() + " à " + elements_liste.get(position).getTimeRetour();
                }
            viewHolder.date_heure_retour.setText(infos_retour);


            // Returned rows hide the button; visibility is set in both branches because row views
            // are recycled.
            if (DB_Response.get(position).getStatut().equals("retour"))
            {
                btn_delete.setVisibility(View.GONE);
            }
            else
                {
                        btn_delete.setVisibility(View.VISIBLE);
                        if(position_gps.equals("inside"))
                        {
                            btn_delete.setClickable (true);

                                btn_delete.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {

                                        // position is final, so each listener reads the entry of
                                        // the row it was bound to.
                                        final String titre_jeu = DB_Response.get(position).getJeu();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(restituer_jeu.this);
                                        builder.setTitle("Restitution du jeu \n" + titre_jeu);
                                        builder.setMessage("Déposer le jeu ?");
                                        builder.setCancelable(false);

                                        builder.setPositiveButton("Oui", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog,int which)
                                            {
                                                // The entry id becomes args[0] and the game name
                                                // args[1] of retour_jeu.
                                                String id   = DB_Response.get(position).getId();
                                                String jeu  = elements_liste.get(position).getJeu() ;

                                                new retour_jeu().execute(id,jeu);
                                            }
                                        });

                                        builder.setNegativeButton("Non", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog,int which)
                                            {
                                                // Declining only shows a toast; nothing is sent.
                                                Toast.makeText(getApplicationContext(),"Abandon",Toast.LENGTH_SHORT ).show();
                                            }
                                        });

                                            builder.show();
                                    }
                                });
                        }
                            else
                            {
                                btn_delete.setClickable (true);
                                btn_delete.setOnClickListener(new View.OnClickListener()
                                {
                                public void onClick(View v)
                                {
                                    // This dialog only closes itself; no return request is made
                                    // from this branch.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(restituer_jeu.this);
                                    builder.setTitle("Attention :");

                                    builder.setMessage("Vous devez être sur le site de ONsemi pour valider la restitution du jeu !"); builder.setCancelable(false);

                                    builder.setPositiveButton("Fermer", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                }
                                }); //btn_delete.
                            }
                }
            return convertView;
        }

        // ===========================================================================================
            public class ViewHolder
            {
                /**
                 * Caches the five TextViews of one row layout, so recycled rows skip the
                 * findViewById lookups.
                 */
                TextView id;
                TextView jeu;
                TextView statut;
                TextView date_heure_retrait;
                TextView date_heure_retour;

            }
        }

}
