/*
 * Tests the cart screen emprunter_by_listview, which keeps its selection in the debug_PREFERENCE
 * shared preferences, so each new instance built by panier shows what earlier ones added. A game
 * arrives through the jeu extra, as a tap in retrait_01's catalogue sends it; an intent without
 * that extra only shows the stored cart. The tests cover filling from the catalogue and borrowing,
 * refusing a duplicate and a sixth game, removing one game or all of them, and a borrow that fails
 * once the server is stopped.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

@RunWith(RobolectricTestRunner.class)
public class PanierTest {

    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();

    @Before
    public void debut() {
        app.getSharedPreferences("PREFERENCE", 0).edit().putString("nom_utilisateur", "Martin").commit();
    }

    private emprunter_by_listview panier(Intent i) {
        return Robolectric.buildActivity(emprunter_by_listview.class, i).setup().get();
    }

    /** The cart opened by retrait_01 for a game, as a tap on it in the catalogue does. */
    private emprunter_by_listview ajouter(String jeu) {
        return panier(new Intent(app, emprunter_by_listview.class).putExtra("jeu", jeu));
    }

    private int taille(emprunter_by_listview panier) {
        return ((ListView) panier.findViewById(R.id.lv_jeu)).getCount();
    }

    private SharedPreferences stocke() {
        // Key size holds the number of stored games and is removed when the cart is emptied or
        // borrowed; after one removal val1 holds the remaining game.
        return app.getSharedPreferences("debug_PREFERENCE", Context.MODE_PRIVATE);
    }

    private retrait_01 catalogue() {
        retrait_01 ecran = Robolectric.buildActivity(retrait_01.class).setup().get();
        // Lets the catalogue's pending work finish so its list and title are filled before use.
        Aide.idle();
        return ecran;
    }

    @Test
    public void remplirPuisEmprunter() {
        retrait_01 catalogue = catalogue();
        ListView jeux = catalogue.findViewById(R.id.list_view);
        // Catalogue positions 0 and 2; the cart later lists them in that order.
        shadowOf(jeux).performItemClick(0);
        // Each cart is finished at once; the selection survives in shared preferences for the next
        // instance.
        panier(shadowOf(catalogue).getNextStartedActivity()).finish();
        shadowOf(jeux).performItemClick(2);
        panier(shadowOf(catalogue).getNextStartedActivity()).finish();

        shadowOf(catalogue).clickMenuItem(R.id.action_panier);
        // The menu item opens the cart without a game extra, so it shows only what is stored.
        emprunter_by_listview panier = panier(shadowOf(catalogue).getNextStartedActivity());
        assertEquals(2, taille(panier));
        assertEquals("Jeu : Carcassonne",
                ((TextView) Aide.ligne(panier.findViewById(R.id.lv_jeu), 1).findViewById(R.id.tv_infos01)).getText().toString());

        panier.findViewById(R.id.btn_emprunter).performClick();
        // The confirmation lists each chosen game on its own line, each ending with a newline.
        assertEquals("A l'abordage ! - Der schwarze pirat\nCarcassonne\n", Aide.message());
        Aide.oui();
        assertEquals("La réservation est validée :)", ShadowToast.getTextOfLatestToast());
        assertTrue(panier.isFinishing());
        // A successful borrow removes the stored cart.
        assertFalse(stocke().contains("size"));
        // A new catalogue must count the two borrowed games in its title.
        assertEquals("   Jeux CEX 7 (2)", catalogue().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void memeJeuRefuseEtCinqAuPlus() {
        ajouter("Dixit");
        emprunter_by_listview panier = ajouter("Dixit");
        // A duplicate is refused with a toast and leaves one row, with both buttons still enabled.
        assertEquals("Existe dans la selection !.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, taille(panier));
        assertTrue(panier.findViewById(R.id.btn_delete_all).isEnabled());
        assertTrue(panier.findViewById(R.id.btn_emprunter).isEnabled());

        // Four more games fill the cart to five; the sixth is refused by a dialog rather than a
        // toast, and the stored size stays 5.
        for (String jeu : new String[]{"Dobble", "Carcassonne", "Jungle Speed", "Time's Up"}) ajouter(jeu);
        panier = ajouter("Les Aventuriers du Rail");
        assertEquals("Pas plus de 5 jeux emprunter simultan\u00e9ment !.", Aide.message());
        assertEquals(5, taille(panier));
        assertEquals(5, stocke().getInt("size", 0));
    }

    @Test
    public void retirerUnPuisTout() {
        ajouter("Dixit");
        emprunter_by_listview panier = ajouter("Dobble");
        ListView liste = panier.findViewById(R.id.lv_jeu);
        // The row's delete asks first; the confirmation removes the first game and updates the
        // stored cart.
        Aide.ligne(liste, 0).findViewById(R.id.xxximgbtnDelete).performClick();
        Aide.oui();
        assertEquals(1, taille(panier));
        assertEquals(1, stocke().getInt("size", 0));
        assertEquals("Dobble", stocke().getString("val1", null));

        // A new cart without an extra reloads the single stored game.
        panier = panier(new Intent(app, emprunter_by_listview.class));
        assertEquals(1, taille(panier));
        panier.findViewById(R.id.btn_delete_all).performClick();
        Aide.oui();
        assertEquals(0, taille(panier));
        assertFalse(stocke().contains("size"));
        panier = panier(new Intent(app, emprunter_by_listview.class));
        assertEquals(0, taille(panier));
        panier.findViewById(R.id.btn_retour).performClick();
        assertTrue(panier.isFinishing());
    }

    @Test
    public void empruntSansReseau() {
        emprunter_by_listview panier = ajouter("Dixit");
        // Stopped after the game was added, so only the borrow fails; the cart stays open and its
        // stored size is still 1.
        serveur.arreter();
        panier.findViewById(R.id.btn_emprunter).performClick();
        Aide.oui();
        assertEquals("Probléme de traitement ou perte de réseau !.", ShadowToast.getTextOfLatestToast());
        assertFalse(panier.isFinishing());
        assertEquals(1, stocke().getInt("size", 0));
    }
}
