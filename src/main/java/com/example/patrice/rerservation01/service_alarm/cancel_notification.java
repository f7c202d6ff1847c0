/*
 * Opens with no layout, cancels notification id 0 posted by appli_alarm_service or
 * boot_alarm_receiver, then finishes at once, so tapping the reminder just clears it.
 */
package com.example.patrice.rerservation01.service_alarm;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class cancel_notification extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        NotificationManager mNM;
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNM.cancel(0);

        finish();

    }
}
