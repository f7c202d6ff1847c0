/*
 * Home screen. Each button opens one other screen, a first run sends the user to account creation,
 * and fine-location permission is requested when it is missing. Each time the screen returns to
 * the foreground, it compares the last GPS fix with the site coordinates and radius from string
 * resources. It then stores "inside" or "outside" in the PREFERENCE file, where other screens read
 * it.
 */
package com.example.patrice.rerservation01;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Main02 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference key under which onResume stores "inside" or "outside".
     */
    public static final String key_position_gps = "position_ONsemi";
    private static final int REQUEST_PERMISSION = 300;
    private static final int REQUEST_CREATION_COMPTE = 100;

    // un bouton pour chaque ecran qu'aucun autre ecran n'ouvre
    private final int[] boutons = {R.id.btn_retrait_01, R.id.btn_restituer_jeu, R.id.btn_traitement_scanner,
            R.id.btn_traitement_scanner02, R.id.btn_traitement_scanner03, R.id.btn_scanner_barcode06,
            R.id.btn_scanner_barcode07, R.id.btn_scanner_barcode08, R.id.btn_scanner_barcode09,
            R.id.btn_gestion_DB, R.id.btn_wifi};
    /**
     * Parallel to boutons: the button at index i opens the screen at index i. Both arrays must
     * keep the same length and order whenever a screen is added.
     */
    private final Class<?>[] ecrans = {retrait_01.class, restituer_jeu.class, traitement_scanner.class,
            traitement_scanner02.class, traitement_scanner03.class, scanner_barcode06.class,
            scanner_barcode07.class, scanner_barcode08.class, scanner_barcode09.class,
            gestion_DB.class, wifi.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main02);

        // Every id in boutons must exist in the main02 layout, or findViewById returns null here.
        for (int id : boutons) findViewById(id).setOnClickListener(this);

        // premier lancement : creation du compte utilisateur
        SharedPreferences sp = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The flag defaults to true, so a fresh install opens creation_compte. Account creation
        // writes false, as CreationCompteTest checks, so later starts skip it.
        if (sp.getBoolean("isFirstRun", true)) {
            startActivityForResult(new Intent(this, creation_compte.class), REQUEST_CREATION_COMPTE);
        }

        // Permission is requested at every start until it is granted; until then onResume records
        // "outside".
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with each entry; an id that is not in the list starts
        // nothing.
        for (int i = 0; i < boutons.length; i++) {
            if (boutons[i] == v.getId()) startActivity(new Intent(this, ecrans[i]));
        }
    }

    // position du telephone, sur le site ou non (lue par restituer_jeu)
    @Override
    protected void onResume() {
        super.onResume();
        // Default used when the permission is missing or no GPS fix is cached.
        String position = "outside";

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Uses only the GPS provider's cached fix and requests no new one, so a phone that has
            // never had a fix stays "outside".
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(getString(R.string.site_latitude)),
                        Double.parseDouble(getString(R.string.site_longitude)), distance);
                // Inside means within the radius, boundary included: with a 150 m radius, a fix
                // 150 m away is "inside" and one 151 m away is "outside". The resources must hold
                // plain decimal numbers, or parseDouble throws.
                if (distance[0] <= Double.parseDouble(getString(R.string.site_rayon_metres))) position = "inside";
            }
        }
        // commit writes synchronously, so the value is stored before onResume returns.
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString(key_position_gps, position).commit();
    }
}
