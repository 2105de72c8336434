package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The CTB fines of one vehicle, as returned by the Multa/Renavam search.
 */
@SuppressWarnings("serial")
public class MultasList extends RestResponse implements Serializable {

    private String renavam, placa;

    /**
     * Starts as an empty list, so a new object can carry the last fine shown when asking for the
     * next page.
     */
    private List<Multa> multas = new ArrayList<>();

    public MultasList() {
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

    public List<Multa> getMultas() {
        return multas;
    }

    public void setMultas(List<Multa> multas) {
        this.multas = multas;
    }

}
