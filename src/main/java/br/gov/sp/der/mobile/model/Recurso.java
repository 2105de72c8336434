/*
 * Holds one Recurso record as seven string fields with plain accessors and no logic. Every field
 * starts null because the constructor assigns nothing.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * The serial warning is silenced without a serialVersionUID, so the runtime computes one from the
 * fields, and changing them breaks reading older serialized instances.
 */
@SuppressWarnings("serial")
public class Recurso implements Serializable {

    /**
     * Values are stored exactly as given, so any parsing of results or dates falls to the callers.
     */
    private String ait, protocolo, tipo, resultado, tipoPag, dtResultado, dtEntrega;

    /**
     * Constructor.
     */
    public Recurso() {

    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }


    /**
     * Getters and Setters.
     * */
    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getAit() {
        return ait;
    }

    public void setAit(String ait) {
        this.ait = ait;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getTipoPag() {
        return tipoPag;
    }

    public void setTipoPag(String tipoPag) {
        this.tipoPag = tipoPag;
    }

    public String getDtResultado() {
        return dtResultado;
    }

    public void setDtResultado(String dtResultado) {
        this.dtResultado = dtResultado;
    }

    public String getDtEntrega() {
        return dtEntrega;
    }

    public void setDtEntrega(String dtEntrega) {
        this.dtEntrega = dtEntrega;
    }
}
