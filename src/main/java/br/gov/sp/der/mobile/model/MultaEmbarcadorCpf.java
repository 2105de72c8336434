/*
 * Holds one MultaEmbarcadorCpf record as nine strings with plain accessors and no logic. Compared
 * with Multa, it carries placa and dataInfrac and has no pontuacao. The date field is named
 * dataInfrac here, not dataInfracao, so code that maps fields by name must use these exact
 * accessor names.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * Represents an Infraction Account object.
 */
@SuppressWarnings("serial")
public class MultaEmbarcadorCpf implements Serializable {

    /**
     * Every field starts null because the constructor assigns nothing, and values are stored
     * exactly as set, without trimming or checks.
     */
    private String ait, rodovia, km, metros, situacao, valorMulta, base, placa, dataInfrac;

    /**
     * Constructor.
     */
    public MultaEmbarcadorCpf() {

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

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getDataInfrac() {
        return dataInfrac;
    }

    public void setDataInfrac(String dataInfrac) {
        this.dataInfrac = dataInfrac;
    }
}
