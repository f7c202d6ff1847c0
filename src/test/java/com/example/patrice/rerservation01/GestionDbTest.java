/*
 * Exercises gestion_DB, which collects a barcode, a photo and a game name and then opens
 * load_imageview with them. Each step goes through a screen started for result: the scanner answer
 * is injected directly, the photo runs the real camera_capture_image with a fixture image copied
 * to its output file, and the name comes from saisir_nom or reconnaissance_vocale01. Buttons
 * unlock in order (photo after a barcode, search and name after a photo, association after a
 * name). store is read in the assertions, so debut resets it before every test.
 */
package com.example.patrice.rerservation01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.patrice.rerservation01.vocale.reconnaissance_vocale01;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestionDbTest {

    private ActivityController<gestion_DB> controleur;
    private gestion_DB ecran;

    @Before
    public void debut() {
        // Both values are reset before the screen is built, so getFilename assertions start from
        // an empty file name.
        new store().setCode("");
        new store().setFilename("");
        Aide.mediaStore();
        controleur = Robolectric.buildActivity(gestion_DB.class).setup();
        ecran = controleur.get();
    }

    /** Taps the button, plays the screen it opens, and hands its answer back as Android does. */
    private void retour(int bouton, int code, Intent data) {
        ecran.findViewById(bouton).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        // Pause, deliver, resume follows the order Android uses when a launched screen closes, so
        // code run in onResume sees the new values.
        controleur.pause();
        shadowOf(ecran).receiveResult(demande.intent, code, data);
        controleur.resume();
    }

    /**
     * Runs camera_capture_image with the intent gestion_DB asked for, answers its capture request
     * with code, and returns what camera_capture_image sends back. The request is only peeked, so
     * retour can still take it afterwards.
     */
    private Intent photo(int code) throws Exception {
        ecran.findViewById(R.id.btn_acquisition_photo).performClick();
        Intent demande = shadowOf(ecran).peekNextStartedActivityForResult().intent;
        ActivityController<camera_capture_image> camera = Robolectric.buildActivity(camera_capture_image.class, demande).setup();
        Intent prise = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, prise.getAction());
        if (code == Activity.RESULT_OK) {
            Uri sortie = prise.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // On success the fixture image is copied to the file named by EXTRA_OUTPUT, as a
            // camera writes it; on cancel that file is left untouched.
            Files.copy(Paths.get("stubs/Capture/7622210713803.png"), Paths.get(sortie.getPath()), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(camera.get()).receiveResult(prise, code, null);
        return shadowOf(camera.get()).getResultIntent();
    }

    private static Bitmap image(Activity a, int id) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void codeBarrePhotoNomEtAssociation() throws Exception {
        retour(R.id.btn_acquisition_barcode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7622210713803"));
        assertEquals("7622210713803", ((TextView) ecran.findViewById(R.id.tv_ean_barcode)).getText().toString());
        assertTrue(ecran.findViewById(R.id.btn_acquisition_photo).isEnabled());
        // Search stays off until a photo exists.
        assertFalse(ecran.findViewById(R.id.btn_recherche).isEnabled());

        retour(R.id.btn_acquisition_photo, Activity.RESULT_OK, photo(Activity.RESULT_OK));
        // The stored file is named after the scanned code with a .jpeg extension, e.g. code
        // 7622210713803 gives 7622210713803.jpeg, although the fixture copied in is a .png.
        assertTrue(new File(new store().getFilename()).getName().equals("7622210713803.jpeg"));
        assertNotNull(image(ecran, R.id.simpleImageView));
        assertTrue(ecran.findViewById(R.id.btn_recherche).isEnabled());
        assertTrue(ecran.findViewById(R.id.btn_saisir_name).isEnabled());

        ecran.findViewById(R.id.btn_recherche).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        saisir_nom saisie = Robolectric.buildActivity(saisir_nom.class, demande.intent).setup().get();
        saisie.findViewById(R.id.btn_valider).performClick();
        // Validating an empty name only shows a toast and leaves saisir_nom open.
        assertEquals("Veuillez saisir le nom du jeu !", ShadowToast.getTextOfLatestToast());
        ((EditText) saisie.findViewById(R.id.et_nom_jeu)).setText("A l'abordage !");
        saisie.findViewById(R.id.btn_valider).performClick();
        assertTrue(saisie.isFinishing());
        // saisir_nom runs on its own, so its result code and intent are handed back to gestion_DB
        // by hand.
        shadowOf(ecran).receiveResult(demande.intent, shadowOf(saisie).getResultCode(), shadowOf(saisie).getResultIntent());
        assertEquals("A l'abordage !", ((TextView) ecran.findViewById(R.id.tv_nom_jeu)).getText().toString());
        assertTrue(ecran.findViewById(R.id.btn_association).isEnabled());

        ecran.findViewById(R.id.btn_association).performClick();
        Intent association = shadowOf(ecran).getNextStartedActivity();
        load_imageview vue = Robolectric.buildActivity(load_imageview.class, association).setup().get();
        assertEquals("7622210713803", ((TextView) vue.findViewById(R.id.tv_barcode)).getText().toString());
        // NATIVE graphics mode gives real bitmap sizes, so the width of 96 pixels is a real check
        // of the shown image.
        assertEquals(96, image(vue, R.id.iv_image).getWidth());
    }

    @Test
    public void nomDitAVoixHaute() {
        ecran.findViewById(R.id.btn_saisir_name).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        reconnaissance_vocale01 vocale = Robolectric.buildActivity(reconnaissance_vocale01.class, demande.intent).setup().get();
        Intent ecoute = shadowOf(vocale).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ecoute.getAction());
        Intent entendu = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Carcassonne", "carcasonne")));
        // Two candidates are returned; the assertion below shows only the first one becomes the
        // name.
        shadowOf(vocale).receiveResult(ecoute, Activity.RESULT_OK, entendu);
        assertTrue(vocale.isFinishing());
        shadowOf(ecran).receiveResult(demande.intent, shadowOf(vocale).getResultCode(), shadowOf(vocale).getResultIntent());
        assertEquals("Carcassonne", ((TextView) ecran.findViewById(R.id.tv_nom_jeu)).getText().toString());
        assertTrue(ecran.findViewById(R.id.btn_association).isEnabled());
    }

    @Test
    public void photoAnnuleeDonneVide() throws Exception {
        retour(R.id.btn_acquisition_barcode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7622210713803"));
        // A cancelled capture must give the toast Vide, an empty stored file name and a search
        // button still off.
        retour(R.id.btn_acquisition_photo, Activity.RESULT_CANCELED, photo(Activity.RESULT_CANCELED));
        assertEquals("Vide", ShadowToast.getTextOfLatestToast());
        assertEquals("", new store().getFilename());
        assertFalse(ecran.findViewById(R.id.btn_recherche).isEnabled());

        // the photo screen left with back before the camera answers
        ecran.findViewById(R.id.btn_acquisition_photo).performClick();
        ShadowActivity.IntentForResult demande = shadowOf(ecran).getNextStartedActivityForResult();
        camera_capture_image camera = Robolectric.buildActivity(camera_capture_image.class, demande.intent).setup().get();
        // Back is pressed before any camera answer, and whatever result camera_capture_image then
        // holds must also lead gestion_DB to the Vide toast.
        camera.onBackPressed();
        shadowOf(ecran).receiveResult(demande.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("Vide", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanAnnule() {
        // A cancelled scan with null data must not unlock the photo button.
        retour(R.id.btn_acquisition_barcode, Activity.RESULT_CANCELED, null);
        assertEquals("Pas de scan !.", ShadowToast.getTextOfLatestToast());
        assertFalse(ecran.findViewById(R.id.btn_acquisition_photo).isEnabled());
    }
}
