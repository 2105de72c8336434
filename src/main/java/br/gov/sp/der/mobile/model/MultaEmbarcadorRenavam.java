/*
 * Holds one row of a MultasEmbarcadorRenavamList as eight strings with plain accessors and no
 * logic. It has Multa's fields minus pontuacao, and it is the element type of that list's
 * multasEmbarcador.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * Represents an Infraction Account object.
 */
@SuppressWarnings("serial")
public class MultaEmbarcadorRenavam implements Serializable {

    /**
     * There is no placa field here, unlike MultaEmbarcadorCpf; the enclosing list object has its
     * own single placa. All fields start null until set.
     */
    private String ait, dataInfracao, rodovia, km, metros, situacao, valorMulta, base;

    /**
     * Constructor.
     */
    public MultaEmbarcadorRenavam() {

    }
    /**
     * Getters and Setters
     * */
    public String getAit() {
        return ait;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

    public String getDataInfracao() {
        return dataInfracao;
    }

    public void setDataInfracao(String dataInfracao) {
        this.dataInfracao = dataInfracao;
    }

    public String getRodovia() {
        return rodovia;
    }

    public void setRodovia(String rodovia) {
        this.rodovia = rodovia;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getMetros() {
        return metros;
    }

    public void setMetros(String metros) {
        this.metros = metros;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getValorMulta() {
        return valorMulta;
    }

    public void setValorMulta(String valorMulta) {
        this.valorMulta = valorMulta;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

}
