/*
 * Holds one PG/VG string; the empty constructor lets Firebase's getValue create it.
 */
package ru.garbetia.ruslan_dev.eliquids;

public class Pgvg {

    private String pgvg;

    public Pgvg() {
    }

    public Pgvg(String pgvg) {
        this.pgvg = pgvg;
    }

    public String getPgvg() {
        return pgvg;
    }
}
