/*
 * Lists every game fetched from a server, filters the list as the user types in a search field,
 * and shows a cart menu item while a "size" key exists in "debug_PREFERENCE". onCreate waits for
 * ProcessJSON to finish, so liste_jeux and nb_retraits are filled before the title and
 * CustomAdapter are built. Tapping a game whose status is "retrait" shows an unavailable dialog;
 * any other game opens emprunter_by_listview with its name as the "jeu" extra. onCreate also sets
 * up the global ImageLoader configuration.
 */
package com.example.patrice.rerservation01;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class retrait_01 extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    Menu menu;

    MenuItem toti;

    Menu mMenu;

    SearchView search_view;
    ListView listView;

    /**
     * Holds the "result" array of the last parsed response.
     */
    JSONArray element = null;
    /**
     * ProcessJSON returns this list on every path, so tempo ends up pointing to this same list
     * object.
     */
    ArrayList<HashMap<String, String>> AppArrList = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> tempo = new ArrayList<HashMap<String, String>>();

    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    String[] imageUrls;
    CustomAdapter adapter;
    ArrayList<Listview_games> liste_jeux = new ArrayList<Listview_games>();
    private Activity activity;

    private ArrayList<HashMap<String, String>> MyArr = new ArrayList<HashMap<String, String>>();
    private String[] data;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);setContentView(R.layout.essai_layout);

        listView = findViewById(R.id.list_view);
        search_view = findViewById(R.id.search_view);

        imageUrls = new String[500];
        String urlString = "http://reservation.example/WORKAREA/WEBSITE/reservation/query05.php";
        try
        {
            // get() blocks the UI thread until the background parse ends; on interruption or
            // failure the error is printed and the screen carries on with whatever liste_jeux
            // holds.
            tempo = new ProcessJSON().execute(urlString).get();
        }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
        int nb_jeu=liste_jeux.size();

        // With 12 games of which 3 have status "retrait", the title reads "   Jeux CEX 12 (3)".
        getSupportActionBar().setTitle("   Jeux CEX " + nb_jeu + " ("+nb_retraits+")");

        // get de l'icone de l'objet
        getSupportActionBar().setLogo(R.drawable.books);
        getSupportActionBar().setDisplayShowHomeEnabled(true); getSupportActionBar().setDisplayUseLogoEnabled(true);

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Loader threads run two steps below normal priority, with one cached size per image in
        // memory, MD5-based disk cache file names and a 50 MB disk cache.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO makes the most recently requested image load first, which favours rows currently
        // being scrolled into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
// Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());

        // The adapter is built only after the blocking load, so it starts from the full list.
        adapter= new CustomAdapter(getApplicationContext(), liste_jeux);
        listView.setAdapter(adapter);
        search_view.setOnQueryTextListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // "retrait" marks a game already taken; such a game cannot be opened for
                // borrowing.
                if (liste_jeux.get(position).getStatut().equals("retrait"))
                {
                    dialog_indisponible_retrait();
                }
                else
                {
                    Intent i = new Intent(getApplicationContext(), emprunter_by_listview.class);
                    String nom = liste_jeux.get(position).getNom();
                    i.putExtra("jeu", nom);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Each keystroke runs the adapter's Filter; returning false lets the SearchView apply its
        // default handling too.
        adapter.getFilter().filter(newText);
        return false;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {return false;}

    /**
     * Counts the elements with status "retrait"; ProcessJSON adds to it without resetting, so each
     * run adds on top of the previous count.
     */
    int nb_retraits=0;
// ======================================================

    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menu=menu;
        getMenuInflater().inflate(R.menu.test_menu, menu);
        mMenu = menu;

        // The cart item is hidden by default and shown with its icon only when the "size" key
        // exists.
        mMenu.findItem(R.id.action_panier).setVisible(false);

        SharedPreferences sp = getSharedPreferences("debug_PREFERENCE" , Context.MODE_PRIVATE);
        boolean key_existe = sp.contains("size");

        if (key_existe)
        {
            mMenu.findItem(R.id.action_panier).setVisible(true);
            mMenu.findItem(R.id.action_panier).setIcon(getResources().getDrawable(R.drawable.shopping_cart));
        }
        return true;
    }
