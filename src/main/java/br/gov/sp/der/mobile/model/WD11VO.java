/*
 * Holds one record's values as strings. setData and setDtProt rewrite an eight-character
 * year-month-day value as day/month/year, and setHrProt rewrites a six-character time as hh:mm:ss;
 * every other setter stores its argument unchanged.
 */
package br.gov.sp.der.mobile.model;

import java.io.Serializable;

public class WD11VO implements Serializable {

	private String data;
	
	private String hora;
	
	private String placa;
	
	private String ait;
	
	private String anoOf;
	
	private String numOf;
	
	private String dtProt;
	
	private String hrProt;
	
	private String intempestivo;

	
//=====================================================================================
//Getters and setters

	
	
	public String getData() {
		return data;
	}


	/**
	 * Input "12345678" is stored as "78/56/1234". Fewer than eight characters throws
	 * StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	public void setData(String data) {
		data = String.format("%s/%s/%s", data.substring(6, 8), data.substring(4,6), data.substring(0, 4));
		this.data = data;
	}


	public String getHora() {
		return hora;
	}


	/**
	 * Stored as given, unlike hrProt, so getHora returns whatever format the caller passed in.
	 */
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

		dtProt = String.format("%s/%s/%s", dtProt.substring(6, 8), dtProt.substring(4,6), dtProt.substring(0, 4));
		this.dtProt = dtProt;
	}


	public String getHrProt() {
		return hrProt;
	}


	public void setHrProt(String hrProt) {
		// Input "123456" is stored as "12:34:56", and any characters past the sixth are dropped.
		hrProt = String.format("%s:%s:%s", hrProt.substring(0, 2), hrProt.substring(2,4), hrProt.substring(4, 6));
		this.hrProt = hrProt;
	}
	
	
	public String getIntempestivo() {
		return intempestivo;
	}


	public void setIntempestivo(String intempestivo) {
		this.intempestivo = intempestivo;
	}
	
	
	
	
	
}
