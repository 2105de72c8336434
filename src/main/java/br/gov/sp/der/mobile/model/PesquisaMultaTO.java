package br.gov.sp.der.mobile.model;

/**
 * Search keys for the CTB fines (Multa) and driver indication (Multa/IndicacaoCondutor) lookups. A
 * null value leaves its segment out of the URL, or sends "null" where RestService always appends it.
 */
public class PesquisaMultaTO {

    private String renavam, placa, ait, dataInfracao, base, cnh, situacao;

    public PesquisaMultaTO() {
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

    public String getAit() {
        return ait;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

    public String getDataInfracao() {
        return dataInfracao;
    }

    public void setDataInfracao(String dataInfracao) {
        this.dataInfracao = dataInfracao;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getCnh() {
        return cnh;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

}
