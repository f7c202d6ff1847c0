/*
 * Sends one HTTP request with form-encoded parameters and turns the whole response body into a
 * JSONObject. The parameters are encoded once, then either written as a POST body or appended to
 * the URL for any other method. The body is read in full before parsing. Every failure, from
 * connecting to parsing the JSON, ends in the same empty JSONObject, so callers can tell only by a
 * missing key.
 */
package com.example.patrice.rerservation01;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

    // Envoie la requete (GET: parametres dans l'URL, POST: dans le corps) et rend la reponse JSON,
    // un JSONObject vide si rien n'a pu etre lu
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            // Each name and value is URL-encoded in UTF-8, and the pairs are joined with '&'. For
            // example, nom "Les Aventuriers" with image null gives "nom=Les+Aventuriers&image=".
            for (NameValuePair p : params) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }

            HttpURLConnection urlConnection;
            // Only the exact string "POST" sends a body; any other method string, including
            // "post", goes out as a GET.
            if (method.equals("POST")) {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = urlConnection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                // With no parameters the URL is used unchanged, with no trailing "?".
                urlConnection = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
            }

            // For an HTTP error status HttpURLConnection throws here, so that case also yields the
            // empty object.
            InputStream in = urlConnection.getInputStream();
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) sb.write(buffer, 0, n);
            in.close();
            urlConnection.disconnect();

            // The bytes are decoded in one pass after reading, so a multi-byte UTF-8 character
            // split across two 4096-byte chunks still decodes correctly.
            return new JSONObject(sb.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSON Parser", "Erreur " + url + " : " + e);
            return new JSONObject();
        }
    }
}
