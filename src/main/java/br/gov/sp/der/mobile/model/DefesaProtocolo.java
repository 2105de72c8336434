package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.util.MyStringUtil;

/**
 * Body of CMExt/Defesa/GerarPdf/protocolo, serialized by Gson from its fields. All values are
 * Strings, already formatted by the caller (dates dd/MM/yyyy, times hh:mm:ss).
 */
public class DefesaProtocolo {

    private String placa, ait, enquadramento, dataAutuacao, municipio, protocolo, protocoloData, protocoloHora,
            requerente, processo, volume;

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

    public void setEnquadramento(String enquadramento) {
        this.enquadramento = enquadramento;
    }

    public void setDataAutuacao(String dataAutuacao) {
        this.dataAutuacao = dataAutuacao;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public void setProtocoloData(String protocoloData) {
        this.protocoloData = protocoloData;
    }

    public void setProtocoloHora(String protocoloHora) {
        this.protocoloHora = protocoloHora;
    }

    public void setRequerente(String requerente) {
        this.requerente = requerente;
    }

    public void setProcesso(String processo) {
        this.processo = processo;
    }

    /**
     * Stores only the result of MyStringUtil.formatVolume, as PAEProtocolo and RecursoProtocolo do:
     * leading zeros are dropped.
     */
    public void setVolume(String rawVolume) {
        this.volume = MyStringUtil.formatVolume(rawVolume);
    }
}
