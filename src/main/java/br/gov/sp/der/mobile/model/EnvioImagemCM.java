/*
 * Mutable request body for a driver indication with its images, built with the no-argument
 * constructor and filled through setters. Jackson serializes it through the getters. So with
 * default settings a private field only reaches the JSON if it has a getter, and a new field needs
 * one too.
 */
package br.gov.sp.der.mobile.model;

import java.util.List;

/**
 * Body of CMExt/IndicacaoCondutor/adicionar. RestTemplate writes it with Jackson, which reads the
 * getters. The *Inter fields carry the international licence, and stay null for a national one.
 */
public class EnvioImagemCM {

    private String placa;
    private String ait;
    /**
     * The year is a short here, while DefesaImagens and PAEImagens hold ano as a String. It goes
     * out as a JSON number, and as 0 when never set.
     */
    private short ano;
    private String protocolo;
    private String usuario;

    /**
     * The licence dates and codes are plain Strings with no check in this class. Whatever format
     * the caller puts in is what gets sent.
     */
    private String cnhInter;
    private String dataNascInter;
    private String localNascInter;
    private String codPaisInter;
    private String dataExpInter;
    private String dataValidInter;
    private String categoriaInter;

    /**
     * The setter stores the caller's list itself, not a copy. Changes the caller makes to that
     * list before the request is written end up in the body.
     */
    private List<String> imagensBase64;

    /**
     * Every object field starts null and ano starts at 0, so anything left unset is sent with
     * those values.
     */
    public EnvioImagemCM() {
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

    public short getAno() {
        return ano;
    }

    public void setAno(short ano) {
        this.ano = ano;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getCnhInter() {
        return cnhInter;
    }

    public void setCnhInter(String cnhInter) {
        this.cnhInter = cnhInter;
    }

    public String getDataNascInter() {
        return dataNascInter;
    }

    public void setDataNascInter(String dataNascInter) {
        this.dataNascInter = dataNascInter;
    }

    public String getLocalNascInter() {
        return localNascInter;
    }

    public void setLocalNascInter(String localNascInter) {
        this.localNascInter = localNascInter;
    }

    public String getCodPaisInter() {
        return codPaisInter;
    }

    public void setCodPaisInter(String codPaisInter) {
        this.codPaisInter = codPaisInter;
    }

    public String getDataExpInter() {
        return dataExpInter;
    }

    public void setDataExpInter(String dataExpInter) {
        this.dataExpInter = dataExpInter;
    }

    public String getDataValidInter() {
        return dataValidInter;
    }

    public void setDataValidInter(String dataValidInter) {
        this.dataValidInter = dataValidInter;
    }

    public String getCategoriaInter() {
        return categoriaInter;
    }

    public void setCategoriaInter(String categoriaInter) {
        this.categoriaInter = categoriaInter;
    }

    public List<String> getImagensBase64() {
        return imagensBase64;
    }

    public void setImagensBase64(List<String> imagensBase64) {
        this.imagensBase64 = imagensBase64;
    }

}
