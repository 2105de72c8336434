package br.gov.sp.der.mobile.model;

import java.util.List;

/**
 * Body of CMExt/Defesa/adicionar, serialized by Gson from its fields. ano and protocolo are the
 * office year and number of the filed request.
 */
public class DefesaImagens {

    private String placa;
    private String ait;
    private String ano;
    private String protocolo;
    private String usuario;

    private List<String> imagensBase64;

    public DefesaImagens(String placa, String ait, String ano, String protocolo, String usuario, List<String> imagensBase64) {
        this.placa = placa;
        this.ait = ait;
        this.ano = ano;
        this.protocolo = protocolo;
        this.usuario = usuario;
        this.imagensBase64 = imagensBase64;
    }
}
