/*
 * Launches Main02 once with the reservation server from Aide.serveur running, then reports what it
 * shows: every visible text, each intent Main02 started, and a 480 by 800 PNG of its window. The
 * server is stopped as the last step.
 */
package com.example.patrice.rerservation01;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.ReservationServer;

/**
 * The host's part of a launch (mvn -B test -Dtest=Start): the server stand-in, then Main02 as on a
 * fresh install; prints the texts on screen and the screen Main02 opened, writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ReservationServer serveur = Aide.serveur();
        Main02 main = Robolectric.buildActivity(Main02.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Lets pending work finish so the texts and started intents are in place before being
        // read.
        Aide.idle();

        View ecran = main.getWindow().getDecorView();
        textes(ecran);
        // Drains every started intent; one without a component is printed by its action.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("Main02 opened: " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()));
        }

        // The decor view is measured and laid out at exactly 480 by 800 so draw fills a bitmap of
        // the same size.
        ecran.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ecran.layout(0, 0, 480, 800);
        Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        serveur.stop();
    }

    private static void textes(View v) {
        // isShown is false for a view inside a hidden parent too, so such texts are skipped.
        if (v instanceof TextView && v.isShown()) System.out.println("On screen: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            // Depth-first, so texts print in child order from the top of the window down.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textes(((ViewGroup) v).getChildAt(i));
        }
    }
}
