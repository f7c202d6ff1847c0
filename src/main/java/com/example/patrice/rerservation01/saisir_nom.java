/*
 * Lets the user type a game name and returns it to the caller under TAG_NOM_JEU. The result stays
 * cancelled until a non-blank name is confirmed.
 */
package com.example.patrice.rerservation01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Saisie du nom du jeu ; rend TAG_NOM_JEU a gestion_DB
public class saisir_nom extends AppCompatActivity {

    private EditText et_nom_jeu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saisir_nom_layout);
        // gestion_DB lit le resultat sans le tester
        setResult(RESULT_CANCELED, new Intent());

        et_nom_jeu = findViewById(R.id.et_nom_jeu);
        findViewById(R.id.btn_valider).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Surrounding spaces are dropped, so "  Dixit " returns "Dixit", and a name made
                // only of spaces counts as empty.
                String nom = et_nom_jeu.getText().toString().trim();
                // Empty input keeps the screen open with a toast and leaves the preset cancelled
                // result as it is.
                if (nom.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Veuillez saisir le nom du jeu !", Toast.LENGTH_LONG).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra("TAG_NOM_JEU", nom);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }
}
