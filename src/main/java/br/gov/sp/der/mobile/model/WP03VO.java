package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * PAE record of an infraction and its driver, filled in turn by WP03, the address step and WP04,
 * then sent whole in WP07. Values are stored as given (dates yyyyMMdd, fields at their fixed
 * widths). Offsets (width):
 * WP03 request: placa(10) ait registro(11) uf(2) email(100).
 * WP03 reply: PLACA 36 (10), AIT 46 (10), REGISTRO 56 (11), UF 67 (2), ENQ 69 (4), DCENQ 73 (1),
 * DESCENQ 74 (200), DTINF 274 (8), MUNINF 282 (5), DMUNINF 287 (30), NOME 317 (30), ENDERECO 347
 * (30), NUMERO 377 (5), COMPLEMENTO 382 (10), BAIRRO 392 (15), CEP 407 (8), MUNICIPIO 415 (5),
 * DESCMUNICIPIO 420 (30), DTENT 450 (8), PROCESSO 458 (8), VOLUME 466 (8), EMAIL 474 (100),
 * UFEND 574 (2), 576 in all.
 * WP04 reply: DATA 22 (8), HORA 30 (6), then as WP03 without DESCENQ: PLACA 36 .. DCENQ 73,
 * DTINF 74, MUNINF 82, DMUNINF 87, NOME 117, ENDERECO 147, NUMERO 177, COMPLEMENTO 182, BAIRRO 192,
 * CEP 207, MUNICIPIO 215, DESCMUNICIPIO 220, DTENT 250, PROCESSO 258, VOLUME 266, UFEND 274 (2),
 * EMAIL 276 (100), ANO_OF 376 (4), NUM_OF 380 (10), 390 in all.
 */
public class WP03VO implements Serializable {

	private String data;
	private String hora;
	private String placa;
	private String ait;
	private String registro;
	private String uf;
	private String enq;
	private String dcEnq;
	private String descEnq;
	private String dtInf;
	private String munInf;
	private String dMunInf;
	private String nome;
	private String endereco;
	private String numero;
	private String complemento;
	private String bairro;
	private String cep;
	private String municipio;
	private String descMunicipio;
	private String dTent;
	private String processo;
	private String volume;
	private String ufEnd;
	private String email;
	private String anoOf;
	private String numOf;

	public WP03VO(String placa, String ait, String registro, String uf, String email) {
		this.placa = placa;
		this.ait = ait;
		this.registro = registro;
		this.uf = uf;
		this.email = email;
	}


//=====================================================================================
//Getters and setters


	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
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

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getEnq() {
		return enq;
	}

	public void setEnq(String enq) {
		this.enq = enq;
	}

	public String getDcEnq() {
		return dcEnq;
	}

	public void setDcEnq(String dcEnq) {
		this.dcEnq = dcEnq;
	}

	public String getDescEnq() {
		return descEnq;
	}

	public void setDescEnq(String descEnq) {
		this.descEnq = descEnq;
	}

	public String getDtInf() {
		return dtInf;
	}

	public void setDtInf(String dtInf) {
		this.dtInf = dtInf;
	}

	public String getMunInf() {
		return munInf;
	}

	public void setMunInf(String munInf) {
		this.munInf = munInf;
	}

	public String getdMunInf() {
		return dMunInf;
	}

	public void setdMunInf(String dMunInf) {
		this.dMunInf = dMunInf;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getDescMunicipio() {
		return descMunicipio;
	}

	public void setDescMunicipio(String descMunicipio) {
		this.descMunicipio = descMunicipio;
	}

	public String getdTent() {
		return dTent;
	}

	public void setdTent(String dTent) {
		this.dTent = dTent;
	}

	public String getProcesso() {
		return processo;
	}

	public void setProcesso(String processo) {
		this.processo = processo;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getUfEnd() {
		return ufEnd;
	}

	public void setUfEnd(String ufEnd) {
		this.ufEnd = ufEnd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAnoOf(String anoOf) {
		this.anoOf = anoOf;
	}

	public void setNumOf(String numOf) {
		this.numOf = numOf;
	}
}
