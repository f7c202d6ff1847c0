/*
 * Robolectric checks of the catalogue screen retrait_01 against the test server. They cover list
 * size and title after loading, image loading, a name search narrowing to one game, opening the
 * basket screen, the basket icon afterwards, an unreachable server, and a tap on an unavailable
 * game. Each test gets a fresh server with one borrow recorded by debut.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();

    @Before
    public void debut() {
        // Recorded before each test so the catalogue has one game on loan.
        Aide.emprunt("Dupont", "Dixit");
    }

    @Test
    public void catalogueRechercheEtPanier() throws Exception {
        ActivityController<retrait_01> controleur = Robolectric.buildActivity(retrait_01.class).setup();
        retrait_01 ecran = controleur.get();
        // Runs the posted onPostExecute that fills the list.
        Aide.idle();
        ListView liste = ecran.findViewById(R.id.list_view);
        assertEquals(7, liste.getCount());
        // The title is expected to show 7 games and 1 in parentheses, matching the one borrow from
        // debut; the three leading spaces are part of it.
        assertEquals("   Jeux CEX 7 (1)", ecran.getSupportActionBar().getTitle().toString());
        assertFalse(ecran.mMenu.findItem(R.id.action_panier).isVisible());
        ImageView image = liste.getChildAt(0).findViewById(R.id.iv_image);
        // Images load on other threads, so the test waits for the drawable instead of idling once.
        Aide.attendre(() -> image.getDrawable() != null);
        assertNotNull("picture from the server", image.getDrawable());

        ((SearchView) ecran.findViewById(R.id.search_view)).setQuery("CAR", false);
        // Filtering runs on the Filter's worker thread; "CAR", lowercased, matches only
        // "Carcassonne" among the 7 names.
        Aide.attendre(() -> liste.getCount() == 1);
        assertEquals("Carcassonne", ((TextView) liste.getChildAt(0).findViewById(R.id.tv_nom)).getText().toString());
        // Position 0 of the filtered list, because CustomAdapter refills the list that the
        // screen's click handler reads.
        shadowOf(liste).performItemClick(0);
        Intent panier = shadowOf(ecran).getNextStartedActivity();
        assertEquals(emprunter_by_listview.class.getName(), panier.getComponent().getClassName());
        assertEquals("Carcassonne", panier.getStringExtra("jeu"));

        Robolectric.buildActivity(emprunter_by_listview.class, panier).setup();
        // Building the basket screen, then cycling retrait_01 back to resumed, is what makes the
        // basket item visible.
        controleur.pause().stop().restart().resume();
        assertTrue(ecran.mMenu.findItem(R.id.action_panier).isVisible());
    }

    @Test
    public void catalogueSansReseau() {
        // With the server down, JSONParser returns empty objects, so the list stays empty and both
        // counts in the title are 0.
        serveur.arreter();
        retrait_01 ecran = Robolectric.buildActivity(retrait_01.class).setup().get();
        assertEquals("   Jeux CEX 0 (0)", ecran.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void jeuEmprunteIndisponible() {
        retrait_01 ecran = Robolectric.buildActivity(retrait_01.class).setup().get();
        Aide.idle();
        ListView liste = ecran.findViewById(R.id.list_view);
        // Position 3 is expected to hold a game on loan: the click shows the dialog and starts no
        // screen.
        shadowOf(liste).performItemClick(3);
        assertEquals("Ce jeux est dans disponible, s'adresser à l'emprunteur indiquer ci-dessous",
                Aide.message());
        assertEquals(null, shadowOf(ecran).getNextStartedActivity());
    }
}
