/*
 * Reply for the detail of one fine. It has twenty String fields, each with a getter and a setter,
 * plus the error flag and message inherited from RestResponse. The serial warning is suppressed,
 * so Java serialization uses a computed serialVersionUID. Adding, removing or retyping a field
 * changes that value, and copies serialized before the change can no longer be read back.
 */
package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

import java.io.Serializable;

/**
 * The detail of one fine. Every value is kept as the String received, with no parsing.
 */
@SuppressWarnings("serial")
public class MultaDetalhe extends RestResponse implements Serializable {

    /**
     * The place of the fine is split over rodovia, acesso, km, metros and sentido. The offence is
     * split over codigoInfracao, desdobramento, baseLegal, artigo, inciso and descricaoInfracao.
     * No combined form is stored, so a screen must join these parts itself.
     */
    private String ait, placa, municipioPlaca, ufPlaca, marca, especie, rodovia, acesso, km, metros, sentido,
            municipioInfracao, horaInfracao, dataInfracao, codigoInfracao, desdobramento, baseLegal, artigo, inciso,
            descricaoInfracao;

    /**
     * All twenty fields start null. hasError() stays false until setError is called, because the
     * inherited boolean defaults to false.
     */
    public MultaDetalhe() {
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

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getMunicipioPlaca() {
        return municipioPlaca;
    }

    public void setMunicipioPlaca(String municipioPlaca) {
        this.municipioPlaca = municipioPlaca;
    }

    public String getUfPlaca() {
        return ufPlaca;
    }

    public void setUfPlaca(String ufPlaca) {
        this.ufPlaca = ufPlaca;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getEspecie() {
        return especie;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public String getRodovia() {
        return rodovia;
    }

    public void setRodovia(String rodovia) {
        this.rodovia = rodovia;
    }

    public String getAcesso() {
        return acesso;
    }

    public void setAcesso(String acesso) {
        this.acesso = acesso;
    }

    public String getKm() {
        return km;
    }

    /**
     * km is text, so a value like "007" keeps its zeros. Sorting or arithmetic on it needs an
     * explicit conversion.
     */
    public void setKm(String km) {
        this.km = km;
    }

    public String getMetros() {
        return metros;
    }

    public void setMetros(String metros) {
        this.metros = metros;
    }

    public String getSentido() {
        return sentido;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public String getMunicipioInfracao() {
        return municipioInfracao;
    }

    public void setMunicipioInfracao(String municipioInfracao) {
        this.municipioInfracao = municipioInfracao;
    }

    public String getHoraInfracao() {
        return horaInfracao;
    }

    public void setHoraInfracao(String horaInfracao) {
        this.horaInfracao = horaInfracao;
    }

    public String getDataInfracao() {
        return dataInfracao;
    }

    public void setDataInfracao(String dataInfracao) {
        this.dataInfracao = dataInfracao;
    }

    /**
     * This has the same name and type as the codigoInfracao field of PesquisaImagemMultaTO. That
     * lets it be copied there, along with placa and ait, to ask for this fine's image.
     */
    public String getCodigoInfracao() {
        return codigoInfracao;
    }

    public void setCodigoInfracao(String codigoInfracao) {
        this.codigoInfracao = codigoInfracao;
    }

    public String getDesdobramento() {
        return desdobramento;
    }

    public void setDesdobramento(String desdobramento) {
        this.desdobramento = desdobramento;
    }

    public String getBaseLegal() {
        return baseLegal;
    }

    public void setBaseLegal(String baseLegal) {
        this.baseLegal = baseLegal;
    }

    /**
     * Only the article of the legal basis; the inciso and the baseLegal text are held in their own
     * fields.
     */
    public String getArtigo() {
        return artigo;
    }

    public void setArtigo(String artigo) {
        this.artigo = artigo;
    }

    public String getInciso() {
        return inciso;
    }

    public void setInciso(String inciso) {
        this.inciso = inciso;
    }

    public String getDescricaoInfracao() {
        return descricaoInfracao;
    }

    public void setDescricaoInfracao(String descricaoInfracao) {
        this.descricaoInfracao = descricaoInfracao;
    }

}
