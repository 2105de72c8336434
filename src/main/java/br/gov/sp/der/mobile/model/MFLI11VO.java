/*
 * Carries one LI11 exchange in both directions. The constructor fixes the two caller-supplied
 * request values, toCommand joins the header and those values into a single request line, and the
 * response and error fields stay empty until they are set through setters. Request fields remain
 * writable after construction, so toCommand always reflects their current values. The class is
 * Serializable and every field is a String, so a filled instance can pass through Java
 * serialization with request, reply and error data together.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

public class MFLI11VO implements Serializable {
	
	// Commands
	private String commandCode = "LI11";
	/**
	 * Six spaces that keep the header width fixed; a shorter or longer value here shifts every
	 * field after it in the command.
	 */
	private String commandIp = "      ";
	private String commandUsuario = "INDCONAND1";
	private String commandPlaca;
	private String commandAiip;
	
	public MFLI11VO(String placa, String aiip) {
		this.commandPlaca = placa;
		this.commandAiip = aiip;
	}
	
	/**
	 * Plain concatenation with no padding or trimming, so callers must supply values already at
	 * the width the receiver expects. The fixed header is 4 + 6 + 10 = 20 characters, so placa
	 * starts at index 20 and aiip follows right after placa ends. A null placa or aiip is written
	 * as the text null.
	 */
	public String toCommand() {
		return commandCode+commandIp+commandUsuario+commandPlaca+commandAiip;
	}
	
	// Responses
	private String responseRet;
	private String responseCode;
	private String responseIp;
	private String responseUsuc;
	private String responseDataC;
	private String responseHoraC;
	private String responsePlaca;
	private String responseAiip;
	private String responseUf;
	private String responseMun;
	private String responseDtLim;
	private String responseDtPost;
	private String responseNomeProprietario;
	
	// Error
	private String errorCod;
	private String errorCode;
	private String errorMens;
	private String errorUsuar;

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

	public String getResponseAiip() {
		return responseAiip;
	}

	public void setResponseAiip(String responseAiip) {
		this.responseAiip = responseAiip;
	}

	public String getResponseUf() {
		return responseUf;
	}

	public void setResponseUf(String responseUf) {
		this.responseUf = responseUf;
	}

	public String getResponseMun() {
		return responseMun;
	}

	public void setResponseMun(String responseMun) {
		this.responseMun = responseMun;
	}

	public String getResponseDtLim() {
		return responseDtLim;
	}

	public void setResponseDtLim(String responseDtLim) {
		this.responseDtLim = responseDtLim;
	}

	public String getResponseDtPost() {
		return responseDtPost;
	}

	public void setResponseDtPost(String responseDtPost) {
		this.responseDtPost = responseDtPost;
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

	/**
	 * These owner-name accessors come after the error ones but belong to the reply group declared
	 * above.
	 */
	public String getResponseNomeProprietario() {
		return responseNomeProprietario;
	}

	public void setResponseNomeProprietario(String responseNomeProprietario) {
		this.responseNomeProprietario = responseNomeProprietario;
	}

}
