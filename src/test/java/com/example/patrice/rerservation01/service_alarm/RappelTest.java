/*
 * Robolectric tests for the return reminder. Each test stores a user name in shared preferences
 * and calls Aide.emprunt with a user and a '*'-joined game list while the Aide.Serveur rule is
 * active. It then starts appli_alarm_service directly or through a boot broadcast, lets pending
 * work finish with Aide.idle, and reads the posted notification from the shadow
 * NotificationManager.
 */
package com.example.patrice.rerservation01.service_alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.patrice.rerservation01.Aide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RappelTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();

    @Before
    public void debut() {
        // commit() writes synchronously, so "Martin" is stored before any service reads it.
        // rienARapporter relies on this name: its loan is under "Dupont", so no notification is
        // expected.
        app.getSharedPreferences("PREFERENCE", 0).edit().putString("nom_utilisateur", "Martin").commit();
    }

    private String texte(Notification n) {
        // Reads the big-text extra; a notification built without it makes getCharSequence return
        // null and this line throw.
        return n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void rappelPuisNotificationTouchee() {
        Aide.emprunt("Martin", "Dixit*Dobble");
        // Flags 0 and start id 1; the notification only appears after Aide.idle below lets queued
        // work run.
        Robolectric.buildService(appli_alarm_service.class).create().startCommand(0, 1);
        Aide.idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getNotification(0);
        // "Dixit*Dobble" must come back as "Dixit, Dobble" after the fixed prefix, which keeps its
        // two spaces before the newline.
        assertEquals("Vous devez rapporter les jeux suivants:  \n Dixit, Dobble", texte(n));

        // Reads the Intent wrapped in the content PendingIntent, so a tap can be simulated by
        // launching that activity with it.
        Intent touche = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(cancel_notification.class.getName(), touche.getComponent().getClassName());
        Robolectric.buildActivity(cancel_notification.class, touche).setup();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void rienARapporter() {
        Aide.emprunt("Dupont", "Dixit");
        Robolectric.buildService(appli_alarm_service.class).create().startCommand(0, 1);
        Aide.idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void apresLeDemarrage() throws Exception {
        Aide.emprunt("Martin", "Carcassonne");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Aide.idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(boot_alarm_service.class.getName(), service.getComponent().getClassName());
        // onHandleIntent is called directly, so the boot service's work runs on the test thread
        // before the alarm is inspected.
        Robolectric.buildService(boot_alarm_service.class, service).create().get().onHandleIntent(service);

        ShadowAlarmManager.ScheduledAlarm alarme =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The boot path must schedule a repeating alarm every 60 000 ms, one minute.
        assertEquals(60 * 1000, alarme.getIntervalMs());
        // Fires the alarm's PendingIntent as if the minute had passed, which should post the
        // notification checked below.
        alarme.operation.send();
        Aide.idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("BOOT launcher ...", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(texte(n).endsWith("Carcassonne"));
    }
}
