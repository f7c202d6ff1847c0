/*
 * Shows the photo file and the barcode text currently held in store's shared fields.
 */
package com.example.patrice.rerservation01;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

// Association de la photo et du code barre de la boite (store)
public class load_imageview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_imageview_layout);

        // store's fields are static, so this new instance reads what other screens set. With no
        // file set, decodeFile returns null and the image stays empty.
        store id_class = new store();
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(id_class.getFilename()));
        ((TextView) findViewById(R.id.tv_barcode)).setText(id_class.getCode());
    }
}
