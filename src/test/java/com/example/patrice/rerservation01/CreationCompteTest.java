/*
 * Robolectric checks of account creation. The screen is opened the way a first run opens it, from
 * Main02; an email prefix is typed and submitted, and the confirmation dialog is accepted. Success
 * must store the user's last name, clear the first-run flag, start the alarm service, schedule an
 * alarm and finish with result code 1234. Bad input must leave preferences untouched and the
 * screen open.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.example.patrice.rerservation01.service_alarm.appli_alarm_service;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreationCompteTest {

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();
    private creation_compte ecran;

    @Before
    public void debut() {
        // A fresh test has no isFirstRun in preferences, so Main02 starts creation_compte; ouvert
        // picks up that intent past the permission request.
        Main02 main = Robolectric.buildActivity(Main02.class).setup().get();
        ecran = Robolectric.buildActivity(creation_compte.class, Aide.ouvert(main)).setup().get();
    }

    /**
     * Fills the email field and presses register, which validates the input and then shows either
     * the confirmation dialog or a toast.
     */
    private void saisir(String texte) {
        ((EditText) ecran.findViewById(R.id.tv_email)).setText(texte);
        ecran.findViewById(R.id.btn_register).performClick();
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
    }

    @Test
    public void inscription() {
        saisir("jean.martin");
        // Each part of the typed prefix is capitalized, and the company domain is appended before
        // confirmation.
        assertEquals("Jean.Martin@entreprise.example",
                Aide.message());
        Aide.oui();

        // Only the part after the dot is stored as the user name.
        assertEquals("Martin", preferences().getString("nom_utilisateur", null));
        assertFalse(preferences().getBoolean("isFirstRun", true));
        assertEquals(appli_alarm_service.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(1234, shadowOf(ecran).getResultCode());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void erreurs() {
        saisir("");
        assertEquals("Veuillez saisir votre email Entreprise!", ShadowToast.getTextOfLatestToast());
        saisir("jeanmartin");
        assertEquals("L'email ne contient pas le point de séparation !", ShadowToast.getTextOfLatestToast());
        // A dot at the start or end leaves the first or last name empty and is rejected with the
        // same message as a missing dot.
        for (String sansPrenomOuNom : new String[]{".martin", "jean."}) {
            saisir(sansPrenomOuNom);
            assertEquals("L'email ne contient pas le point de séparation !", ShadowToast.getTextOfLatestToast());
        }
        // Well formed but unknown to the server, so after confirming nothing is stored and the
        // screen stays open.
        saisir("paul.durand");
        Aide.oui();
        assertEquals("Utilisateur non reconnu, essayer encore une fois !", ShadowToast.getTextOfLatestToast());
        assertNull(preferences().getString("nom_utilisateur", null));
        assertTrue(preferences().getBoolean("isFirstRun", true));
        assertFalse(ecran.isFinishing());
    }
}
