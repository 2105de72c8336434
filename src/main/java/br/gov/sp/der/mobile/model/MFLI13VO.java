/*
 * Carries one LI13 exchange, keyed by license data instead of the plate and ait used by LI11 and
 * LI12. The constructor takes a national license number, its date split into year, month and day,
 * and its uf, plus eight international license values. toCommand concatenates all of these after
 * the usual 20-character header. The reply group is the largest of the three classes, holding
 * license, birth, document and name data, while errors use the same four fields as the other VO
 * classes. Every field is a String.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

public class MFLI13VO implements Serializable {
	
	// Commands
	private String commandCode = "LI13";
	/**
	 * Six-space placeholder that completes the 20-character header with the 4-character code and
	 * the 10-character user.
	 */
	private String commandIp = "      ";
	private String commandUsuario = "INDCONAND1";
	/**
	 * There is no placa field here, so the national license fields follow the header directly.
	 */
	private String commandCnhNumero;
	/**
	 * The license date is written in ano, mes, dia order with nothing between the parts. A
	 * one-digit month the caller did not pad therefore shifts every later field by one character.
	 */
	private String commandCnhAno;
	private String commandCnhMes;
	private String commandCnhDia;
	private String commandCnhUf;
	
	/**
	 * Public international values; nomeInter exists here while MFLI12VO has no such field and
	 * carries the name as cnhNome.
	 */
	public String commandCnhInter;
	public String commandNomeInter;
	public String commandDataNascInter;
	public String commandLocalNascInter;
	public String commandCodPaisInter;
	public String commandDataExpInter;
	public String commandDataValidInter;
	public String commandCategoriaInter;

	
	/**
	 * Unlike MFLI12VO, the parameter order matches the command order one for one, from cnhNumero
	 * through categoriaInter.
	 */
	public MFLI13VO(String cnhNumero, String cnhAno, String cnhMes, 
			String cnhDia, String cnhUf, 
			
			String cnhInter,
			String nomeInter,
			String dataNascInter, 
			String localNascInter,
			String codPaisInter,
			String dataExpInter,
			String validadeCnhInter,
			String categoriaInter) {
		
		this.commandCnhNumero = cnhNumero;
		this.commandCnhAno = cnhAno;
		this.commandCnhMes = cnhMes;
		this.commandCnhDia = cnhDia;
		this.commandCnhUf = cnhUf;
		
		this.commandCnhInter = cnhInter;
		this.commandNomeInter = nomeInter;
		this.commandDataNascInter = dataNascInter;
		this.commandLocalNascInter = localNascInter;
		this.commandCodPaisInter = codPaisInter;
		this.commandDataExpInter = dataExpInter;
		this.commandDataValidInter = validadeCnhInter;
		this.commandCategoriaInter = categoriaInter;
	}
	
	/**
	 * Joins the 20 header characters, five national license values, five international ones and
	 * the last three, with no separators or padding. The national number starts at index 20, and a
	 * null anywhere is written as the four letters null in its place.
	 */
	public String toCommand() {
		String inicio = commandCode+commandIp+commandUsuario;
		String cnhNacional = commandCnhNumero+commandCnhAno+commandCnhMes+commandCnhDia+commandCnhUf;
		String cnhInternacional = commandCnhInter+commandNomeInter+commandDataNascInter+commandLocalNascInter+commandCodPaisInter;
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
	private String responseCnh;
	/**
	 * The birth, country, expedition and category replies have accessors without the response
	 * prefix. Under JavaBeans naming they therefore appear as dataNascimento, localNascimento,
	 * codigoPais, dataExpedicao and categoriaHabilitacao rather than by their field names.
	 */
	private String responseDataNascimento;
	private String responseLocalNascimento;
	private String responseCodigoPais;
	private String responseDataExpedicao;
	private String responseCategoriaHabilitacao;
	/**
	 * The license date and uf replies are single strings, unlike the split ano, mes and dia
	 * request values.
	 */
	private String responseDtCnh;
	private String responseUfCnh;
	/**
	 * Name and document replies; responseUfRg is kept separately from responseRg.
	 */
	private String responseNome;
	private String responseCpf;
	private String responseRg;
	private String responseUfRg;
	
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

	public String getCommandCnhNumero() {
		return commandCnhNumero;
	}

	public void setCommandCnhNumero(String commandCnhNumero) {
		this.commandCnhNumero = commandCnhNumero;
	}

	public String getCommandCnhAno() {
		return commandCnhAno;
	}

	public void setCommandCnhAno(String commandCnhAno) {
		this.commandCnhAno = commandCnhAno;
	}

	public String getCommandCnhMes() {
		return commandCnhMes;
	}

	public void setCommandCnhMes(String commandCnhMes) {
		this.commandCnhMes = commandCnhMes;
	}

	public String getCommandCnhDia() {
		return commandCnhDia;
	}

	public void setCommandCnhDia(String commandCnhDia) {
		this.commandCnhDia = commandCnhDia;
	}

	public String getCommandCnhUf() {
		return commandCnhUf;
	}

	public void setCommandCnhUf(String commandCnhUf) {
		this.commandCnhUf = commandCnhUf;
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

	public String getResponseCnh() {
		return responseCnh;
	}

	public void setResponseCnh(String responseCnh) {
		this.responseCnh = responseCnh;
	}

	public String getDataNascimento() {
		return responseDataNascimento;
	}

	public void setDataNascimento(String responseDataNascimento) {
		this.responseDataNascimento = responseDataNascimento;
	}

	public String getLocalNascimento() {
		return responseLocalNascimento;
	}

	public void setLocalNascimento(String responseLocalNascimento) {
		this.responseLocalNascimento = responseLocalNascimento;
	}
	
	public String getCodigoPais() {
		return responseCodigoPais;
	}

	public void setCodigoPais(String responseCodigoPais) {
		this.responseCodigoPais = responseCodigoPais;
	}

	public String getDataExpedicao() {
		return responseDataExpedicao;
	}

	public void setDataExpedicao(String responseDataExpedicao) {
		this.responseDataExpedicao = responseDataExpedicao;
	}

	public String getCategoriaHabilitacao() {
		return responseCategoriaHabilitacao;
	}

	public void setCategoriaHabilitacao(String responseCategoriaHabilitacao) {
		this.responseCategoriaHabilitacao = responseCategoriaHabilitacao;
	}

	public String getResponseDtCnh() {
		return responseDtCnh;
	}

	public void setResponseDtCnh(String responseDtCnh) {
		this.responseDtCnh = responseDtCnh;
	}

	public String getResponseUfCnh() {
		return responseUfCnh;
	}

	public void setResponseUfCnh(String responseUfCnh) {
		this.responseUfCnh = responseUfCnh;
	}

	public String getResponseNome() {
		return responseNome;
	}

	public void setResponseNome(String responseNome) {
		this.responseNome = responseNome;
	}

	public String getResponseCpf() {
		return responseCpf;
	}

	public void setResponseCpf(String responseCpf) {
		this.responseCpf = responseCpf;
	}

	public String getResponseRg() {
		return responseRg;
	}

	public void setResponseRg(String responseRg) {
		this.responseRg = responseRg;
	}

	public String getResponseUfRg() {
		return responseUfRg;
	}

	public void setResponseUfRg(String responseUfRg) {
		this.responseUfRg = responseUfRg;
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
