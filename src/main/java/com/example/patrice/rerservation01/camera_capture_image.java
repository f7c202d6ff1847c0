/*
 * Asks the camera app to save a picture in a file named after the current barcode in store, then
 * returns that file name to the caller. The result is preset to cancelled with an empty name, so
 * leaving before the camera answers still gives the caller an extra it can read.
 */
package com.example.patrice.rerservation01;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

// Photo de la boite par l'appareil photo, dans <barcode>.jpeg ; rend TAG_FILENAME a gestion_DB
public class camera_capture_image extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 200;
    private String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gestion_DB lit le resultat sans le tester
        setResult(RESULT_CANCELED, new Intent().putExtra("TAG_FILENAME", ""));

        // For example, code "3760" gives "3760.jpeg" at the root of external storage. The name is
        // recomputed on every creation from the shared store value.
        filename = new store().getCode() + ".jpeg";
        // Launches the camera only on first creation, so recreating the screen while the camera is
        // open does not start it a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename)));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent retour = new Intent();
        // On success the name goes back with a leading slash, "/3760.jpeg"; any other outcome
        // sends an empty name along with the camera's result code.
        retour.putExtra("TAG_FILENAME", resultCode == RESULT_OK ? "/" + filename : "");
        setResult(resultCode, retour);
        finish();
    }
}
