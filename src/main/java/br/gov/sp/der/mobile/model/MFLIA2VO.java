/*
 * Carries the LIA2 transaction as strings. The two-argument constructor sets the fixed command
 * prefix plus the caller's placa and aiip, and toCommand joins them into one undelimited request
 * string. The many response and error fields are filled afterwards through setters. Unlike
 * MFLI16VO, the command defaults are assigned in the constructor rather than in field
 * initializers, so an instance built with the no-argument constructor has every field null.
 * Callers own both the widths of the inputs and the mapping of a reply into the setters.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding or
 * removing any of the fields below changes it and breaks reading instances serialized earlier.
 */
@SuppressWarnings("serial")
public class MFLIA2VO implements Serializable {
    //commands
    private String commandCode;
    private String commandIp;
    private String commandUsuario;
    private String commandPlaca;
    private String commandAiip;

    //responses
    private String responseRet;
    private String responseCode;
    private String responseIp;
    private String responseUsuc;
    private String responseDataC;
    private String responseHoraC;
    private String responsePlaca;
    private String responseAit;
    private String responseProtocolo;
    private String responseDataProtocolo;
    private String responseHoraProtocolo;
    private String responseNome;
    private String responseRegistro;
    private String responseUfRg;
    private String responseData;
    private String responseSituacao;
    private String responseCpf;
    private String responseDtInfr;
    private String responseHrInfr;
    private String responseRenavam;

    //error
    private String errorCod;
    private String errorCode;
    private String errorMens;
    private String errorUsuar;

    /**
     * Leaves every field null, including the command prefix, so toCommand on such an instance
     * yields the text null five times. Use the two-argument constructor when a request string is
     * needed.
     */
    public MFLIA2VO() {

    }

    /**
     * The prefix takes twenty characters in all: four, six and ten. placa and aiip are stored
     * untrimmed and unpadded, so the length of placa decides where aiip begins. For example, a
     * 7-character placa puts aiip at offset 27.
     */
    public MFLIA2VO(String placa, String aiip) {
        this.commandCode = "LIA2";
        this.commandIp = "      ";
        this.commandUsuario = "INDCONAND1";
        this.commandPlaca = placa;
        this.commandAiip = aiip;
    }

    /**
     * Joins the five command fields with no separators. A null field becomes the text null through
     * Java string concatenation, which shifts every later position instead of throwing.
     */
    public String toCommand() {
        return commandCode
                + commandIp
                + commandUsuario
                + commandPlaca
                + commandAiip;
    }

    /**
     * Getters and Setters
     */

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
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

    public String getCommandPlaca() {
        return commandPlaca;
    }

    public void setCommandPlaca(String commandPlaca) {
        this.commandPlaca = commandPlaca;
    }

    public String getCommandAiip() {
        return commandAiip;
    }

    public void setCommandAiip(String commandAiip) {
        this.commandAiip = commandAiip;
    }

    public String getResponseRet() {
        return responseRet;
    }

    public void setResponseRet(String responseRet) {
        this.responseRet = responseRet;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseIp() {
        return responseIp;
    }

    public void setResponseIp(String responseIp) {
        this.responseIp = responseIp;
    }

    public String getResponseUsuc() {
        return responseUsuc;
    }

    public void setResponseUsuc(String responseUsuc) {
        this.responseUsuc = responseUsuc;
    }

    public String getResponseDataC() {
        return responseDataC;
    }

    public void setResponseDataC(String responseDataC) {
        this.responseDataC = responseDataC;
    }

    public String getResponseHoraC() {
        return responseHoraC;
    }

    public void setResponseHoraC(String responseHoraC) {
        this.responseHoraC = responseHoraC;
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

    public String getResponseDataProtocolo() {
        return responseDataProtocolo;
    }

    public void setResponseDataProtocolo(String responseDataProtocolo) {
        this.responseDataProtocolo = responseDataProtocolo;
    }

    public String getResponseHoraProtocolo() {
        return responseHoraProtocolo;
    }

    public void setResponseHoraProtocolo(String responseHoraProtocolo) {
        this.responseHoraProtocolo = responseHoraProtocolo;
    }

    public String getResponseNome() {
        return responseNome;
    }

    public void setResponseNome(String responseNome) {
        this.responseNome = responseNome;
    }

    public String getResponseRegistro() {
        return responseRegistro;
    }

    public void setResponseRegistro(String responseRegistro) {
        this.responseRegistro = responseRegistro;
    }

    public String getResponseUfRg() {
        return responseUfRg;
    }

    public void setResponseUfRg(String responseUfRg) {
        this.responseUfRg = responseUfRg;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getResponseSituacao() {
        return responseSituacao;
    }

    public void setResponseSituacao(String responseSituacao) {
        this.responseSituacao = responseSituacao;
    }

    public String getResponseCpf() {
        return responseCpf;
    }

    public void setResponseCpf(String responseCpf) {
        this.responseCpf = responseCpf;
    }

    public String getResponseDtInfr() {
        return responseDtInfr;
    }

    public void setResponseDtInfr(String responseDtInfr) {
        this.responseDtInfr = responseDtInfr;
    }

    public String getResponseHrInfr() {
        return responseHrInfr;
    }

    public void setResponseHrInfr(String responseHrInfr) {
        this.responseHrInfr = responseHrInfr;
    }

    public String getResponseRenavam() {
        return responseRenavam;
    }

    public void setResponseRenavam(String responseRenavam) {
        this.responseRenavam = responseRenavam;
    }

    public String getErrorCod() {
        return errorCod;
    }

    public void setErrorCod(String errorCod) {
        this.errorCod = errorCod;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMens() {
        return errorMens;
    }

    public void setErrorMens(String errorMens) {
        this.errorMens = errorMens;
    }

    public String getErrorUsuar() {
        return errorUsuar;
    }

    public void setErrorUsuar(String errorUsuar) {
        this.errorUsuar = errorUsuar;
    }
}