// ======================================================

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            // The cart item opens the cart screen; the about item is consumed without any action.
            case R.id.action_panier:
                ouvrir_panier();
                break;
            case R.id.action_a_propos:
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
// ======================================================

    public void ouvrir_panier()
    {
        // The cart screen is opened without a "jeu" extra, unlike a tap on a list row.
        Intent i = new Intent(getApplicationContext(), emprunter_by_listview.class);
        startActivity(i);

        Toast.makeText(getApplicationContext()," F1 ",Toast.LENGTH_SHORT).show();
    }
// ======================================================

    public void f2()
    {
        Toast.makeText(getApplicationContext()," F2 ",Toast.LENGTH_SHORT).show();
    }

	// ======================================================
    @Override
    public void onRestart()
    {
        super.onRestart();

        SharedPreferences sp = getSharedPreferences("debug_PREFERENCE" , Context.MODE_PRIVATE);
        // Rechecks the "size" key whenever the user comes back to this screen, so the cart item
        // follows the current preference state.
        boolean key_existe = sp.contains("size");

        if (key_existe)
        {
            mMenu.findItem(R.id.action_panier).setVisible(true);
            mMenu.findItem(R.id.action_panier).setIcon(getResources().getDrawable(R.drawable.shopping_cart));
        }
        else
        {
            mMenu.findItem(R.id.action_panier).setVisible(false);
        }
    }
// ======================================================

    private void dialog_indisponible_retrait()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(retrait_01.this);
        builder.setTitle("Attention !");
        // Informational only: closing the dialog just shows a toast.
        builder.setMessage("Ce jeux est dans disponible, s'adresser à l'emprunteur indiquer ci-dessous");
        builder.setCancelable(false);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
                Toast.makeText(getApplicationContext(),"Abandon",Toast.LENGTH_SHORT ).show();
            }
        });
        builder.show();
    }
// ======================================================

    class newHTTPDataHandler
    {
        /**
         * Holds the last body read; a new handler is created for each task, so it starts as null.
         */
        String stream = null;

        public newHTTPDataHandler() {}

        // Reads the whole response body when the server answers 200, otherwise returns null
        public String GetHTTPData(String urlString)
        {
            HttpURLConnection urlConnection = null;
            try
            {
                URL url = new URL(urlString);
                // The response lines are joined without separators, so the body's newlines are
                // dropped; the connection is always disconnected in finally.
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        sb.append(line);
                    }
                    stream = sb.toString();
                }
            }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            return stream;
        }
    }// ======================================================

    private class ProcessJSON extends AsyncTask<String, Void, ArrayList>
    {
        protected void onPreExecute() { }

        /**
         * A null body returns at once and leaves liste_jeux untouched.
         */
        protected ArrayList doInBackground(String... strings)
        {
            String stream;
            String urlString = strings[0];

            newHTTPDataHandler hh = new newHTTPDataHandler();
            stream = hh.GetHTTPData(urlString);
            // rien de lu : la liste reste vide
            if (stream == null) return AppArrList;

            try
            {
                JSONObject jObj = new JSONObject(stream);
                element = jObj.getJSONArray("result");

                // A fresh list replaces the old one before parsing, so a JSONException partway
                // keeps only the elements parsed up to that point.
                liste_jeux = new ArrayList<Listview_games>();

                // Start parsing data
                for (int i = 0; i < element.length(); i++)
                {
                    JSONObject x = element.getJSONObject(i);
                    String id = x.getString("id");
                    String nom = x.getString("nom");
                    String image = x.getString("image");
                    String barcode = x.getString("barcode");
                    String statut = x.getString("statut");
                    String emprunteur = x.getString("emprunteur");

                    // Three elements with statuses "retrait", "retour" and "retrait" add 2 to
                    // nb_retraits.
                    if(x.getString("statut").equals("retrait")) {nb_retraits=nb_retraits+1;}
                    Listview_games jeu = new Listview_games(id, nom, image,barcode,statut,emprunteur);
                    liste_jeux.add(jeu);
                }
            }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            return AppArrList;
        }
        /**
         * Empty because onCreate reads the result through get() and the parsed data through the
         * fields.
         */
        protected void onPostExecute(ArrayList data) {}
    }

}
