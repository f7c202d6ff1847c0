/*
 * Drives the return screen restituer_jeu against the server rule, with a loan created in each test
 * through Aide.emprunt. The helper emprunts commits the on-site flag and only then builds a new
 * screen, so every call gives a list that reflects both the flag and the server's current data. A
 * return is checked on site, refused off site, attempted after the server is stopped, and the list
 * is checked when nothing is on loan.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class EmpruntsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * retourSansReseau calls arreter() on this rule so the return request fails and the retry
     * toast appears.
     */
    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();

    @Before
    public void debut() {
        // The same name is passed to Aide.emprunt in the tests, so the list built for this user
        // shows those loans.
        app.getSharedPreferences("PREFERENCE", 0).edit().putString("nom_utilisateur", "Martin").commit();
    }

    private ListView emprunts(String position) {
        // Committed before buildActivity so the new screen sees the flag; the tests use only the
        // values inside and outside.
        app.getSharedPreferences("PREFERENCE", 0).edit().putString("position_ONsemi", position).commit();
        restituer_jeu ecran = Robolectric.buildActivity(restituer_jeu.class).setup().get();
        // Lets pending work finish before the list is read, otherwise its count could still be the
        // empty one.
        Aide.idle();
        return ecran.findViewById(R.id.lv_emprunts);
    }

    private static String texte(View ligne, int id) {
        return ((TextView) ligne.findViewById(id)).getText().toString();
    }

    @Test
    public void rendreSurLeSite() {
        // One loan holding two games joined by '*', which the screen is expected to show as two
        // rows.
        Aide.emprunt("Martin", "Dixit*Dobble");
        ListView liste = emprunts("inside");
        assertEquals(2, liste.getCount());
        View ligne = Aide.ligne(liste, 0);
        assertEquals("Dixit", texte(ligne, R.id.jeu));
        assertEquals("Statut : Emprunt", texte(ligne, R.id.statut));
        // Only the date part is fixed, e.g. a loan made today reads "Retrait: " + today's ISO date
        // + " à " and then an hour that the test does not check.
        assertTrue(texte(ligne, R.id.date_heure_retrait).startsWith("Retrait: " + LocalDate.now() + " à "));

        ligne.findViewById(R.id.btn_delete).performClick();
        assertEquals("Déposer le jeu ?", Aide.message());
        Aide.oui();

        // A new screen is built so the list reflects the server after the return.
        liste = emprunts("inside");
        ligne = Aide.ligne(liste, 0);
        assertEquals("Statut : Rendu", texte(ligne, R.id.statut));
        assertTrue(texte(ligne, R.id.date_heure_retour).startsWith("Retour: " + LocalDate.now() + " à "));
        assertEquals(View.GONE, ligne.findViewById(R.id.btn_delete).getVisibility());
        // the returned game's row, reused by the list for a game still on loan
        ligne = liste.getAdapter().getView(1, ligne, liste);
        // Passing the returned game's row as convertView checks that the adapter makes the delete
        // button visible again instead of keeping GONE.
        assertEquals("Dobble", texte(ligne, R.id.jeu));
        assertEquals(View.VISIBLE, ligne.findViewById(R.id.btn_delete).getVisibility());
        retrait_01 catalogue = Robolectric.buildActivity(retrait_01.class).setup().get();
        // A new catalogue is built after one of the two games came back, and its title must end in
        // (1).
        assertEquals("   Jeux CEX 7 (1)", catalogue.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void horsDuSiteRienNeChange() {
        Aide.emprunt("Martin", "Dixit");
        Aide.ligne(emprunts("outside"), 0).findViewById(R.id.btn_delete).performClick();
        assertEquals("Vous devez être sur le site de ONsemi pour valider la restitution du jeu !", Aide.message());
        Aide.oui();
        // Acknowledging the off-site message changes nothing: a reload still shows the game on
        // loan.
        assertEquals("Statut : Emprunt", texte(Aide.ligne(emprunts("outside"), 0), R.id.statut));
    }

    @Test
    public void retourSansReseau() {
        Aide.emprunt("Martin", "Dixit");
        View bouton = Aide.ligne(emprunts("inside"), 0).findViewById(R.id.btn_delete);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted beforehand; the failed return must leave it in place, so the
        // manager still holds exactly one.
        notifications.notify(0, new Notification());
        serveur.arreter();
        bouton.performClick();
        Aide.oui();
        assertEquals("Le jeu n'a pas été rendu, essayer encore une fois !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aucunEmprunt() {
        ListView liste = emprunts("inside");
        // With no loan the list holds a single plain string item instead of game rows.
        assertEquals(1, liste.getCount());
        assertEquals("Aucun jeu n'a été emprunté", liste.getItemAtPosition(0));
    }
}
