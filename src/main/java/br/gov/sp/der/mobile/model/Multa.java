/*
 * Holds one Multa record as nine string fields with plain getters and setters and no logic. Values
 * are stored exactly as set, so any numeric or date handling falls to the callers.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * Represents an Infraction Account object.
 */
@SuppressWarnings("serial")
public class Multa implements Serializable {

    /**
     * All nine fields share one declaration and start null, because the only constructor assigns
     * nothing. A getter returns null for any field never set, and a setter accepts null or any
     * text without trimming.
     */
    private String ait, dataInfracao, rodovia, km, metros, pontuacao, situacao, base, valorMulta;

    /**
     * Constructor.
     */
    public Multa() {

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

    public String getPontuacao() {
        return pontuacao;
    }

    public void setPontuacao(String pontuacao) {
        this.pontuacao = pontuacao;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getValorMulta() {
        return valorMulta;
    }

    public void setValorMulta(String valorMulta) {
        this.valorMulta = valorMulta;
    }
}
