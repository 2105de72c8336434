/*
 * Carries one LI12 exchange. The constructor takes a plate, an ait, a national license triple and
 * seven international license values. toCommand concatenates a fixed header with all of them in a
 * set order, and the response and error fields wait to be filled through setters. Like MFLI11VO it
 * starts with the 20-character header of code, six-space ip and user, then adds license data after
 * placa and ait.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

public class MFLI12VO implements Serializable {
	
	// Commands
	private String commandCode = "LI12";
	/**
	 * Same six-space placeholder as in MFLI11VO; its width is part of the 20-character header.
	 */
	private String commandIp = "      ";
	private String commandUsuario = "INDCONAND1";
	private String commandPlaca;
	private String commandAit;
	private String commandCnhNumero;
	private String commandCnhUf;
	private String commandCnhNome;
	
	/**
	 * International license values are public fields with no accessors, unlike the private fields
	 * above, so callers can read or replace them directly before toCommand runs.
	 */
	public String commandCnhInter;
	public String commandDataNascInter;
	public String commandLocalNascInter;
	public String commandCodPaisInter;
	public String commandDataExpInter;
	public String commandDataValidInter;
	public String commandCategoriaInter;

	/**
	 * Parameter order differs from command order. validadeCnhInter is second among the
	 * international values but is written sixth, and dataNascInter is sixth but is written second.
	 * Pass arguments by meaning, not in the order they appear in the command.
	 */
	public MFLI12VO(String placa, String ait,
			String cnhNumero, String cnhUf, String cnhNome,
			
			String cnhInter,
			String validadeCnhInter, 
			String localNascInter,
			String codPaisInter,
			String dataExpInter,
			String dataNascInter,
			String catHabInter) {
		
		this.commandPlaca = placa;
		this.commandAit = ait;
		this.commandCnhNumero = cnhNumero;
		this.commandCnhUf = cnhUf;
		this.commandCnhNome = cnhNome;
		
		this.commandCnhInter = cnhInter;
		this.commandDataNascInter = dataNascInter;
		this.commandLocalNascInter = localNascInter;
		this.commandCodPaisInter = codPaisInter;
		this.commandDataExpInter = dataExpInter;
		this.commandDataValidInter = validadeCnhInter;
		this.commandCategoriaInter = catHabInter;
	}
	
	
	/**
	 * Four pieces are joined with no separators or padding: header plus placa, then ait and the
	 * national license, then the first four international values, then dataExp, dataValid and
	 * categoria. Every value is appended as is, so each must already have its fixed width, and any
	 * null becomes the four letters null in the output.
	 */
	public String toCommand() {
		String inicio = commandCode+commandIp+commandUsuario+commandPlaca;
		String cnhNacional = commandAit+commandCnhNumero+commandCnhUf+commandCnhNome;
		String cnhInternacional = commandCnhInter+commandDataNascInter+commandLocalNascInter+commandCodPaisInter;
		String cnhInternacionalComp = commandDataExpInter+commandDataValidInter+commandCategoriaInter;

		return inicio + cnhNacional + cnhInternacional + cnhInternacionalComp;
	}
	
	// Responses
	private String responseRet;
	private String responseCode;
	private String responseIp;
	private String responseUsuc;
	private String responseDataC;
	private String responseHoraC;
	private String responsePlaca;
	private String responseAit;
	/**
	 * Protocol number, date and time are held as three separate strings; the date and time
	 * accessors sit at the end of the class.
	 */
	private String responseProtocolo;
	private String responseDataProt;  
	private String responseHoraProt; 
	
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

	public String getCommandAit() {
		return commandAit;
	}

	public void setCommandAit(String commandAit) {
		this.commandAit = commandAit;
	}

	public String getCommandCnhNumero() {
		return commandCnhNumero;
	}

	public void setCommandCnhNumero(String commandCnhNumero) {
		this.commandCnhNumero = commandCnhNumero;
	}

	public String getCommandCnhUf() {
		return commandCnhUf;
	}

	public void setCommandCnhUf(String commandCnhUf) {
		this.commandCnhUf = commandCnhUf;
	}

	public String getCommandCnhNome() {
		return commandCnhNome;
	}

	public void setCommandCnhNome(String commandCnhNome) {
		this.commandCnhNome = commandCnhNome;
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
	 * Accessors for the protocol date and time fields declared in the reply group.
	 */
	public String getResponseDataProt() {
		return responseDataProt;
	}

	public void setResponseDataProt(String responseDataProt) {
		this.responseDataProt = responseDataProt;
	}

	public String getResponseHoraProt() {
		return responseHoraProt;
	}

	public void setResponseHoraProt(String responseHoraProt) {
		this.responseHoraProt = responseHoraProt;
	}

}
