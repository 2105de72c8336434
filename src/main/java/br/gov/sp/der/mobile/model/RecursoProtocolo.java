/*
 * Holds the data of a RecursoProtocolo as thirteen strings. Most accessors store and return values
 * unchanged, but setAit and setVolume first run their input through MyStringUtil formatters, so
 * getAit and getVolume return formatted values, not what was passed in. The class is Serializable,
 * with the serial warning silenced instead of a declared serialVersionUID.
 */
package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RecursoProtocolo implements Serializable {

    /**
     * All fields have package access, so same-package code that assigns ait or volume directly
     * skips the formatting their setters apply.
     */
    String placa, ait, enquadramento, dataAutuacao, municipio, uf, protocolo, protocoloData, protocoloHora, requerente, processo, volume, intempestivo;

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getAit() {
        return ait;
    }

    /**
     * Stores MyStringUtil.formatAit(rawAit). Copying getAit of one object into setAit of another
     * sends the already formatted value through formatAit a second time.
     */
    public void setAit(String rawAit) {
        this.ait = MyStringUtil.formatAit(rawAit);
    }

    public String getEnquadramento() {
        return enquadramento;
    }

    public void setEnquadramento(String enquadramento) {
        this.enquadramento = enquadramento;
    }

    public String getDataAutuacao() {
        return dataAutuacao;
    }

    public void setDataAutuacao(String dataAutuacao) {
        this.dataAutuacao = dataAutuacao;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }


    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getProtocoloData() {
        return protocoloData;
    }

    public void setProtocoloData(String protocoloData) {
        this.protocoloData = protocoloData;
    }

    public String getProtocoloHora() {
        return protocoloHora;
    }

    public void setProtocoloHora(String protocoloHora) {
        this.protocoloHora = protocoloHora;
    }

    public String getRequerente() {
        return requerente;
    }

    public void setRequerente(String requerente) {
        this.requerente = requerente;
    }

    public String getProcesso() {
        return processo;
    }

    public String getVolume() {
        return volume;
    }

    public String getIntempestivo() {
        return intempestivo;
    }

    public void setProcesso(String processo) {
        this.processo = processo;
    }

    /**
     * Like setAit, this stores the formatVolume result instead of the raw argument, replacing any
     * earlier volume.
     */
    public void setVolume(String rawVolume) {
        this.volume = MyStringUtil.formatVolume(rawVolume);
    }

    public void setIntempestivo(String intempestivo) {
        this.intempestivo = intempestivo;
    }
}
