/*
 * Immutable record of one catalogue game, read by CustomAdapter for its name, image, status and,
 * when the status is "retrait", its borrower.
 */
package com.example.patrice.rerservation01;

// Un jeu du catalogue (query05.php)
public class Listview_games {
    /**
     * id and barcode are stored but have no getter here.
     */
    private String id, nom, image, barcode, statut, emprunteur;

    public Listview_games(String id, String nom, String image, String barcode, String statut, String emprunteur) {
        this.id = id;
        this.nom = nom;
        this.image = image;
        this.barcode = barcode;
        this.statut = statut;
        this.emprunteur = emprunteur;
    }

    public String getNom() { return nom; }

    public String getImage() { return image; }

    public String getStatut() { return statut; }

    public String getEmprunteur() { return emprunteur; }
}
