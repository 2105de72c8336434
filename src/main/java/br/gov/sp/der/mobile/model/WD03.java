/*
 * Parses one fixed-width 86-character reply string into named fields inside the constructor. The
 * date and time slices are reformatted for display, and the last two slices go through
 * MyStringUtil.formatVolume. Only data, horario, proc and vol have getters. After parsing, every
 * field is written to the log with Log.i.
 */
package br.gov.sp.der.mobile.model;

import android.util.Log;

import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.Serializable;

public class WD03 implements Serializable{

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
	private String proc;
	private String vol;
	
	/**
	 * These are start offsets of consecutive fields, and each slice ends where the next begins.
	 * The widths are 2, 4, 6, 10, 8, 6, 10, 10, 4, 10, 8 and 8, ending at SIZE_SUCCESS.
	 */
	public static final int INDEX_CODE = 0;
	private static final int INDEX_TRANSACAO = 2;
	private static final int INDEX_IP = 6;
	private static final int INDEX_USUARIO = 12;
	private static final int INDEX_DATE = 22;
	private static final int INDEX_HHMMSS = 30;
	private static final int INDEX_PLACA = 36;
	private static final int INDEX_AI = 46;
	private static final int INDEX_ANO = 56;
	private static final int INDEX_NUM = 60;
	private static final int INDEX_PROC = 70;
	private static final int INDEX_VOL = 78;

	private static final int SIZE_SUCCESS = 86;

	
	
	
	
	public WD03(String protocolo) {
		
		Log.i("WD03", "PROTOCOLO: " + protocolo);
		
		// There is no length check, so input shorter than 78 characters throws
		// StringIndexOutOfBoundsException from one of these substring calls, and null throws
		// NullPointerException.
		this.code      = protocolo.substring(INDEX_CODE, INDEX_TRANSACAO);
		this.transacao = protocolo.substring(INDEX_TRANSACAO, INDEX_IP);
		this.ip        = protocolo.substring(INDEX_IP, INDEX_USUARIO );
		this.usuario   = protocolo.substring(INDEX_USUARIO, INDEX_DATE);
		this.setData(protocolo.substring(INDEX_DATE, INDEX_HHMMSS));
		this.setHhmmss(protocolo.substring(INDEX_HHMMSS, INDEX_PLACA));		
		this.placa     = protocolo.substring( INDEX_PLACA, INDEX_AI);
		this.ai        = protocolo.substring(INDEX_AI, INDEX_ANO);
		this.ano       = protocolo.substring(INDEX_ANO, INDEX_NUM);
		this.num       = protocolo.substring(INDEX_NUM, INDEX_PROC);
		
		// proc and vol fall back to an empty string when the input is too short for them or
		// formatVolume throws, so input of 78 to 85 characters still builds an object.
		try {
			this.proc      = MyStringUtil.formatVolume(protocolo.substring(INDEX_PROC, INDEX_VOL)); 	
		} catch (Exception e) {
			proc = "";
		}
		
		try {
			this.vol       = MyStringUtil.formatVolume(protocolo.substring(INDEX_VOL, SIZE_SUCCESS)); 
		} catch (Exception e) {
			vol = "";
		}
		
		
		
		Log.i("WD03", "PROTOCOLO: " + protocolo);
		Log.i("WD03", "CODE: " + code);
		Log.i("WD03", "TRANSACAO: " + transacao);
		Log.i("WD03", "IP: " + ip);
		Log.i("WD03", "USUARIO: " + usuario);

		Log.i("WD03", "DATE: " + data);
		Log.i("WD03", "HORARIO: " + horario);
		
		Log.i("WD03", "PLACA: " + placa);
		Log.i("WD03", "AI: " + ai);
		Log.i("WD03", "ANO: " + ano);
		Log.i("WD03", "NUM: " + num);
		Log.i("WD03", "PROC: " + proc);
		Log.i("WD03", "VOL: " + vol);
		
	}
	
	
	public void setData(String data) {
		// Expects at least eight characters laid out as year, month, day, so "12345678" becomes
		// "78/56/1234".
		data = String.format("%s/%s/%s", data.substring(6, 8), data.substring(4,6), data.substring(0, 4));
		this.data = data;
	}
	
	
	public void setHhmmss(String horario) {
		// Takes the first six characters as hour, minute and second pairs, so "123456" becomes
		// "12:34:56"; shorter input throws.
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
		return proc;
	}
	
	public String getVolume() {
		return vol;
	}
	
	
}
