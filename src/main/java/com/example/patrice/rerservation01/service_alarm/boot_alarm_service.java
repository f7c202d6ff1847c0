/*
 * Handles the intent it is started with on its worker thread by scheduling a repeating alarm whose
 * broadcasts go to boot_alarm_receiver, which then checks the server for games to return.
 */
package com.example.patrice.rerservation01.service_alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class boot_alarm_service extends IntentService {

    private static final String TAG = "boot_alarm_service";

    public boot_alarm_service() {
        super("boot_alarm_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // définir le repetitif...
        definir();
    }

    // fonction definir le repetitif...
    public void definir() {

        // Construit l'alarme pour le repetitif...
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent on each call.
        // The repeating alarm fires first now, then every 1000 * 60 = 60000 ms, on the RTC clock,
        // which does not wake the device.
        Intent i = new Intent(this, boot_alarm_receiver.class);

        // déclare le destintaire de l'alarme soit le Beadcasrreceiver...
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // declenche la première alarme
        am.set(AlarmManager.RTC, System.currentTimeMillis(), pi);

        // comme elle est repetitif, réappelle le pour ce declencher toutes les 60 secondes
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                1000 * 60, pi);

        Log.v("*********", "BOOT  alarm manager settings");

        // toast
        Toast.makeText(this, "BOOT alarm manager settings ..", Toast.LENGTH_LONG).show();

    }

}
