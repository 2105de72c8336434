package br.gov.sp.der.mobile.model;

/**
 * Body of CMExt/IndicacaoCondutor/GerarPdf/protocolo, serialized by Gson from its fields.
 */
public class IndicacaoPDFRequest {

    private String ait;
    private String placa;

    public IndicacaoPDFRequest(String ait, String placa) {
        this.ait = ait;
        this.placa = placa;
    }
}
