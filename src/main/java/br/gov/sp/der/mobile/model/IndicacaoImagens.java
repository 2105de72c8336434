/*
 * Plain data holder that pairs the given identifying strings with a list of image strings, plus
 * two fixed default values that the constructor never changes.
 */
package br.gov.sp.der.mobile.model;

import java.util.ArrayList;
import java.util.List;

public class IndicacaoImagens {

    /**
     * These two fields are not constructor parameters, so every instance keeps these literal
     * values.
     */
    private String trancode = "LI30";
    private String usuario = "INDCONAND1";

    private String protocolo;
    private String ano;
    private String placa;
    private String ait;
    private String cnh;
    private String cnhUf;

    private String nome;

    private List<String> imagensBase64;

    public IndicacaoImagens(String protocolo, String ano, String placa, String ait, String cnh, String cnhUf, String nome, List<String> imagens) {
        this.protocolo = protocolo;
        this.ano = ano;
        this.placa = placa;
        this.ait = ait;
        this.cnh = cnh;
        this.cnhUf = cnhUf;
        this.nome = nome;
        // The list is copied element by element, so later changes to the caller's list are not
        // seen here; a null imagens list throws NullPointerException in the loop.
        this.imagensBase64 = new ArrayList<>();
        for(String img : imagens) {
            this.imagensBase64.add(img);
        }
    }
}
