/*
 * Key set for a fine image lookup: placa, ait and codigoInfracao. Each is a String written by its
 * setter and read by its getter, and all start null.
 */
package br.gov.sp.der.mobile.model;

/**
 * Search keys for the image of one fine.
 */
public class PesquisaImagemMultaTO {

    /**
     * Names and types match the fields of MultaDetalhe, so values can be copied across with no
     * conversion.
     */
    private String placa, ait, codigoInfracao;

    public PesquisaImagemMultaTO() {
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

    public String getCodigoInfracao() {
        return codigoInfracao;
    }

    public void setCodigoInfracao(String codigoInfracao) {
        this.codigoInfracao = codigoInfracao;
    }

}
