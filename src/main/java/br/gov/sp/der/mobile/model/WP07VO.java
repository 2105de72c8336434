package br.gov.sp.der.mobile.model;

import java.io.Serializable;

/**
 * WP07 reply: the PAE request's protocol. Reply offsets (width): DATA 22 (8), HORA 30 (6), PLACA
 * 36 (10), AIT 46 (10), PROCESSO 56 (8), VOLUME 64 (8), ANO_OF 72 (4), NUM_OF 76 (10), DTPROT 86
 * (8), HRPROT 94 (6), 100 in all. As in WD11VO, setDtProt turns yyyyMMdd into dd/MM/yyyy and
 * setHrProt turns hhmmss into hh:mm:ss; the rest are stored as given.
 */
public class WP07VO implements Serializable {

	private String data;

	private String hora;

	private String placa;

	private String ait;

	private String processo;

	private String volume;

	private String anoOf;

	private String numOf;

	private String dtProt;

	private String hrProt;


//=====================================================================================
//Getters and setters


	public void setData(String data) {
		this.data = data;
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

	public void setProcesso(String processo) {
		this.processo = processo;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getAnoOf() {
		return anoOf;
	}

	public void setAnoOf(String anoOf) {
		this.anoOf = anoOf;
	}

	public String getNumOf() {
		return numOf;
	}

	public void setNumOf(String numOf) {
		this.numOf = numOf;
	}

	public String getDtProt() {
		return dtProt;
	}

	public void setDtProt(String dtProt) {
		dtProt = String.format("%s/%s/%s", dtProt.substring(6, 8), dtProt.substring(4, 6), dtProt.substring(0, 4));
		this.dtProt = dtProt;
	}

	public String getHrProt() {
		return hrProt;
	}

	public void setHrProt(String hrProt) {
		hrProt = String.format("%s:%s:%s", hrProt.substring(0, 2), hrProt.substring(2, 4), hrProt.substring(4, 6));
		this.hrProt = hrProt;
	}
}
