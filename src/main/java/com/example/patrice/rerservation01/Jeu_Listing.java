/*
 * Immutable holder for one of the user's borrows: the game, its status, and the pickup and return
 * date and time, each kept as the text received. Values are set once in the constructor and only
 * read back through getters.
 */
package com.example.patrice.rerservation01;

// Un emprunt de l'utilisateur (requete_emprunts.php)
public class Jeu_Listing {
    /**
     * All fields are stored exactly as given, null included; nothing here parses the dates or
     * times.
     */
    private String id, jeu, statut, date_retrait, time_retrait, date_retour, time_retour;

    public Jeu_Listing(String id, String jeu, String statut, String date_retrait, String time_retrait,
                       String date_retour, String time_retour) {
        this.id = id;
        this.jeu = jeu;
        this.statut = statut;
        this.date_retrait = date_retrait;
        this.time_retrait = time_retrait;
        this.date_retour = date_retour;
        this.time_retour = time_retour;
    }

    public String getId() { return id; }

    public String getJeu() { return jeu; }

    public String getStatut() { return statut; }

    public String getDateRetrait() { return date_retrait; }

    public String getTimeRetrait() { return time_retrait; }

    public String getDateRetour() { return date_retour; }

    public String getTimeRetour() { return time_retour; }
}
