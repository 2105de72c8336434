/*
 * Mutable holder for one form, with every value kept as an unparsed String behind a plain getter
 * and setter. Nothing is validated, converted or defaulted, so each field stays null until it is
 * set. The field names parallel the reply fields of MFLI11VO, MFLI13VO and MFLI12VO, which splits
 * the form into an infraction block, a driver block and a protocol block.
 */
package br.gov.sp.der.mobile.model;

public class IndicacaoCondutorFormTO {
	
	/**
	 * These names match MFLI11VO's placa, uf, mun, dtLim and dtPost replies. Dates stay as text,
	 * so their format is whatever the setter received.
	 */
	private String ait;
	private String placa;
	private String municipioInfracao;
	private String ufInfracao;
	private String dataLimite;
	private String dataPostagem;
	
	/**
	 * The license number, uf and pais are kept as separate strings, and none of them is derived
	 * from another.
	 */
	private String nomeCondutorIndicado;
	private String cnhPpd;
	private String cnhPpdUf;
	private String cnhPpdPais;

	/**
	 * Identity documents: the rg entry has its own uf and pais, independent of the license ones
	 * above.
	 */
	private String cpf;
	private String rg;
	private String rgUf;
	private String rgPais;

	/**
	 * Protocol number, date and time are three separate strings whose names match MFLI12VO's
	 * responseProtocolo, responseDataProt and responseHoraProt. No combined timestamp is built.
	 */
	private String protocolo;
	private String protocoloData;
	private String protocoloHora;
	
	private String nomeProprietario;
	
	
	
	public String getAit() {
		return ait;
	}
	public void setAit(String ait) {
		this.ait = ait;
	}
	public String getPlaca() {
		return placa;
	}
	public void setPlaca(String placa) {
		this.placa = placa;
	}
	public String getMunicipioInfracao() {
		return municipioInfracao;
	}
	public void setMunicipioInfracao(String municipioInfracao) {
		this.municipioInfracao = municipioInfracao;
	}
	public String getUfInfracao() {
		return ufInfracao;
	}
	public void setUfInfracao(String ufInfracao) {
		this.ufInfracao = ufInfracao;
	}
	public String getDataLimite() {
		return dataLimite;
	}
	public void setDataLimite(String dataLimite) {
		this.dataLimite = dataLimite;
	}
	public String getDataPostagem() {
		return dataPostagem;
	}
	public void setDataPostagem(String dataPostagem) {
		this.dataPostagem = dataPostagem;
	}
	public String getNomeCondutorIndicado() {
		return nomeCondutorIndicado;
	}
	public void setNomeCondutorIndicado(String nomeCondutorIndicado) {
		this.nomeCondutorIndicado = nomeCondutorIndicado;
	}
	public String getCnhPpd() {
		return cnhPpd;
	}
	public void setCnhPpd(String cnhPpd) {
		this.cnhPpd = cnhPpd;
	}
	public String getCnhPpdUf() {
		return cnhPpdUf;
	}
	public void setCnhPpdUf(String cnhPpdUf) {
		this.cnhPpdUf = cnhPpdUf;
	}
	public String getCnhPpdPais() {
		return cnhPpdPais;
	}
	public void setCnhPpdPais(String cnhPpdPais) {
		this.cnhPpdPais = cnhPpdPais;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getRg() {
		return rg;
	}
	public void setRg(String rg) {
		this.rg = rg;
	}
	public String getRgUf() {
		return rgUf;
	}
	public void setRgUf(String rgUf) {
		this.rgUf = rgUf;
	}
	public String getRgPais() {
		return rgPais;
	}
	public void setRgPais(String rgPais) {
		this.rgPais = rgPais;
	}
	public String getProtocolo() {
		return protocolo;
	}
	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}
	public String getProtocoloData() {
		return protocoloData;
	}
	public void setProtocoloData(String protocoloData) {
		this.protocoloData = protocoloData;
	}
	public String getProtocoloHora() {
		return protocoloHora;
	}
	public void setProtocoloHora(String protocoloHora) {
		this.protocoloHora = protocoloHora;
	}
	public String getNomeProprietario() {
		return nomeProprietario;
	}
	public void setNomeProprietario(String nomeProprietario) {
		this.nomeProprietario = nomeProprietario;
	}
	
	
	
	

}
