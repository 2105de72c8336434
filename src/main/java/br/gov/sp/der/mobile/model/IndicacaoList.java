/*
 * Mutable holder of six String keys, all filled through setters. Five can be read back through
 * getters; nome can only be set.
 */
package br.gov.sp.der.mobile.model;

/**
 * Keys of the next page of a driver indication search, taken from the last page shown.
 */
public class IndicacaoList {

    /**
     * Each key stays null until its setter runs. No default is put in its place here, so whatever
     * builds the request receives the null as it is.
     */
    private String renavam, placa, ait, cnh, nome, situacao;

    public IndicacaoList() {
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

    public String getCnh() {
        return cnh;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

}
