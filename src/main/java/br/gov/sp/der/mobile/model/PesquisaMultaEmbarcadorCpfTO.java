package br.gov.sp.der.mobile.model;

/**
 * Search keys for the Embarcador fines by CPF or CNPJ. cpfCnpj may keep its mask; RestService strips it.
 */
public class PesquisaMultaEmbarcadorCpfTO {

    private String cpfCnpj, ait;

    public PesquisaMultaEmbarcadorCpfTO() {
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

    public String getAit() {
        return ait;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

}
