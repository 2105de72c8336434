/*
 * Key set for a fine detail lookup: placa, ait and base. Each is a String with its own getter and
 * setter, and all start null.
 */
package br.gov.sp.der.mobile.model;

/**
 * Search keys for the detail of one fine.
 */
public class PesquisaMultaDetalheTO {

    /**
     * These values are not checked here, so an empty or null value is passed on unchanged to
     * whatever builds the request.
     */
    private String placa, ait, base;

    public PesquisaMultaDetalheTO() {
    }

    /**
     * Getters and Setters
     * */

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getAit() {
        return ait;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

}
