/*
 * Runs the four selection screens through two shared helpers: depuisLaBase picks games through
 * database_jeu for 06 and 08, and parCodeBarre feeds codes with Aide.scan for 07 and 09. Both add
 * one game twice to check the duplicate toast before borrowing, and the server rule answers both
 * the game list and the borrow. selection08FermeePendantLEmprunt holds the borrow request back to
 * destroy the screen while it is pending.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Selections built from the database list (06, 08) or from scanned codes (07, 09), then borrowed. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();

    /** btn_scanner opens database_jeu; the user taps a game, whose name goes back to the selection. */
    private void choisir(Activity ecran, int position, String nom) {
        ecran.findViewById(R.id.btn_scanner).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        // database_jeu is built from the intent the selection screen asked for; its result is
        // relayed back by hand.
        database_jeu base = Robolectric.buildActivity(database_jeu.class, demande.intent).setup().get();
        Aide.idle();
        ListView jeux = base.getListView();
        // The server's game list is expected to hold seven games.
        assertEquals(7, jeux.getCount());
        Aide.ligne(jeux, position);
        shadowOf(jeux).performItemClick(position);
        // The picked game's name comes back in the EXTRA_STRING_NAME extra.
        assertEquals(nom, shadowOf(base).getResultIntent().getStringExtra(database_jeu.EXTRA_STRING_NAME));
        shadowOf(ecran).receiveResult(demande.intent, shadowOf(base).getResultCode(), shadowOf(base).getResultIntent());
    }

    private int taille(Activity ecran) {
        return ((ListView) ecran.findViewById(R.id.lv_jeu)).getCount();
    }

    private void emprunter(Activity ecran) {
        ecran.findViewById(R.id.btn_emprunter).performClick();
        Aide.oui();
        assertEquals("La réservation est validée :)", ShadowToast.getTextOfLatestToast());
    }

    private void depuisLaBase(Class<? extends Activity> classe) {
        Activity ecran = Robolectric.buildActivity(classe).setup().get();
        choisir(ecran, 0, "A l'abordage ! - Der schwarze pirat");
        choisir(ecran, 2, "Carcassonne");
        // Position 2 picked a second time must be refused, leaving two rows.
        choisir(ecran, 2, "Carcassonne");
        assertEquals("Existe dans la selection !.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, taille(ecran));
        emprunter(ecran);
        retrait_01 catalogue = Robolectric.buildActivity(retrait_01.class).setup().get();
        assertEquals("   Jeux CEX 7 (2)", catalogue.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void selection06() {
        depuisLaBase(scanner_barcode06.class);
    }

    @Test
    public void selection08() {
        depuisLaBase(scanner_barcode08.class);
    }

    /** The borrow request still running when the screen goes (back, rotation): its dialog goes with it. */
    @Test
    public void selection08FermeePendantLEmprunt() {
        ActivityController<scanner_barcode08> controleur = Robolectric.buildActivity(scanner_barcode08.class).setup();
        choisir(controleur.get(), 0, "A l'abordage ! - Der schwarze pirat");
        List<Runnable> requetes = new ArrayList<>();
        // Async tasks are queued instead of run, so the borrow request is still pending when the
        // screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(requetes::add);
        controleur.get().findViewById(R.id.btn_emprunter).performClick();
        Aide.oui();
        Dialog attente = Aide.dialogue();
        assertTrue(attente.isShowing());
        // Destroying the screen must also dismiss the waiting dialog.
        controleur.pause().stop().destroy();
        assertFalse(attente.isShowing());
        // The held request then runs against the destroyed screen; the test passes only if that
        // throws nothing.
        requetes.forEach(Runnable::run);
        Aide.idle();
    }

    private void parCodeBarre(Class<? extends Activity> classe) {
        Activity ecran = Robolectric.buildActivity(classe).setup().get();
        Aide.scan(ecran, "7622210713803");
        Aide.scan(ecran, "4015566018358");
        Aide.scan(ecran, "7622210713803");
        assertEquals("Existe dans la selection !.", ShadowToast.getTextOfLatestToast());
        // A null scan result gives the no-scan toast and adds nothing.
        Aide.scan(ecran, null);
        assertEquals("Pas de scan !.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, taille(ecran));

        ListView liste = ecran.findViewById(R.id.lv_jeu);
        Aide.ligne(liste, 0).findViewById(R.id.imgbtnDelete).performClick();
        Aide.oui();
        assertEquals(1, taille(ecran));
        // Removing row 0 moves the second code up to row 0.
        assertEquals("4015566018358", ((TextView) Aide.ligne(liste, 0).findViewById(R.id.txtTitle)).getText().toString());
        emprunter(ecran);
    }

    @Test
    public void parCodeBarre07() {
        parCodeBarre(scanner_barcode07.class);
    }

    @Test
    public void parCodeBarre09() {
        parCodeBarre(scanner_barcode09.class);
    }
}
