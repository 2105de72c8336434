/*
 * Wraps a Renavam query result: a RestResponse subclass carrying data, hora, qtde, renavam and
 * placa as strings, plus a list of MultaEmbarcadorRenavam rows.
 */
package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an Infraction Account object.
 */
@SuppressWarnings("serial")
public class MultasEmbarcadorRenavamList extends RestResponse implements Serializable {

    /**
     * data, hora and qtde start null. qtde is text and is not checked against the size of
     * multasEmbarcador.
     */
    private String data,  hora, qtde;

    /**
     * renavam and placa default to empty strings rather than null, so they can be concatenated or
     * compared before being set.
     */
    private String renavam = "";
    private String placa = "";

    /**
     * Starts as an empty mutable ArrayList, so a fresh object reports no rows. getMultasEmbarcador
     * returns this same list, and the setter replaces it and accepts null.
     */
    private List<MultaEmbarcadorRenavam> multasEmbarcador = new ArrayList<>();

    /**
     * Getters and Setters
     * */

    public String getQtde() {
        return qtde;
    }

    public void setQtde(String qtde) {
        this.qtde = qtde;
    }

    public String getRenavam() {
        return renavam;
    }

    public void setRenavam(String renavam) {
        this.renavam = renavam;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public List<MultaEmbarcadorRenavam> getMultasEmbarcador() {
        return multasEmbarcador;
    }

    public void setMultasEmbarcador(List<MultaEmbarcadorRenavam> multasEmbarcador) {
        this.multasEmbarcador = multasEmbarcador;
    }

    public MultasEmbarcadorRenavamList() {
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

}
