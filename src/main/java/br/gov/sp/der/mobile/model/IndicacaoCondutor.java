/*
 * Reply holding the keys of one driver indication lookup, the indications found, and the error
 * flag and message inherited from RestResponse. It implements Serializable, so a whole page can be
 * stored or passed as one object.
 */
package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A page of driver indications, from the Multa/IndicacaoCondutor search by Renavam or CNH, or built
 * from one LIA2 reply.
 */
@SuppressWarnings("serial")
public class IndicacaoCondutor extends RestResponse implements Serializable {

    private String renavam, placa, cnh, nome;

    /**
     * Unlike MultasList, this list has no initial value. It stays null until it is set or filled,
     * so code must check for null before iterating.
     */
    private List<IndicacaoCondutorDetalhe> indicacoesCondutor;

    /**
     * Every key starts null, and hasError() is false until setError is called.
     */
    public IndicacaoCondutor() {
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

    public String getCnh() {
        return cnh;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public List<IndicacaoCondutorDetalhe> getIndicacoesCondutor() {
        return indicacoesCondutor;
    }

    public void setIndicacoesCondutor(List<IndicacaoCondutorDetalhe> indicacoesCondutor) {
        this.indicacoesCondutor = indicacoesCondutor;
    }

}
