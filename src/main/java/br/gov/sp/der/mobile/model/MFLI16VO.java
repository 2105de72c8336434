/*
 * Holds one LI16 request and its reply as plain strings. The constructor fills the four
 * caller-supplied command fields, and toCommand joins the fixed prefix and those fields into one
 * outgoing string. The response and error groups are filled afterwards through setters. Nothing
 * here parses a reply or checks input, so the widths and order of the values inside the command
 * are whatever the callers supply.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * The serial warning is silenced instead of declaring a serialVersionUID, so the runtime computes
 * one from the class shape. Adding, removing or renaming a field changes it and breaks reading
 * instances serialized earlier.
 */
@SuppressWarnings("serial")
public class MFLI16VO implements Serializable {
    //Commands
    private String commandTransacao = "LI16";
    private String commandIp = "      ";
    private String commandUsuario = "INDCONAND1";
    private String commandAnoOficio;
    private String commandNumOficio;
    private String commandPlaca;
    private String commandAit;

    //Responses
    private String responseCode;
    private String responseTransacao;
    private String responseIp;
    private String responseUsuario;
    private String responseData;
    private String responseHora;
    private String responseAno;
    private String responseProtocolo;
    private String responsePlaca;
    private String responseAit;

    //Error
    private String errorCode;
    private String errorTransacao;
    private String errorMensagem;
    private String errorUsuario;


    /**
     * Values are stored as given, without trimming, padding or null checks. The command has no
     * separators, so a value one character short shifts every later field.
     */
    public MFLI16VO(String ano, String numero, String placa, String aiim) {
        this.commandAnoOficio = ano;
        this.commandNumOficio = numero;
        this.commandPlaca = placa;
        this.commandAit = aiim;
    }

    /**
     * Concatenates transacao, ip, usuario, ano, numero, placa and ait in that order with no
     * delimiters. Java string concatenation renders a null field as the text null, four
     * characters, instead of failing. Example: with a 4-character ano, numero starts at offset 24
     * (prefix of 20 plus 4), and a 6-character numero ends at offset 29.
     */
    public String toCommand() {
        return this.commandTransacao
                + this.commandIp
                + this.commandUsuario
                + this.commandAnoOficio
                + this.commandNumOficio
                + this.commandPlaca
                + this.commandAit;
    }

    /**
     * Getters and Setters
     * */

    public String getCommandTransacao() {
        return commandTransacao;
    }

    public void setCommandTransacao(String commandTransacao) {
        this.commandTransacao = commandTransacao;
    }

    public String getCommandIp() {
        return commandIp;
    }

    public void setCommandIp(String commandIp) {
        this.commandIp = commandIp;
    }

    public String getCommandUsuario() {
        return commandUsuario;
    }

    public void setCommandUsuario(String commandUsuario) {
        this.commandUsuario = commandUsuario;
    }

    public String getCommandAnoOficio() {
        return commandAnoOficio;
    }

    public void setCommandAnoOficio(String commandAnoOficio) {
        this.commandAnoOficio = commandAnoOficio;
    }

    public String getCommandNumOficio() {
        return commandNumOficio;
    }

    public void setCommandNumOficio(String commandNumOficio) {
        this.commandNumOficio = commandNumOficio;
    }

    public String getCommandPlaca() {
        return commandPlaca;
    }

    public void setCommandPlaca(String commandPlaca) {
        this.commandPlaca = commandPlaca;
    }

    public String getCommandAit() {
        return commandAit;
    }

    public void setCommandAit(String commandAit) {
        this.commandAit = commandAit;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseTransacao() {
        return responseTransacao;
    }

    public void setResponseTransacao(String responseTransacao) {
        this.responseTransacao = responseTransacao;
    }

    public String getResponseIp() {
        return responseIp;
    }

    public void setResponseIp(String responseIp) {
        this.responseIp = responseIp;
    }

    public String getResponseUsuario() {
        return responseUsuario;
    }

    public void setResponseUsuario(String responseUsuario) {
        this.responseUsuario = responseUsuario;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getResponseHora() {
        return responseHora;
    }

    public void setResponseHora(String responseHora) {
        this.responseHora = responseHora;
    }

    public String getResponsePlaca() {
        return responsePlaca;
    }

    public void setResponsePlaca(String responsePlaca) {
        this.responsePlaca = responsePlaca;
    }

    public String getResponseAit() {
        return responseAit;
    }

    public void setResponseAit(String responseAit) {
        this.responseAit = responseAit;
    }

    public String getResponseProtocolo() {
        return responseProtocolo;
    }

    public void setResponseProtocolo(String responseProtocolo) {
        this.responseProtocolo = responseProtocolo;
    }

    public String getResponseAno() {
        return responseAno;
    }

    public void setResponseAno(String responseAno) {
        this.responseAno = responseAno;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorTransacao() {
        return errorTransacao;
    }

    public void setErrorTransacao(String errorTransacao) {
        this.errorTransacao = errorTransacao;
    }

    public String getErrorMensagem() {
        return errorMensagem;
    }

    public void setErrorMensagem(String errorMensagem) {
        this.errorMensagem = errorMensagem;
    }

    public String getErrorUsuario() {
        return errorUsuario;
    }

    public void setErrorUsuario(String errorUsuario) {
        this.errorUsuario = errorUsuario;
    }
}
