/*
 * Walks the user through building a game record in a fixed order: a barcode scan enables the photo
 * button, a photo result enables both name-entry buttons, and a returned name enables the
 * association screen. The scanned code and the full image path are written to a store instance,
 * id_class. onResume reads them back from it to show the code and decode the image. All steps come
 * back through onActivityResult, which tells the results apart by request code.
 */
package com.example.patrice.rerservation01;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.patrice.rerservation01.vocale.reconnaissance_vocale01;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class gestion_DB extends AppCompatActivity implements View.OnClickListener {
	Button btn_acquisition_barcode,btn_acquisition_photo,btn_saisir_name,btn_recherche,btn_association;
	ImageView simpleImageView;
	TextView tv_titre_image,tv_nom_jeu,tv_ean_barcode;
	public static final String KEY_capture_image_filename ="";
	public static final String KEY_code_barre ="";
	/**
	 * Both the voice entry and the typed name entry use this code, so their results are handled
	 * the same way.
	 */
	int request_saisir_nom = 125;
	int request_capture_image = 150;
	public static final String MyPREFERENCES = "MyPrefs" ;
	SharedPreferences sharedpreferences;
	store id_class;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		
        // passer en mode detail (support action bar)
        getSupportActionBar().setTitle("Gestion de la DB");					   
	    getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		
		btn_acquisition_barcode=this.findViewById(R.id.btn_acquisition_barcode);
		btn_acquisition_barcode.setOnClickListener(this);
		
		btn_acquisition_photo=this.findViewById(R.id.btn_acquisition_photo);
		btn_acquisition_photo.setOnClickListener(this);
		
		btn_saisir_name=this.findViewById(R.id.btn_saisir_name);
		btn_saisir_name.setOnClickListener(this);

		btn_recherche=this.findViewById(R.id.btn_recherche);
		btn_recherche.setOnClickListener(this);
		
		btn_association=this.findViewById(R.id.btn_association);
		btn_association.setOnClickListener(this);


		// recuperation de la reference de l'imageview
		simpleImageView=findViewById(R.id.simpleImageView);
		
		tv_titre_image=this.findViewById(R.id.tv_titre_image);
		tv_nom_jeu=this.findViewById(R.id.tv_nom_jeu);
		tv_ean_barcode=this.findViewById(R.id.tv_ean_barcode);
				
		// Only scanning is available at first; each later button is enabled by the result of the
		// step before it.
		btn_acquisition_barcode.setEnabled(true);
		btn_acquisition_photo.setEnabled(false);
		btn_saisir_name.setEnabled(false);
		btn_recherche.setEnabled(false);
		btn_association.setEnabled(false);
		
		// A new store is made on every creation, so code and filename start from whatever that
		// class gives a new instance.
		id_class=new store();
		
	}

	@Override
	public void onClick(View V) {
		
		int id = V.getId();
		switch(id){
			case R.id.btn_acquisition_barcode :
				Toast.makeText(gestion_DB.this, "Barcode... ",Toast.LENGTH_LONG).show();  
				// Launches the scanner; its result comes back through onActivityResult and is
				// decoded by IntentIntegrator.parseActivityResult.
				IntentIntegrator integrator = new IntentIntegrator(gestion_DB.this);
				integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
				integrator.setOrientationLocked(true);
				integrator.setPrompt("Scan le code bar de la bo\u00eete de jeu");
				integrator.setCameraId(0);
				integrator.setBeepEnabled(false);
				integrator.initiateScan();
			break;
			
			case R.id.btn_acquisition_photo:
				Toast.makeText(gestion_DB.this, "Photo... ",Toast.LENGTH_LONG).show(); 
				Intent i = new Intent(getApplicationContext(),camera_capture_image.class); 
				startActivityForResult(i,request_capture_image);
				break;
				
				
			case R.id.btn_saisir_name:
				Toast.makeText(gestion_DB.this, "Reconnaissance... ",Toast.LENGTH_LONG).show(); 
				Intent i2 = new Intent(getApplicationContext(),reconnaissance_vocale01.class); 
				startActivityForResult(i2, request_saisir_nom); 
				break;
			
			case R.id.btn_recherche:
				Toast.makeText(gestion_DB.this, "Saisir le nom... ",Toast.LENGTH_LONG).show(); 
				Intent i3 = new Intent(getApplicationContext(),saisir_nom.class);  
				startActivityForResult(i3, request_saisir_nom);
				break;
				
				
			case R.id.btn_association:
				Toast.makeText(gestion_DB.this, "Association... ",Toast.LENGTH_LONG).show(); 
				Intent i4 = new Intent(getApplicationContext(),load_imageview.class);
				startActivity(i4); 
				break;

		
		}	
	}
	
	 @Override
     protected void onResume() {
          super.onResume();
          
          // charger field_filename field_code
          String field_code = id_class.getCode();
          String field_filename =  id_class.getFilename();
 		 
 		 if (!field_code.equals("")){
 			tv_ean_barcode.setText(field_code);
 		 }
 		 		 		 
 		 if (!field_filename.equals("")){
 			 // Display the image
 			Bitmap bitmap = BitmapFactory.decodeFile(field_filename);
 			simpleImageView.setImageBitmap(bitmap);
 		 }
      }

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == request_saisir_nom){
			String nom_jeu = data.getStringExtra("TAG_NOM_JEU");
			tv_nom_jeu.setText(nom_jeu);
			// Association becomes available only when a non-null name comes back.
			btn_association.setEnabled(nom_jeu != null);
		}
		
		
		// Every other request code, including the name code, reaches the scanner branch below. The
		// parser returns null for codes other than the scanner's own, which leads to the second
		// super call.
		if (requestCode == request_capture_image){
			String filename =data.getStringExtra("TAG_FILENAME");
			
			if (filename.equals("")){
				Toast.makeText(this, "Vide", Toast.LENGTH_LONG).show();
				
			} else {
				
				Toast.makeText(this, filename, Toast.LENGTH_LONG).show();
				String imagePath;
				// The returned name is joined to the storage path with no separator, so "/img.jpg"
				// gives the storage path followed by "/img.jpg".
				imagePath=Environment.getExternalStorageDirectory().getPath() + filename;
				id_class.setFilename(imagePath);	
				btn_saisir_name.setEnabled(true);
				btn_recherche.setEnabled(true);
				
			}
			
		} else {
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);
			if (result != null) {
			    if (result.getContents() == null) {
			        Log.d("MainActivity", "Cancelled scan");
			        Toast.makeText(this, "Pas de scan !.", Toast.LENGTH_LONG).show();
			    } else {
			        Log.d("------------> >>>> ", "Scanned");
			        Toast.makeText(this, "Scanned from camera : " + result.getContents(), Toast.LENGTH_LONG). show();
			        // instanciation du code barre
			        String val=result.getContents();
			        // Storing the code is what unlocks the photo step.
			        id_class.setCode(val);
			        
			        btn_acquisition_photo.setEnabled(true);
			        
			    }
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
				
		}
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
	
}
