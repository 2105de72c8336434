package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * WD10 lookup of an infraction by plate and AIT (WR10 has the same layout, see WR10VO). The
 * constructor takes the request values; on success the presenter replaces them with the reply
 * fields, stored as given (dates yyyyMMdd). Reply offsets: DATA 22 (8), HORA 30 (6), PLACA 36
 * (10), AIIP 46 (10), DMUNI 56 (30), DTINF 86 (8), DTENT 94 (8), ENQ 102 (4), DCENQ 106 (1),
 * DESCENQ 107 (200), NOME 307 (30), 337 in all.
 */
public class WD10VO implements Serializable {

	private String data;

	private String hora;

	private String placa;

	private String ait;

	private String municipio;

	private String dtInf;

	private String dTent;

	private String enq;

	private String dcEnq;

	private String descEnq;

	private String nome;

	public WD10VO(String placa, String ait) {
		this.placa = placa;
		this.ait = ait;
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

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getDtInf() {
		return dtInf;
	}

	public void setDtInf(String dtInf) {
		this.dtInf = dtInf;
	}

	public String getdTent() {
		return dTent;
	}

	public void setdTent(String dTent) {
		this.dTent = dTent;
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

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
