/*
 * Process-wide holder for the current box's barcode and photo file name.
 */
package com.example.patrice.rerservation01;

// Code barre et photo de la boite en cours, partages par les ecrans de gestion_DB
public class store {
    /**
     * Static, so every new store() reads and writes the same two values; both start as "" until a
     * setter runs.
     */
    private static String code = "";
    private static String filename = "";

    public String getCode() { return code; }

    public void setCode(String code) { store.code = code; }

    public String getFilename() { return filename; }

    public void setFilename(String filename) { store.filename = filename; }
}
