/*
 * Plain holder for one row of a driver indication search. It has fourteen String fields, each with
 * a setter. Twelve of them also have a getter: renavam and motivoRejeicao can be set but not read
 * back through this class. It implements Serializable so rows can travel inside their enclosing
 * IndicacaoCondutor.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * One driver indication. Every value is kept as the String received. situacao is the two-digit
 * status code (97 accepted, 98 and 99 pending, others a rejection reason); situacaoDescricao and
 * motivoRejeicaoDescricao are the texts shown.
 */
@SuppressWarnings("serial")
public class IndicacaoCondutorDetalhe implements Serializable {

    /**
     * Because these are Strings, a two-digit code keeps any leading zero and the dates keep the
     * form they arrived in. Compare situacao as text, for example "97".equals(getSituacao()), not
     * as a number.
     */
    private String protocolo, dataProtocolo, horaProtocolo, placa, ait, dataInfracao, horaInfracao, nomeCondutor, cnh, renavam, situacao, situacaoDescricao, motivoRejeicao, motivoRejeicaoDescricao;

    /**
     * Every field starts null, and a getter returns null for anything its setter was never given.
     */
    public IndicacaoCondutorDetalhe() {
    }

    /**
     * Getters and Setters
     * */

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getDataProtocolo() {
        return dataProtocolo;
    }

    public void setDataProtocolo(String dataProtocolo) {
        this.dataProtocolo = dataProtocolo;
    }

    public String getHoraProtocolo() {
        return horaProtocolo;
    }

    public void setHoraProtocolo(String horaProtocolo) {
        this.horaProtocolo = horaProtocolo;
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

    public String getHoraInfracao() {
        return horaInfracao;
    }

    public void setHoraInfracao(String horaInfracao) {
        this.horaInfracao = horaInfracao;
    }

    public String getNomeCondutor() {
        return nomeCondutor;
    }

    public void setNomeCondutor(String nomeCondutor) {
        this.nomeCondutor = nomeCondutor;
    }

    public String getCnh() {
        return cnh;
    }

    public void setCnh(String cnh) {
        this.cnh = cnh;
    }

    public void setRenavam(String renavam) {
        this.renavam = renavam;
    }

    /**
     * This returns the raw code only. Nothing here maps it to accepted, pending or rejected, so
     * each caller decides that from the value.
     */
    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getSituacaoDescricao() {
        return situacaoDescricao;
    }

    public void setSituacaoDescricao(String situacaoDescricao) {
        this.situacaoDescricao = situacaoDescricao;
    }

    public void setMotivoRejeicao(String motivoRejeicao) {
        this.motivoRejeicao = motivoRejeicao;
    }

    /**
     * This returns the rejection text shown to the user. The matching code passed to
     * setMotivoRejeicao has no getter.
     */
    public String getMotivoRejeicaoDescricao() {
        return motivoRejeicaoDescricao;
    }

    public void setMotivoRejeicaoDescricao(String motivoRejeicaoDescricao) {
        this.motivoRejeicaoDescricao = motivoRejeicaoDescricao;
    }

}
