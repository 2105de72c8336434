/*
 * Key set for an Embarcador fine lookup by Renavam: renavam, placa and ait. Each is a String read
 * and written through its own getter and setter.
 */
package br.gov.sp.der.mobile.model;

/**
 * Search keys for the Embarcador fines by Renavam.
 */
public class PesquisaMultaEmbarcadorRenavamTO {

    /**
     * All three keys start null. Nothing here masks, trims or validates them.
     */
    private String renavam, placa, ait;

    public PesquisaMultaEmbarcadorRenavamTO() {
    }

    /**
     * Getters and Setters
     * */

    public String getRenavam() {
        return renavam;
    }

    public void setRenavam(String renavam) {
        this.renavam = renavam;
    }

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

}
