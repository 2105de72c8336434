/*
 * Extends WD12VO with an intempestivo value whose offset 179 follows the eight-character volume
 * slot at 171.
 */
package br.gov.sp.der.mobile.model;

public class WR12VO extends WD12VO {
	
	String intempestivo;
	
	public static final int INDEX_VOLUME = 171;
	public static final int INDEX_INTEMPESTIVO = 179;
	
	
	public String getIntempestivo() {
		return intempestivo;
	}
	
	
	public void setIntempestivo(String intempestivo) {
		this.intempestivo = intempestivo;
	}


	
}
