/*
 * Covers traitement_scanner, 02 and 03, which look each scanned code up on the server, add the
 * matching game to a list, and then borrow the list. An unknown code opens traitement_03, where
 * the name must match a game the server knows before it closes; saisie drives that screen through
 * a refused name and then an accepted one. The first two screens start traitement_03 as a plain
 * activity and the name shows once the same code is scanned again, while 03 starts it for a result
 * and fills the row from the answer. Other tests cover a recreate, a stopped server, the five-game
 * limit and a game already on loan.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Scans looked up in the database (traitement_scanner, 02, 03), the game entry screen, the borrow. */
@RunWith(RobolectricTestRunner.class)
public class TraitementScannerTest {

    /**
     * The name the tests expect the server to give for 7622210713803.
     */
    private static final String PIRATE = "A l'abordage ! - Der schwarze pirat";
    /**
     * A code the server has no game for, so scanning it opens traitement_03.
     */
    private static final String INCONNU = "1234567890128";
    @Rule
    public final Aide.Serveur serveur = new Aide.Serveur();

    @Before
    public void debut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit()
                .putString("nom_utilisateur", "Martin").commit();
    }

    private static String texte(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The game entry screen opened for an unknown barcode: a name it doesn't know, then one it does. */
    private traitement_03 saisie(Intent ouvert, String nom) {
        // Fails early if the intent opened another screen.
        assertEquals(traitement_03.class.getName(), ouvert.getComponent().getClassName());
        traitement_03 saisie = Robolectric.buildActivity(traitement_03.class, ouvert).setup().get();
        assertEquals(INCONNU, texte(saisie, R.id.tv_barcode));
        ((EditText) saisie.findViewById(R.id.et_nom_jeu)).setText("Monopoly");
        saisie.findViewById(R.id.btn_valider).performClick();
        Aide.idle();
        // A name the server does not know keeps the screen open with a toast.
        assertEquals("Jeu inconnu de la base !", ShadowToast.getTextOfLatestToast());
        assertFalse(saisie.isFinishing());
        ((EditText) saisie.findViewById(R.id.et_nom_jeu)).setText(nom);
        saisie.findViewById(R.id.btn_valider).performClick();
        Aide.idle();
        assertTrue(saisie.isFinishing());
        return saisie;
    }

    private static String ligne(Activity ecran, int position, int id) {
        // id chooses which text of the row at position in lv_jeu is read.
        return ((TextView) Aide.ligne(ecran.findViewById(R.id.lv_jeu), position).findViewById(id)).getText().toString();
    }

    @Test
    public void traitementScanner() {
        traitement_scanner ecran = Robolectric.buildActivity(traitement_scanner.class).setup().get();
        Aide.scan(ecran, "7622210713803");
        // In this screen one text joins the name and the code with a space.
        assertEquals(PIRATE + " 7622210713803", ligne(ecran, 0, R.id.txtTitle));
        Aide.scan(ecran, "7622210713803");
        assertEquals("Existe dans la selection !.", ShadowToast.getTextOfLatestToast());

        Aide.scan(ecran, INCONNU);
        saisie(shadowOf(ecran).getNextStartedActivity(), "Time's Up");
        Aide.scan(ecran, INCONNU);
        // With the name accepted, scanning the same code again gives a row at index 2 carrying
        // that name.
        assertEquals("Time's Up " + INCONNU, ligne(ecran, 2, R.id.txtTitle));

        ecran.findViewById(R.id.btn_emprunter).performClick();
        Aide.oui();
        assertEquals("La réservation est validée :)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void traitementScanner02() {
        ActivityController<traitement_scanner02> controleur = Robolectric.buildActivity(traitement_scanner02.class).setup();
        traitement_scanner02 ecran = controleur.get();
        Aide.scan(ecran, "7622210713803");
        // Screen 02 shows the name and the code in two separate texts, each with its own prefix.
        assertEquals("Jeu : " + PIRATE, ligne(ecran, 0, R.id.tv_infos01));
        assertEquals("Barcode : 7622210713803", ligne(ecran, 0, R.id.tv_infos02));
        Aide.scan(ecran, INCONNU);
        saisie(shadowOf(ecran).getNextStartedActivity(), "Dixit");
        Aide.scan(ecran, INCONNU);
        assertEquals("Jeu : Dixit", ligne(ecran, 2, R.id.tv_infos01));
        Aide.scan(ecran, "7622210713803");
        assertEquals("Existe dans la selection !.", ShadowToast.getTextOfLatestToast());

        // recreate() rebuilds the activity; the three rows and the enabled borrow button must
        // survive it.
        ecran = controleur.recreate().get();
        assertEquals(3, ((ListView) ecran.findViewById(R.id.lv_jeu)).getCount());
        assertTrue(ecran.findViewById(R.id.btn_emprunter).isEnabled());
        // No dialog is answered after this delete; the same code is then accepted again without
        // the duplicate toast and lands at index 2.
        Aide.ligne(ecran.findViewById(R.id.lv_jeu), 0).findViewById(R.id.xxximgbtnDelete).performClick();
        Aide.scan(ecran, "7622210713803");
        assertEquals("Jeu : " + PIRATE, ligne(ecran, 2, R.id.tv_infos01));

        ecran.findViewById(R.id.btn_emprunter).performClick();
        Aide.oui();
        assertEquals("La réservation est validée :)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void traitementScanner03() {
        ActivityController<traitement_scanner03> controleur = Robolectric.buildActivity(traitement_scanner03.class).setup();
        traitement_scanner03 ecran = controleur.get();
        // Borrow is off while the list is empty.
        assertFalse(ecran.findViewById(R.id.btn_emprunter).isEnabled());
        Aide.scan(ecran, "7622210713803");
        Aide.scan(ecran, "7622210713803");
        assertEquals("Existe dans la selection !.", ShadowToast.getTextOfLatestToast());

        Aide.scan(ecran, INCONNU);
        Intent ouvert = shadowOf(ecran).getNextStartedActivityForResult().intent;
        traitement_03 saisie = Robolectric.buildActivity(traitement_03.class, ouvert).setup().get();
        // Leaving traitement_03 with back sends no name; screen 03 must stay open and keep row 1
        // with the name vide.
        saisie.onBackPressed();
        shadowOf(ecran).receiveResult(ouvert, shadowOf(saisie).getResultCode(), shadowOf(saisie).getResultIntent());
        assertFalse(ecran.isFinishing());
        assertEquals("Jeu : vide", ligne(ecran, 1, R.id.tv_infos01));

        Aide.scan(ecran, INCONNU);
        ouvert = shadowOf(ecran).getNextStartedActivityForResult().intent;
        saisie = saisie(ouvert, "Time's Up");
        // The accepted answer updates row 1 in place with both the name and the unknown code.
        shadowOf(ecran).receiveResult(ouvert, shadowOf(saisie).getResultCode(), shadowOf(saisie).getResultIntent());
        assertEquals("Jeu : Time's Up", ligne(ecran, 1, R.id.tv_infos01));
        assertEquals("Barcode : " + INCONNU, ligne(ecran, 1, R.id.tv_infos02));

        ecran = controleur.recreate().get();
        assertEquals("Jeu : Time's Up", ligne(ecran, 1, R.id.tv_infos01));
        assertTrue(ecran.findViewById(R.id.btn_emprunter).isEnabled());
        ecran.findViewById(R.id.btn_emprunter).performClick();
        // The confirmation lists each game on its own line, each ending with a newline.
        assertEquals(PIRATE + "\nTime's Up\n", Aide.message());
        Aide.oui();
        assertEquals("La réservation est validée :)", ShadowToast.getTextOfLatestToast());
        retrait_01 catalogue = Robolectric.buildActivity(retrait_01.class).setup().get();
        assertEquals("   Jeux CEX 7 (2)", catalogue.getSupportActionBar().getTitle().toString());
    }

    /** The server unreachable while a scan is looked up: no game added, no game entry screen. */
    @Test
    public void scanSansReseau() {
        // Stopped once before the loop; each screen must show a network toast, start the scanner
        // and add no row.
        serveur.arreter();
        for (Class<? extends Activity> classe : List.of(traitement_scanner.class, traitement_scanner02.class, traitement_scanner03.class)) {
            Activity ecran = Robolectric.buildActivity(classe).setup().get();
            Aide.scan(ecran, "7622210713803");
            assertTrue(ShadowToast.getTextOfLatestToast().contains("réseau"));
            assertEquals("the scanner, last opened", CaptureActivity.class.getName(),
                    shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
            assertEquals(0, ((ListView) ecran.findViewById(R.id.lv_jeu)).getCount());
        }
    }

    @Test
    public void traitementScanner03JeuDejaEmprunteEtCinqAuPlus() {
        // Another user already holds one game, which the borrow at the end must report.
        Aide.emprunt("Dupont", "Dixit");
        traitement_scanner03 ecran = Robolectric.buildActivity(traitement_scanner03.class).setup().get();
        // Five known codes fill the list; the sixth is refused by a dialog.
        for (String code : new String[]{"7622210713803", "3760052140011", "3558380027548", "4015566018358", "3760052141002"}) {
            Aide.scan(ecran, code);
        }
        Aide.scan(ecran, "3760052142003");
        assertEquals("Pas plus de 5 jeux emprunter simultanément !.", Aide.message());
        assertEquals(5, ((ListView) ecran.findViewById(R.id.lv_jeu)).getCount());
        // With five rows an unknown code still opens traitement_03, and its answer must not
        // replace the game at index 4.
        Aide.scan(ecran, INCONNU);
        Intent ouvert = shadowOf(ecran).getNextStartedActivityForResult().intent;
        traitement_03 saisie = saisie(ouvert, "Time's Up");
        shadowOf(ecran).receiveResult(ouvert, shadowOf(saisie).getResultCode(), shadowOf(saisie).getResultIntent());
        ListView liste = ecran.findViewById(R.id.lv_jeu);
        assertEquals("Jeu : Dobble", ((TextView) liste.getAdapter().getView(4, null, liste).findViewById(R.id.tv_infos01)).getText().toString());

        ecran.findViewById(R.id.btn_emprunter).performClick();
        Aide.oui();
        // The borrow is refused with a message naming the game already on loan.
        assertEquals("Jeu(x) en mode emprunt, retrait impossible (consistant) \n\nDixit", Aide.message());
        retrait_01 catalogue = Robolectric.buildActivity(retrait_01.class).setup().get();
        // The title still counts only the earlier loan, so nothing from this list was borrowed.
        assertEquals("   Jeux CEX 7 (1)", catalogue.getSupportActionBar().getTitle().toString());
    }
}
