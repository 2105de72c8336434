/*
 * Key set for a defence or appeal lookup by Renavam. It holds four Strings, each with its own
 * getter and setter, and all start null.
 */
package br.gov.sp.der.mobile.model;

/**
 * Search keys for the defences and appeals by Renavam.
 */
public class PesquisaRecursoTO {

    /**
     * tipo is free text: nothing here limits it to a set of values, so the string that is set is
     * the string that is read back.
     */
    private String renavam, placa, ait, tipo;

    public PesquisaRecursoTO() {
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

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

}
