/*
 * Test helpers for the Robolectric tests. serveur starts a ReservationServer, points the JVM's
 * HTTP proxy settings at it so JSONParser's requests to the reservation host reach it, and makes
 * AsyncTasks run at once. The other helpers drive the main looper, pull started intents, answer a
 * scan, read and tap the latest dialog, and register a media store provider.
 */
package com.example.patrice.rerservation01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import stubs.ReservationServer;

/** Shared by the tests: the server stand-in in this JVM as the app's HTTP proxy, and the user's taps. */
public class Aide {

    /** A fresh stand-in; the app's AsyncTasks run at once, their onPostExecute at the next idle(). */
    public static ReservationServer serveur() throws IOException {
        // Port 0 is passed, and the actual port is read back through port() for the proxy setting.
        ReservationServer serveur = new ReservationServer(0);
        // HttpURLConnection honours these system properties for every http URL, so the app's fixed
        // server URLs are answered locally without changing app code. The properties stay set for
        // the rest of the JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serveur.port()));
        // Runnable::run makes doInBackground run on the calling thread. onPostExecute is still
        // posted to the main looper, which is why tests call idle() after an action.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return serveur;
    }

    /** The stand-in for each test of a class: started before it, stopped after it. */
    public static class Serveur extends org.junit.rules.ExternalResource {
        private ReservationServer serveur;

        @Override protected void before() throws IOException {
            serveur = serveur();
        }

        @Override protected void after() {
            serveur.stop();
        }

        /** The server goes down, as a lost network does. */
        public void arreter() {
            // After this call JSONParser's requests fail and return empty objects, which
            // catalogueSansReseau relies on.
            serveur.stop();
        }
    }

    /** The screen the app opened last, past the system's permission request. */
    public static Intent ouvert(android.app.Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()).getComponent() == null) ;
        return i;
    }

    /** A borrow recorded by the server's own script, as another phone would. */
    public static void emprunt(String client, String jeux) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", client));
        params.add(new BasicNameValuePair("liste_jeu", jeux));
        // Goes straight through JSONParser rather than through a screen, so the borrow exists
        // before any activity is built.
        new JSONParser().makeHttpRequest("http://reservation.example/WORKAREA/WEBSITE/reservation/inserer_retrait_jeu.php", "POST", params);
    }

    /** Waits for work the app left to other threads (a list filter) while the main looper idles. */
    public static void attendre(java.util.function.BooleanSupplier fini) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all. It does not fail on timeout; the caller's
        // assertion does. Each round idles the looper so that results posted back from the filter
        // thread are applied.
        for (int i = 0; i < 500 && !fini.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more 100 ms of looper time runs delayed work, such as layout passes posted after the
        // condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the barcode scanner app: answers the scan that btn_scanner asks for with this code (null: cancelled). */
    public static void scan(android.app.Activity ecran, String code) {
        ecran.findViewById(R.id.btn_scanner).performClick();
        // Takes the request that btn_scanner started and feeds back a result as the scanner app
        // would. The code goes in the SCAN_RESULT extra, and null plays a cancelled scan with
        // RESULT_CANCELED.
        Intent demande = shadowOf(ecran).getNextStartedActivityForResult().intent;
        shadowOf(ecran).receiveResult(demande, code == null ? android.app.Activity.RESULT_CANCELED : android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    /** Row of a list as drawn on screen, once the pending layout is done. */
    public static android.view.View ligne(android.widget.ListView liste, int position) {
        // getChildAt counts only the rows currently laid out, so position is relative to the first
        // visible row.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return liste.getChildAt(position);
    }

    public static String message() {
        // Reads the android.R.id.message view of the most recent dialog.
        return ((android.widget.TextView) dialogue().findViewById(android.R.id.message)).getText().toString();
    }

    public static Dialog dialogue() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog (android.app or support AlertDialog). */
    public static void clic(int bouton) {
        Dialog d = dialogue();
        // The platform AlertDialog and the support-library AlertDialog share no type, hence the
        // two casts.
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(bouton).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(bouton).performClick();
        idle();
    }

    public static void oui() {
        clic(DialogInterface.BUTTON_POSITIVE);
    }

    /** The device's media store, which scans the camera's file:// output (an app targeting SDK 23). */
    public static void mediaStore() {
        // Registers MediaStoreDuTelephone under the media store authority for the current test's
        // application.
        Robolectric.setupContentProvider(MediaStoreDuTelephone.class, MediaStore.AUTHORITY);
    }

    public static class MediaStoreDuTelephone extends ContentProvider {
        /**
         * Answers any method by returning a file Uri for the path in arg under EXTRA_STREAM; every
         * other operation returns nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
