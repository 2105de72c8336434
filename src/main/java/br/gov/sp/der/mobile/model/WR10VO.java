/*
 * Adds public start offsets for a fixed-width layout to WD10VO and builds instances through its
 * two-argument constructor.
 */
package br.gov.sp.der.mobile.model;

public class WR10VO extends WD10VO {
	
	public static final int INDEX_DATA = 22;
	public static final int INDEX_HORA = 30;
	public static final int INDEX_PLACA = 36;
	/**
	 * DMUNI is declared before AIIP but lies after it: AIIP spans 46 to 56, then DMUNI spans 56 to
	 * 86.
	 */
	public static final int INDEX_DMUNI = 56;
	public static final int INDEX_AIIP = 46;
	public static final int INDEX_DTINF = 86;
	public static final int INDEX_DTENT = 94;
	public static final int INDEX_ENQ = 102;
	public static final int INDEX_DCENQ = 106;
	public static final int INDEX_DESCENQ = 107;
	public static final int INDEX_NOME = 307;

	
	
	
	
	
	public WR10VO(String placa, String ait) {
		
		super(placa, ait);
	}

	
	
	
}
