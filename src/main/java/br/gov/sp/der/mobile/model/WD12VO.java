/*
 * Holds one record, and its setters store values unchanged, with no date, time or formatVolume
 * rewriting. The public offset constants describe a fixed-width layout but are not referenced by
 * any getter or setter, so whoever fills the object must slice the source string itself. WR12VO
 * extends this class with a field placed after the volume slot.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

public class WD12VO implements Serializable{

	private String dataC;
	private String horaC;
	private String anoOf;
	private String numOf;
	private String dataProt;
	private String horaProt;
	private String result;
	private String placa;
	private String ait;
	private String nome;
	private String codMunicipio;
	private String dataInfracao;
	private String municipio;
	private String enq;
	private String dc;
	private String processo;
	private String volume;
	
	
	/**
	 * Sorted by value, consecutive offsets give widths of 8, 6, 4, 10, 8, 6 and 1 for DATAC
	 * through RESULT, then 10 each for PLAC and AIIP, and 30 for NOME up to 115.
	 */
	public static final int INDEX_DATAC = 22;
	public static final int INDEX_HORAC = 30;
	public static final int INDEX_ANO_OF = 36;
	public static final int INDEX_NUM_OF = 40;
	public static final int INDEX_DATAPROT = 50;
	public static final int INDEX_HORAPROT = 58;
	public static final int INDEX_RESULT = 64;
	public static final int INDEX_PLAC = 65;
	public static final int INDEX_AIIP = 75;
	public static final int INDEX_NOME = 85;
	public static final int INDEX_MUNPLAC = 120;
	public static final int INDEX_DTINF = 125;
	public static final int INDEX_DESCMUN = 133;
	/**
	 * ENQ and DC sit between NOME and MUNPLAC in the layout even though they are declared later.
	 * ENQ spans 115 to 119, DC is the single character at 119, and MUNPLAC starts at 120.
	 */
	public static final int INDEX_ENQ = 115;
	public static final int INDEX_DC = 119;
	/**
	 * PROCESSO spans eight characters up to VOLUME. WR12VO's INDEX_INTEMPESTIVO at 179 makes
	 * volume eight wide as well.
	 */
	public static final int INDEX_PROCESSO = 163;
	public static final int INDEX_VOLUME = 171;

	
	
	public String getDataC() {
		return dataC;
	}
	public void setDataC(String dataC) {
		this.dataC = dataC;
	}
	public String getHoraC() {
		return horaC;
	}
	public void setHoraC(String horaC) {
		this.horaC = horaC;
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
	public String getDataProt() {
		return dataProt;
	}
	public void setDataProt(String dataProt) {
		this.dataProt = dataProt;
	}
	public String getHoraProt() {
		return horaProt;
	}
	public void setHoraProt(String horaProt) {
		this.horaProt = horaProt;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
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
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCodMunicipio() {
		return codMunicipio;
	}
	public void setCodMunicipio(String codMunicipio) {
		this.codMunicipio = codMunicipio;
	}
	public String getDataInfracao() {
		return dataInfracao;
	}
	public void setDataInfracao(String dataInfracao) {
		this.dataInfracao = dataInfracao;
	}
	public String getMunicipio() {
		return municipio;
	}
	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}
	public String getEnq() {
		return enq;
	}
	public void setEnq(String enq) {
		this.enq = enq;
	}
	public String getDc() {
		return dc;
	}
	public void setDc(String dc) {
		this.dc = dc;
	}
	public String getProcesso() {
		return processo;
	}
	
	public String getVolume() {
		return volume;
	}
	
	/**
	 * Stores the raw value, whereas WP06VO's counterpart runs it through formatVolume.
	 */
	public void setProcesso(String processo) {
		this.processo = processo;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}




	
}
