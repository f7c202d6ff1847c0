/*
 * Checks the start screen Main02: where it goes on a first launch, which screen each button opens,
 * and the on-site flag it writes to shared preferences from the last known GPS location. ouvert
 * takes the intent Main02 started through Aide.ouvert and compares the class name of its
 * component. The location tests seed LocationManager before building the activity and again before
 * a pause and resume, which makes Main02 write the flag anew.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Main02Test {

    private final Context app = RuntimeEnvironment.getApplication();

    private String ouvert(Activity a) {
        // Needs an explicit intent: getComponent() is null for an implicit one and the call would
        // throw.
        return Aide.ouvert(a).getComponent().getClassName();
    }

    @Test
    public void premierLancementOuvreLaCreationDuCompte() {
        Main02 main = Robolectric.buildActivity(Main02.class).setup().get();
        // No isFirstRun value is stored here, so Main02 takes the first-launch path to account
        // creation.
        assertEquals(creation_compte.class.getName(), ouvert(main));
    }

    @Test
    public void chaqueBoutonOuvreSonEcran() {
        // Marks the first run as done so Main02 stays on its buttons instead of opening account
        // creation.
        app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("isFirstRun", false).commit();
        Main02 main = Robolectric.buildActivity(Main02.class).setup().get();
        int[] boutons = {R.id.btn_retrait_01, R.id.btn_restituer_jeu, R.id.btn_traitement_scanner,
                R.id.btn_traitement_scanner02, R.id.btn_traitement_scanner03, R.id.btn_scanner_barcode06,
                R.id.btn_scanner_barcode07, R.id.btn_scanner_barcode08, R.id.btn_scanner_barcode09,
                R.id.btn_gestion_DB, R.id.btn_wifi};
        // Matched by index with boutons; both arrays must keep the same length and order.
        Class<?>[] ecrans = {retrait_01.class, restituer_jeu.class, traitement_scanner.class,
                traitement_scanner02.class, traitement_scanner03.class, scanner_barcode06.class,
                scanner_barcode07.class, scanner_barcode08.class, scanner_barcode09.class,
                gestion_DB.class, wifi.class};
        for (int i = 0; i < boutons.length; i++) {
            main.findViewById(boutons[i]).performClick();
            assertEquals(ecrans[i].getName(), ouvert(main));
        }
    }

    @Test
    public void positionSurLeSiteOuNon() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location ici = new Location(LocationManager.GPS_PROVIDER);
        // 0.001 degree of latitude is about 111 m from the site point, which must still count as
        // inside.
        ici.setLatitude(Double.parseDouble(app.getString(R.string.site_latitude)) + 0.001);
        ici.setLongitude(Double.parseDouble(app.getString(R.string.site_longitude)));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, ici);

        ActivityController<Main02> main = Robolectric.buildActivity(Main02.class).setup();
        assertEquals("inside", app.getSharedPreferences("PREFERENCE", 0).getString("position_ONsemi", null));

        Location loin = new Location(LocationManager.GPS_PROVIDER);
        // A further 0.1 degree, about 11 km, must count as outside.
        loin.setLatitude(ici.getLatitude() + 0.1);
        loin.setLongitude(ici.getLongitude());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loin);
        // The flag is recomputed only through this pause and resume; without them the stored value
        // would stay inside.
        main.pause().resume();
        assertEquals("outside", app.getSharedPreferences("PREFERENCE", 0).getString("position_ONsemi", null));
    }

    @Test
    public void sansPermissionHorsDuSite() {
        // Without the location permission the flag is still written, as outside.
        Robolectric.buildActivity(Main02.class).setup();
        assertEquals("outside", app.getSharedPreferences("PREFERENCE", 0).getString("position_ONsemi", null));
    }
}
