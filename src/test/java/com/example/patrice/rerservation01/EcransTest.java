package com.example.patrice.rerservation01;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.example.patrice.rerservation01.service_alarm.cancel_notification;
import com.example.patrice.rerservation01.vocale.reconnaissance_vocale01;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EcransTest {

    /** The screens that ask no server while they open: each finds its layout, views and logos. */
    @Test
    public void chaqueEcranDemarre() {
        Aide.mediaStore();
        Class<?>[] ecrans = {Main02.class, creation_compte.class, emprunter_by_listview.class,
                scanner_barcode06.class, scanner_barcode07.class, scanner_barcode08.class, scanner_barcode09.class,
                traitement_scanner.class, traitement_scanner02.class, traitement_scanner03.class, traitement_03.class,
                gestion_DB.class, camera_capture_image.class, saisir_nom.class, load_imageview.class, wifi.class,
                reconnaissance_vocale01.class, cancel_notification.class};
        for (Class<?> ecran : ecrans) {
            assertNotNull(ecran.getName(), Robolectric.buildActivity((Class<? extends Activity>) ecran).setup().get());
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
        assertTrue(texte, texte.contains("SSID: \"LUDO-WIFI\""));
    }
}
