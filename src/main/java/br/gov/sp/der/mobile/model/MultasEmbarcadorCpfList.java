package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Embarcador fines found for one CPF or CNPJ.
 */
@SuppressWarnings("serial")
public class MultasEmbarcadorCpfList extends RestResponse implements Serializable {

    private String cpfCnpj;

    /**
     * Starts as an empty list, so a new object can carry the last fine shown when asking for the
     * next page.
     */
    private List<MultaEmbarcadorCpf> multasEmbarcador = new ArrayList<>();

    public MultasEmbarcadorCpfList() {
    }

    /**
     * Getters and Setters
     * */

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public List<MultaEmbarcadorCpf> getMultasEmbarcador() {
        return multasEmbarcador;
    }

    public void setMultasEmbarcador(List<MultaEmbarcadorCpf> multasEmbarcador) {
        this.multasEmbarcador = multasEmbarcador;
    }

}
