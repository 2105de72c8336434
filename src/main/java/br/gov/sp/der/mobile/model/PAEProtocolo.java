/*
 * Stores placa, ait and several protocolo fields as strings with plain accessors. setVolume passes
 * its argument through MyStringUtil.formatVolume, so the stored volume is the formatted result
 * rather than the raw input. Unlike RecursoProtocolo, this class is not Serializable.
 */
package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.util.MyStringUtil;

public class PAEProtocolo {

    /**
     * placa and ait have package access and can be changed by same-package code without the
     * setters; the remaining fields are private.
     */
    String placa, ait;
    private String protocolo, protocoloData, protocoloHora, requerente, enquadramento, volume, processo;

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

    public String getEnquadramento() {
        return enquadramento;
    }

    public void setEnquadramento(String enquadramento) {
        this.enquadramento = enquadramento;
    }

    public void setProcesso(String processo) {
        this.processo = processo;
    }

    /**
     * The raw value goes through MyStringUtil.formatVolume on every call, and the result replaces
     * any earlier volume.
     */
    public void setVolume(String rawVolume) {
        this.volume = MyStringUtil.formatVolume(rawVolume);
    }
}
