package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defences and appeals of one vehicle, as returned by the Recurso/Renavam search.
 */
@SuppressWarnings("serial")
public class RecursosList extends RestResponse implements Serializable {

    private String renavam, placa;

    /**
     * Starts as an empty list, so a new object can carry the last record shown when asking for the
     * next page.
     */
    private List<Recurso> recursos = new ArrayList<>();

    public RecursosList() {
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

    public List<Recurso> getRecursos() {
        return recursos;
    }

    public void setRecursos(List<Recurso> recursos) {
        this.recursos = recursos;
    }

}
