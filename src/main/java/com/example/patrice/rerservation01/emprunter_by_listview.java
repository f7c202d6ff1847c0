/*
 * Keeps a basket of up to five games the user wants to borrow and shows it in a ListView backed by
 * AppArrList. The basket is mirrored in the "debug_PREFERENCE" SharedPreferences as a "size" key
 * plus "val1".."valN" name keys, so it survives between launches. onCreate calls load_preferences
 * to rebuild the list from those keys and to append the game passed in the "jeu" extra. The row
 * delete, delete-all and borrow buttons each confirm in a dialog before changing both the list and
 * the stored keys. A confirmed borrow runs insert_emprunt_db, which posts the joined names with
 * the user name; on success the stored keys are erased and the screen closes.
 */
package com.example.patrice.rerservation01;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class emprunter_by_listview extends AppCompatActivity {
	
	/**
	 * Wraps AppArrList itself rather than a copy, so any change to AppArrList appears once
	 * notifyDataSetChanged is called.
	 */
	private Listview_selection_jeu adapter;
	private ListView listviewitems;  
	/**
	 * Only written to and read from the saved instance state; the displayed basket comes from
	 * AppArrList.
	 */
	ArrayList<String> listItems;
	private ProgressDialog pDialog;
	private Button btn_retour, btn_delete_all, btn_emprunter, btn_scanner;
    /**
     * Count of games added during this screen's life: raised when load_preferences adds a game,
     * lowered per row removal, reset to 0 when the basket empties.
     */
    int cpt=0;
    JSONParser jsonParser = new JSONParser();  
	/**
	 * Key of the integer in the server's JSON reply; a value of 1 is read as success, anything
	 * else as an error.
	 */
	private static final String TAG_SUCCESS = "success";	
	
	/**
	 * Endpoint that insert_emprunt_db posts the basket to.
	 */
	private static String url_inserer_emprunt_jeu = "http://ludotheque.example/WORKAREA/WEBSITE/reservation/inserer_retrait_jeu.php";
	private static String url_check_jeu_disponible = "http://ludotheque.example/WORKAREA/WEBSITE/reservation/tartuffe.php";
	private static String url_check_db = "http://ludotheque.example/WORKAREA/WEBSITE/reservation/barcode_request.php";
	private static String url_request_nom_game_name = "http://ludotheque.example/WORKAREA/WEBSITE/reservation/request_jeu.php";
	
	
	private String retour=null;
    /**
     * Each entry maps "nom" to the game name and "barcode" to its barcode; entries built in
     * load_preferences always carry an empty barcode.
     */
    ArrayList<HashMap<String, String>> AppArrList = new ArrayList<HashMap<String, String>>();
    ArrayList<String> list_jeu_selection =new ArrayList<String>();
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    boolean debug_mode=false;
    String nom_utilisateur;
    public static final String key_nom_utilisateur = "nom_utilisateur";
    private static final String STATE_LIST ="State Adapter Data";
    private String barcode;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emprunter_by_listview_layout);
		
        Intent i_param_debug = getIntent();
        // Null when the screen is opened without a game; load_preferences then only reloads the
        // stored basket.
        String jeu = i_param_debug.getStringExtra("jeu");
        
		// Shared Preferences mode debug
        sharedpreferences = getSharedPreferences("debug_PREFERENCE", Context.MODE_PRIVATE);
		
		// Must follow setContentView, because load_preferences looks up the buttons and enables
		// them.
		load_preferences(jeu);

        // connaitre le nom de l'utilisateur de cet android
        SharedPreferences shared = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Null when no user name was ever stored; this value becomes both the title suffix and the
        // "client" sent to the server.
        nom_utilisateur = (shared.getString(key_nom_utilisateur,null));

        listviewitems = findViewById(R.id.lv_jeu);
        btn_retour = findViewById(R.id.btn_retour);
        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);
		
		adapter = new Listview_selection_jeu(this,AppArrList);
		listviewitems.setAdapter(adapter);
		
		// After a configuration change listItems comes back from the bundle, otherwise it starts
		// empty; AppArrList is rebuilt from preferences either way.
		if(savedInstanceState != null) {
	        listItems = (ArrayList<String>)savedInstanceState.getSerializable(STATE_LIST);
	    } else {
	    	String[] items = {};
	    	listItems = new ArrayList<String>(Arrays.asList(items));
	    }
		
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
        
        getSupportActionBar().setTitle("  Panier "+nom_utilisateur);
        getSupportActionBar().setLogo(R.drawable.shopping_cart);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

    /**
     * Rebuilds AppArrList from the stored keys, then tries to append jeu. Example: stored size=2,
     * val1="A", val2="B" and jeu="C" gives rows A, B, C, writes val3="C" and size=3. With jeu="A"
     * only a toast appears, and with five stored games the limit dialog is shown instead.
     */
    public void load_preferences(String jeu){

        btn_delete_all = findViewById(R.id.btn_delete_all);
        btn_emprunter = findViewById(R.id.btn_emprunter);

        SharedPreferences sp = getSharedPreferences("debug_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        List<String> temp_list = new ArrayList<String>();

        // No "size" key means an empty stored basket, so nothing is loaded.
        boolean key_existe = sp.contains("size");

        if (key_existe) {
            int size = sp.getInt("size", 0);
            for (int j = 0; j < size; j++) {
                int pos = j + 1;
                String index = "val" + Integer.toString(pos);
                // A missing val key yields a null name, which still becomes a row.
                String val = sp.getString(index, null);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("nom", val);
                map.put("barcode", "");
                AppArrList.add(map);
                temp_list.add(val);
            }
        }

        if (jeu != null) {
            boolean flag_existe = false;
            // Duplicates are detected by exact name equality against the stored names only.
            Set<String> set = new HashSet<String>(temp_list);
            if (set.contains(jeu)) {
                Toast.makeText(getApplicationContext(), "Existe dans la selection !.", Toast.LENGTH_SHORT).show();
                flag_existe = true;
                btn_delete_all.setEnabled(true);
                btn_emprunter.setEnabled(true);
            }
            if (!flag_existe) {
                // Five is the cap: with five rows already present, the sixth game is refused.
                if (AppArrList.size() >= 5) {
                    dialog_depassement_retrait();
                    btn_delete_all.setEnabled(true);
                    btn_emprunter.setEnabled(true);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("nom", jeu);
                    map.put("barcode", "");
                    AppArrList.add(map);
                    // The new key number comes from the stored size plus one, while "size" is
                    // rewritten from AppArrList.size(); the two agree because AppArrList was just
                    // rebuilt from that same stored size.
                    int size = sp.getInt("size", 0);
                    size = size + 1;
                    String index = "val" + Integer.toString(size);
                    editor.putString(index, jeu);
                    editor.putInt("size", AppArrList.size());
                    // commit writes synchronously, so the new key exists before anything reads it
                    // back.
                    editor.commit();
                    cpt = cpt + 1;
                }
                // The buttons are enabled whenever a game was passed in, whether it was added or
                // refused.
                btn_delete_all.setEnabled(true);
                btn_emprunter.setEnabled(true);
            }
        }
    }



	private void dialog_depassement_retrait(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Attention !");
		builder.setMessage("Pas plus de 5 jeux emprunter simultan\u00e9ment !.");
		builder.setCancelable(false);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "Abandon",Toast.LENGTH_SHORT).show();
			}
		});
		builder.show();
	}
	   
	 /**
	  * position_item is the row index supplied by the adapter's delete button.
	  */
	 protected void removeItemFromList(final int position_item) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	     builder.setTitle("Alert!");
 	    
 	     // The name is read before the dialog opens, so the message names the row as it was when
 	     // tapped.
 	     final String jeu_selection = AppArrList.get(position_item).get("nom");
 	    
 	     String msg = "Voulez-vous supprimer "+jeu_selection+" de la selection ?";
 	     builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("Oui",
		               new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   
		                	   
		                	   // Removing shifts every later entry down by one, which is why all
		                	   // the val keys are rewritten below.
		                	   AppArrList.remove(position_item);
		                	   
					 			SharedPreferences sp = getSharedPreferences("debug_PREFERENCE", MODE_PRIVATE);
					 			SharedPreferences.Editor editor = sp.edit();
					 			// renumeroter les cles val1..valN apres la suppression
					 			for (int j = 0; j < AppArrList.size(); j++) {
					 				editor.putString("val" + Integer.toString(j + 1), AppArrList.get(j).get("nom"));
					 			}
					 			// Drops the last key, which now lies beyond the shortened list.
					 			editor.remove("val" + Integer.toString(AppArrList.size() + 1));
					 			editor.putInt("size", AppArrList.size());
					 			editor.commit();
        			   
		                	   	cpt=cpt-1;
        			   
		                	   	adapter.notifyDataSetChanged(); // this is called when an element has been removed from the ListView
        			   
		                	   	// remove all si nombre d'element = 0
		                	   	int size=AppArrList.size();
		                	   	// pour vider toute la liste
		                	   	if (size==0){
		                	   		editor.remove("size");
		                	   		editor.commit();
		                	   		cpt=0;
		                	   		btn_delete_all.setEnabled(false);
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
 	       AlertDialog alertDialog = builder.create();
 	       alertDialog.show();
	 }
	
    protected void removeAllItemFromList() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert!");
		String msg = "Voulez-vous supprimer toute la selection ?";
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("Oui",
		               new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {

                               // Keys are removed before AppArrList.clear(), because the loop
                               // bound is AppArrList.size(); clearing first would leave every val
                               // key behind.
                               SharedPreferences sp = getSharedPreferences("debug_PREFERENCE", MODE_PRIVATE);
                               SharedPreferences.Editor editor = sp.edit();
                               for (int j = 0; j < AppArrList.size(); j++){
                                   int pos = j +1;
                                   String index="val"+Integer.toString(pos);
                                   editor.remove(index);
                               }
                               editor.remove("size");
                               editor.commit();

        			           AppArrList.clear();  
        			   
        			           adapter.notifyDataSetChanged(); // this is called when an element has been removed from the ListView
        			   
        			           cpt=0;
        			   
        			           Toast.makeText(getApplicationContext(), "Poubelle", Toast.LENGTH_SHORT).show();
        			           btn_delete_all.setEnabled(false);
        			   		   btn_emprunter.setEnabled(false);
                
		                   }
		               })
		       .setNegativeButton("Non",
		               new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
    	
    }
    
    /**
     * Row adapter over the shared AppArrList; each row shows a name and a barcode and has a delete
     * button.
     */
    public class Listview_selection_jeu extends BaseAdapter {
    	private ArrayList<HashMap<String,String>> MyArr = new ArrayList<HashMap<String,String>>();
    	private Context context;
    	
    	public Listview_selection_jeu(Context c,ArrayList<HashMap<String,String>> list) {
    		    this.context=c;
    		    this.MyArr=list;
    		    }
    		
    		public View getView(final int position, View convertView, ViewGroup parent){
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// Recycled rows are reused, so both texts and the click listener are set again on
    		// every call.
    		if(convertView==null){
    		convertView = inflater.inflate(R.layout.pipo02, null);
    		}
    		
    		TextView txtPosition = convertView.findViewById(R.id.tv_infos01); txtPosition.setText("Jeu : " + MyArr.get(position).get("nom"));
    		TextView txtPicName = convertView.findViewById(R.id.tv_infos02); txtPicName.setText("Barcode : " + MyArr.get(position).get("barcode"));
    		ImageButton imgbtnDelete = convertView.findViewById(R.id.xxximgbtnDelete);
       		
    		// The listener captures this call's position, so a recycled row deletes the entry it
    		// currently shows.
    		imgbtnDelete.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				removeItemFromList(position);
    			}
    		});
    		return convertView;
    		}
    		
    		@Override
    		public int getCount() {
    		return MyArr.size();
    		}
    		
    		@Override
    		public Object getItem(int position) {
    		// Returns the position itself rather than the row's map.
    		return position;
    		}
    		
    		@Override
    		public long getItemId(int position) {
    		return position;
    		}
    		
    	}
    
    // pour les tests en mode debug
   public void debug_mode_enregistre_retrait(){
    	// Replaces the basket in memory with three fixed entries, without touching the stored
    	// keys, and opens the borrow confirmation.
    	AppArrList.clear();  
    	HashMap<String,String> map01 = new HashMap<String,String>(); map01.put("nom", "Alexandros"); map01.put("barcode", "1234567890128"); AppArrList.add(map01);
        HashMap<String,String> map02 = new HashMap<String,String>(); map02.put("nom", "Ahoy"); map02.put("barcode", "1234567890128");  AppArrList.add(map02);
        HashMap<String,String> map03 = new HashMap<String,String>();  map03.put("nom", "Bali");  map03.put("barcode", "1234567890128"); AppArrList.add(map03);
        confirm_emprunter_dialog();
    }
 
    private void confirm_emprunter_dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation de l'empruntaaaa !");
		builder.setMessage("Voulez-vous vraiment emprunter les jeux suivants ?");
        
		   // Builds one line per game name; this replaces the message set just above.
		   String concate="";
		   String str="";
	    	for (int i = 0; i < AppArrList.size(); i++){
	    		str = AppArrList.get(i).get("nom");
	    		concate = concate + str+"\n";
	    	}			    	
	    	builder.setMessage(concate);
			
		
		builder.setCancelable(false);
		// The user name is passed in as the task argument, so the background thread reads it from
		// args.
		builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				// on execute le traitement suivant
                new insert_emprunt_db().execute(nom_utilisateur);
				
			}
		});
		builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "Abandon",Toast.LENGTH_SHORT).show();
			}
		});
		builder.show();
	}


	
	/**
	 * Shows msg with every '+' turned into a line break, so "A+B" is shown on two lines.
	 */
	private void dialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Attention !");
		builder.setMessage("Jeu(x) en mode emprunt, retrait impossible (consistant) \n\n"+msg.replace('+','\n'));
		builder.setCancelable(false);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "Abandon",Toast.LENGTH_SHORT).show();
			}
		});
		builder.show();
	}	
    
	@Override
	public void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	    // Only listItems is saved; the basket itself is restored from preferences when the screen
	    // is created again.
	    outState.putSerializable(STATE_LIST, listItems);
	}
		
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item){  
		switch(item.getItemId())  
		{  
		    case android.R.id.home:  
		    finish();  
		    return true;  
		  
		    }  
	    return super.onOptionsItemSelected(item);  
	} 
    
    @Override
	public void onBackPressed(){
		// Back only closes the screen; the stored basket keys remain.
		finish();
    	}	

	 /**
	  * Runs the network post off the UI thread and reports "OK", "ERREUR" or an empty string to
	  * onPostExecute on the UI thread.
	  */
	 class insert_emprunt_db extends AsyncTask<String, String, String> {

	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    	}
	    	protected String doInBackground(String... args) {
                String nom_utilisateur = args[0];

	    		String concate_jeu="";
                String concate_barcode="not_used";
	    		String tag;
	    		// Names are joined with "*" and no trailing separator, so A, B, C gives "A*B*C".
	    		// Barcodes are appended after the "not_used" prefix, so three empty barcodes give
	    		// "not_used**". An empty basket sends "" and "not_used".
	    		for (int i = 0; i < AppArrList.size(); i++){
                    if (i!=AppArrList.size()-1){
                        tag = "*";
                    } else {
                        tag = "";
                    }
                    concate_jeu = concate_jeu + AppArrList.get(i).get("nom") + tag;
                    concate_barcode = concate_barcode + AppArrList.get(i).get("barcode")+tag;
	    		}

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("client", nom_utilisateur));
                params.add(new BasicNameValuePair("liste_jeu", concate_jeu));
                params.add(new BasicNameValuePair("liste_barcode", concate_barcode));

                // Blocks this background thread until the reply is parsed.
                JSONObject json = jsonParser.makeHttpRequest(url_inserer_emprunt_jeu, "POST", params);
                // on log le resultat de reception
                Log.v("***** Create Response", json.toString());

                String infos_traitement="";

                // A reply without an integer "success" lands in the catch and leaves an empty
                // result, which onPostExecute treats as a failure.
                try {
                    int success = json.getInt(TAG_SUCCESS);
                    if (success == 1) {
                        infos_traitement = "OK";
                    } else {
                        infos_traitement = "ERREUR";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return infos_traitement;

	    			
	    		}
	    		
	    	/**
	    	 * Success erases the val keys for the current rows and "size", then closes the screen;
	    	 * any other result keeps the basket for another try.
	    	 */
	    	protected void onPostExecute(String infos_traitement) {

                if (infos_traitement.equals("OK")){
                    Toast.makeText(getApplicationContext(), "La réservation est validée :)", Toast.LENGTH_LONG).show();

                    // vider tous les sharedpreferences
                    SharedPreferences sp = getSharedPreferences("debug_PREFERENCE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    for (int j = 0; j < AppArrList.size(); j++) {
                        int pos = j + 1;
                        String index = "val" + Integer.toString(pos);
                        editor.remove(index);
                    }
                    editor.remove("size");
                    editor.commit();
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Probléme de traitement ou perte de réseau !.", Toast.LENGTH_LONG).show();
                }
	    		}
            }



 		
}
