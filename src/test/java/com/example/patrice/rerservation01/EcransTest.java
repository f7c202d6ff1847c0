/*
 * Robolectric smoke checks. Each listed screen must be created, started and resumed with no server
 * rule. Screens that register an accelerometer listener must remove it on destroy. The wifi screen
 * must print the connected network's SSID.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.example.patrice.rerservation01.service_alarm.cancel_notification;
import com.example.patrice.rerservation01.vocale.reconnaissance_vocale01;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EcransTest {

    /** The screens that ask no server while they open: each finds its layout, views and logos. */
    @Test
    public void chaqueEcranDemarre() {
        // Registered before the loop, so the media store provider exists for every screen built
        // here.
        Aide.mediaStore();
        Class<?>[] ecrans = {Main02.class, creation_compte.class, emprunter_by_listview.class,
                scanner_barcode06.class, scanner_barcode07.class, scanner_barcode08.class, scanner_barcode09.class,
                traitement_scanner.class, traitement_scanner02.class, traitement_scanner03.class, traitement_03.class,
                gestion_DB.class, camera_capture_image.class, saisir_nom.class, load_imageview.class, wifi.class,
                reconnaissance_vocale01.class, cancel_notification.class};
        for (Class<?> ecran : ecrans) {
            // setup runs create, start, postCreate, resume and visible, and the class name serves
            // as the failure message. The cast is unchecked, but every listed class is an
            // Activity.
            assertNotNull(ecran.getName(), Robolectric.buildActivity((Class<? extends Activity>) ecran).setup().get());
        }
    }

    /** The screens that follow the phone's orientation stop listening when they close. */
    @Test
    public void capteurLibereALaFermeture() {
        SensorManager capteurs = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds one accelerometer so that a screen asking for it gets a sensor to listen to.
        shadowOf(capteurs).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (Class<? extends Activity> ecran : List.of(traitement_scanner.class, scanner_barcode08.class, scanner_barcode09.class)) {
            ActivityController<? extends Activity> controleur = Robolectric.buildActivity(ecran).setup();
            // The listener list is shared by all screens in the loop, so each screen must release
            // its listener on destroy for the next screen's count of exactly 1 to hold.
            assertEquals(1, shadowOf(capteurs).getListeners().size());
            controleur.pause().stop().destroy();
            assertEquals(ecran.getName(), 0, shadowOf(capteurs).getListeners().size());
        }
    }

    @Test
    public void wifiMontreLeReseau() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LUDO-WIFI");
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);

        wifi ecran = Robolectric.buildActivity(wifi.class).setup().get();
        String texte = ((TextView) ecran.findViewById(R.id.wifiinfo)).getText().toString();
        // The screen's text is expected to show the SSID in double quotes, the form
        // WifiInfo.getSSID returns for a UTF-8 name.
        assertTrue(texte, texte.contains("SSID: \"LUDO-WIFI\""));
    }
}
