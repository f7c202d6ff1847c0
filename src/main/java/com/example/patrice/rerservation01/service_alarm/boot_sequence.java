/*
 * Reacts to each broadcast it receives by starting boot_alarm_service, which schedules the
 * repeating alarm; the receiver does no other work.
 */
package com.example.patrice.rerservation01.service_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class boot_sequence extends BroadcastReceiver {

    // va  initier un service pour le démarage de la fonction alarm manager... qui va appeller le reveivecall
    public void onReceive(Context context, Intent intent) {

        // make intent
        Intent service = new Intent(context, boot_alarm_service.class);
        Log.v("*********", "STARTUP SEQUENCE");

        // start service...
        context.startService(service);
    }
}
