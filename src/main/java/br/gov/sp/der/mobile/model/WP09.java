/*
 * Parses the same 86-character fixed-width layout as WD03, but only when the input is exactly that
 * long. Any other length leaves every field null, so each getter then returns null. The date and
 * time slices go through setData and setHorario, and the processo and volume slices go through
 * MyStringUtil.formatVolume with no fallback.
 */
package br.gov.sp.der.mobile.model;

import android.util.Log;

import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.Serializable;

public class WP09 implements Serializable{

	private String code;
	private String transacao;
	private String ip;
	private String usuario;
	private String data;
	private String horario;
	private String placa;
	private String ai;
	private String ano;
	private String num;
	private String processo;
	private String volume;
	
	/**
	 * Start offsets; the widths are 2, 4, 6, 10, 8, 6, 10, 10, 4, 10, 8 and 8, summing to
	 * SIZE_SUCCESS.
	 */
	public static final int INDEX_CODE = 0;
	private static final int INDEX_TRANSACAO = 2;
	private static final int INDEX_IP = 6;
	private static final int INDEX_USUARIO = 12;
	private static final int INDEX_DATE = 22;
	private static final int INDEX_HORARIO = 30;
	private static final int INDEX_PLACA = 36;
	private static final int INDEX_AI = 46;
	private static final int INDEX_ANO = 56;
	private static final int INDEX_NUM = 60;
	private static final int INDEX_PROCESSO = 70;
	private static final int INDEX_VOLUME = 78;
	
	private static final int SIZE_SUCCESS = 86;
	
	public WP09(String protocolo) {
		
		Log.i("WD03", "PROTOCOLO: " + protocolo);
		
		// The exact-length check rules out short input, so none of the substring calls below can
		// throw. A null protocol still fails with NullPointerException on length().
		if ( protocolo.length() == SIZE_SUCCESS ) {
			
			this.code      = protocolo.substring(INDEX_CODE, INDEX_TRANSACAO);
			this.transacao = protocolo.substring(INDEX_TRANSACAO, INDEX_IP);
			this.ip        = protocolo.substring(INDEX_IP, INDEX_USUARIO );
			this.usuario   = protocolo.substring(INDEX_USUARIO, INDEX_DATE);
			this.setData(protocolo.substring(INDEX_DATE, INDEX_HORARIO));
			this.setHorario(protocolo.substring(INDEX_HORARIO, INDEX_PLACA));		
			this.placa     = protocolo.substring( INDEX_PLACA, INDEX_AI);
			this.ai        = protocolo.substring(INDEX_AI, INDEX_ANO);
			this.ano       = protocolo.substring(INDEX_ANO, INDEX_NUM);
			this.num       = protocolo.substring(INDEX_NUM, INDEX_PROCESSO);
			// An exception from formatVolume escapes the constructor, whereas WD03 replaces it
			// with an empty string.
			this.processo  = MyStringUtil.formatVolume(protocolo.substring(INDEX_PROCESSO, INDEX_VOLUME)); 
			this.volume    = MyStringUtil.formatVolume(protocolo.substring(INDEX_VOLUME, SIZE_SUCCESS )); 
				
			
			Log.i("WD09", "PROTOCOLO: " + protocolo);
			Log.i("WD09", "CODE: " + code);
			Log.i("WD09", "TRANSACAO: " + transacao);
			Log.i("WD09", "IP: " + ip);
			Log.i("WD09", "USUARIO: " + usuario);
			
			Log.i("WD09", "DATE: " + data);
			Log.i("WD09", "HORARIO: " + horario);
			
			Log.i("WD09", "PLACA: " + placa);
			Log.i("WD09", "AI: " + ai);
			Log.i("WD09", "ANO: " + ano);
			Log.i("WD09", "NUM: " + num);
			Log.i("WD09", "PROC: " + processo);
			Log.i("WD09", "VOL: " + volume);
		}
		
		
	}

	public void setData(String data) {
		// Reorders an eight-character year-month-day slice, so "12345678" is stored as
		// "78/56/1234".
		data = String.format("%s/%s/%s", data.substring(6, 8), data.substring(4,6), data.substring(0, 4));
		this.data = data;
	}
	
	public void setHorario(String horario) {
		// Splits six characters into pairs, so "123456" is stored as "12:34:56".
		horario = String.format("%s:%s:%s", horario.substring(0, 2), horario.substring(2,4), horario.substring(4, 6));
		this.horario = horario;
	}
	public String getData() {
		return data;
	}

	public String getHorario() {
		return horario;
	}

	public String getProcesso() {
		return processo;
	}

	public String getVolume() {
		return volume;
	}

}
