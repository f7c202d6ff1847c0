/*
 * Starts the system speech recognizer for free-form French and returns the first recognized phrase
 * under TAG_NOM_JEU. The cancelled result set first is what the caller receives if this screen
 * closes before a phrase arrives.
 */
package com.example.patrice.rerservation01.vocale;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;

// Nom du jeu dit a voix haute, par la reconnaissance vocale ; rend TAG_NOM_JEU a gestion_DB
public class reconnaissance_vocale01 extends AppCompatActivity {

    /**
     * Main02 also uses 100 as a request code, which causes no clash because each code is scoped to
     * the activity that started the request.
     */
    private static final int REQUEST_VOCALE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gestion_DB lit le resultat sans le tester
        setResult(RESULT_CANCELED, new Intent());

        // Starts recognition only on first creation, so a recreated screen does not start a second
        // one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fr-FR");
            startActivityForResult(intent, REQUEST_VOCALE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to this request finishes the screen; of several candidate
        // phrases, only the first is kept.
        if (requestCode == REQUEST_VOCALE && resultCode == RESULT_OK) {
            Intent resultat = new Intent();
            resultat.putExtra("TAG_NOM_JEU", data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
            setResult(RESULT_OK, resultat);
            finish();
        }
    }
}
