/*
 * Stand-in for the app's reservation web server (PHP scripts over a MySQL database at
 * http://<host>.example/WORKAREA/WEBSITE/...), which is not part of this repository.
 * It answers each script the app calls, by the script's file name, from data it keeps in memory:
 * a few games and staff e-mails seeded below, and the loans the requests record.
 * The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>),
 * so no URL of the app changes. Start: java stubs/ReservationServer.java 8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReservationServer {

    static class Jeu {
        String id, nom, image, barcode, emprunteur = "";

        Jeu(String id, String nom, String image, String barcode) {
            this.id = id;
            this.nom = nom;
            this.image = image.isEmpty() ? "" : "http://reservation.example/WORKAREA/WEBSITE/reservation/Capture/" + image;
            this.barcode = barcode;
        }
    }

    static class Emprunt {
        String id, jeu, client, statut = "retrait", date_retrait, time_retrait, date_retour = "", time_retour = "";
    }

    /**
     * Games, loans and e-mails live only in these lists, so a recorded loan or an updated barcode
     * is lost when the process stops, unlike rows kept in the MySQL database.
     */
    private final List<Jeu> jeux = new ArrayList<>();
    private final List<Emprunt> emprunts = new ArrayList<>();
    private final List<String> emails = new ArrayList<>(List.of(
            "Jean.Martin@entreprise.example", "Marie.Dupont@entreprise.example"));
    private final HttpServer server;

    public ReservationServer(int port) throws IOException {
        jeux.add(new Jeu("1", "A l'abordage ! - Der schwarze pirat", "7622210713803.png", "7622210713803"));
        jeux.add(new Jeu("2", "Les Aventuriers du Rail", "3558380027548.png", "3558380027548"));
        jeux.add(new Jeu("3", "Carcassonne", "4015566018358.png", "4015566018358"));
        jeux.add(new Jeu("4", "Dixit", "", "3760052140011"));
        jeux.add(new Jeu("5", "Dobble", "", "3760052141002"));
        jeux.add(new Jeu("6", "Jungle Speed", "", "3760052142003"));
        jeux.add(new Jeu("7", "Time's Up", "", ""));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ReservationServer(Integer.parseInt(args[0]));
        System.out.println("Reservation server stand-in on port " + args[0]);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            // Images under /Capture/ come from files in stubs/Capture, relative to the working
            // directory, not from the web server; an empty name or a file not found there gives an
            // empty 404.
            if (path.contains("/Capture/")) {
                Path file = Path.of("stubs", "Capture", script);
                if (script.isEmpty() || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                }
                return;
            }
            Map<String, String> p = parameters(ex.getRequestURI().getRawQuery());
            p.putAll(parameters(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object answer = answer(script, p);
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private Object answer(String script, Map<String, String> p) {
        String today = LocalDate.now().toString();
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        switch (script) {
            case "validation_client.php": {
                String email = p.get("email");
                if (email == null) return map("success", 0);
                for (String e : emails) if (e.equalsIgnoreCase(email)) return map("success", 2);
                return map("success", 1);
            }
            case "query05.php": {
                List<Object> result = new ArrayList<>();
                for (Jeu j : jeux) {
                    result.add(map("id", j.id, "nom", j.nom, "image", j.image, "barcode", j.barcode,
                            "statut", j.emprunteur.isEmpty() ? "disponible" : "retrait", "emprunteur", j.emprunteur));
                }
                return map("result", result);
            }
            case "test_db.php": {
                List<Object> products = new ArrayList<>();
                for (Jeu j : jeux) products.add(map("id", j.id, "nom", j.nom));
                return map("success", 1, "products", products);
            }
            case "inserer_retrait_jeu.php": {
                String client = p.getOrDefault("client", ""), liste = p.getOrDefault("liste_jeu", "");
                if (client.isEmpty() || liste.isEmpty()) return map("success", 0);
                for (String nom : liste.split("\\*")) {
                    Emprunt e = new Emprunt();
                    e.id = String.valueOf(emprunts.size() + 1);
                    e.jeu = nom;
                    e.client = client;
                    e.date_retrait = today;
                    e.time_retrait = now;
                    emprunts.add(e);
                    Jeu j = jeu(nom);
                    if (j != null) j.emprunteur = client;
                }
                return map("success", 1);
            }
            case "tartuffe.php": {
                List<String> pris = new ArrayList<>();
                for (String nom : p.getOrDefault("liste_jeu", "").split("\\*")) {
                    Jeu j = jeu(nom);
                    if (j != null && !j.emprunteur.isEmpty()) pris.add(nom);
                }
                return map("success", 1, "message", String.join("+", pris));
            }
            case "barcode_request.php":
                return map("success", jeuParBarcode(p.get("barcode")) == null ? 0 : 1);
            case "request_jeu.php": {
                Jeu j = jeuParBarcode(p.get("barcode"));
                return j == null ? map("success", 0, "nom", "") : map("success", 1, "nom", j.nom);
            }
            case "update_request.php": {
                Jeu j = jeu(p.get("nom"));
                if (j == null) return map("success", 0);
                j.barcode = p.getOrDefault("barcode", "");
                if (!p.getOrDefault("image", "").isEmpty()) j.image = p.get("image");
                return map("success", 1);
            }
            case "requete_emprunts.php": {
                List<Object> liste = new ArrayList<>();
                for (Emprunt e : emprunts) {
                    if (e.client.equals(p.get("client"))) {
                        liste.add(map("id", e.id, "jeu", e.jeu, "statut", e.statut, "date_retrait", e.date_retrait,
                                "time_retrait", e.time_retrait, "date_retour", e.date_retour, "time_retour", e.time_retour));
                    }
                }
                return liste.isEmpty() ? map("success", 0) : map("success", 1, "jeu_emprunter", liste);
            }
            case "restituer_jeu.php": {
                for (Emprunt e : emprunts) {
                    if (e.id.equals(p.get("id")) && e.statut.equals("retrait")) {
                        e.statut = "retour";
                        e.date_retour = today;
                        e.time_retour = now;
                        Jeu j = jeu(e.jeu);
                        if (j != null && j.emprunteur.equals(e.client)) j.emprunteur = "";
                        return map("success", 1);
                    }
                }
                return map("success", 0);
            }
            case "requete_service_restitution.php": {
                List<Object> liste = new ArrayList<>();
                for (Emprunt e : emprunts) {
                    if (e.client.equals(p.get("client")) && e.statut.equals("retrait")) liste.add(map("jeu", e.jeu));
                }
                return liste.isEmpty() ? map("success", 1) : map("success", 0, "jeu_emprunter", liste);
            }
            // Any script name not handled here gets an empty 404 rather than an answer from the
            // real script.
            default:
                return null;
        }
    }

    private Jeu jeu(String nom) {
        for (Jeu j : jeux) if (j.nom.equals(nom)) return j;
        return null;
    }

    private Jeu jeuParBarcode(String barcode) {
        for (Jeu j : jeux) if (!j.barcode.isEmpty() && j.barcode.equals(barcode)) return j;
        return null;
    }

    private static Map<String, String> parameters(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Integer) return o.toString();
        if (o instanceof String) return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return "{" + sb + "}";
        }
        for (Object e : (List<?>) o) sb.append(sb.length() == 0 ? "" : ",").append(json(e));
        return "[" + sb + "]";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
