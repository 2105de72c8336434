/*
 * Holds one record's string fields along with public start offsets for a fixed-width layout.
 * processo and volume are the only values normalised, through MyStringUtil.formatVolume in their
 * setters; every other setter stores its argument as given. The four erro fields have no offset
 * constant.
 */
package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.util.MyStringUtil;

import java.io.Serializable;

public class WP06VO implements Serializable{


	/**
	 * These fields have package access, so code in this package can assign processo and volume
	 * directly and skip the formatVolume step in their setters.
	 */
	String dataC;
	String horaC;
	String anoOf;
	String numOf;
	String dataProt;
	String horaProt;
	String result;
	String placa;
	String ait;
	String nome;
	String registro;
	String filler;
	String uf;
	String municipio;
	String dtLimi;
	String dtPost;
	String cpf;
	String rg;
	String ufRg;
	String enq;
	String dig;
	String processo;
	String volume;
	String erro;
	String erroCod;
	String erroCode;
	String erroMens;
	
	/**
	 * Up to NOME these offsets match WD12VO. Sorted by value, the widths are 8, 6, 4, 10, 8, 6, 1,
	 * 10, 10 and 30, with NOME ending at 115.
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
	/**
	 * REG starts at 118 because FILLER, declared further down, occupies 115 to 118. REG is 11
	 * wide, UF 2 and DMUN 30, reaching DTLIM at 161.
	 */
	public static final int INDEX_REG = 118;
	public static final int INDEX_UF = 129;
	public static final int INDEX_DMUN = 131;
	public static final int INDEX_FILLER = 115;
	/**
	 * DTLIM and DTPOST are each 8 wide, CPF 14, RG 11, UFRG 2 and ENQ 4, and DC is the single
	 * character at 208, so PROC spans 209 to 217.
	 */
	public static final int INDEX_DTLIM = 161;
	public static final int INDEX_DTPOST = 169;
	public static final int INDEX_CPF = 177;
	public static final int INDEX_RG = 191;
	public static final int INDEX_UFRG = 202;
	public static final int INDEX_ENQ = 204;
	public static final int INDEX_DC = 208;
	public static final int INDEX_PROC = 209;
	/**
	 * No end offset is declared for VOL, so its width is not fixed by this class.
	 */
	public static final int INDEX_VOL = 217;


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
	public String getRegistro() {
		return registro;
	}
	public void setRegistro(String registro) {
		this.registro = registro;
	}
	public String getFiller() {
		return filler;
	}
	public void setFiller(String filler) {
		this.filler = filler;
	}
	public String getUf() {
		return uf;
	}
	public void setUf(String uf) {
		this.uf = uf;
	}
	public String getMunicipio() {
		return municipio;
	}
	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}
	public String getDtLimi() {
		return dtLimi;
	}
	public void setDtLimi(String dtLimi) {
		this.dtLimi = dtLimi;
	}
	public String getDtPost() {
		return dtPost;
	}
	public void setDtPost(String dtPost) {
		this.dtPost = dtPost;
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
	public String getUfRg() {
		return ufRg;
	}
	public void setUfRg(String ufRg) {
		this.ufRg = ufRg;
	}
	public String getEnq() {
		return enq;
	}
	public void setEnq(String enq) {
		this.enq = enq;
	}
	public String getDig() {
		return dig;
	}
	public void setDig(String dig) {
		this.dig = dig;
	}
	public String getErro() {
		return erro;
	}
	public void setErro(String erro) {
		this.erro = erro;
	}
	public String getErroCod() {
		return erroCod;
	}
	public void setErroCod(String erroCod) {
		this.erroCod = erroCod;
	}
	public String getErroCode() {
		return erroCode;
	}
	public void setErroCode(String erroCode) {
		this.erroCode = erroCode;
	}
	public String getErroMens() {
		return erroMens;
	}
	public void setErroMens(String erroMens) {
		this.erroMens = erroMens;
	}
	public String getProcesso() {
		return processo;
	}
	public String getVolume() {
		return volume;
	}
	public void setProcesso(String processo) {
		// Any exception from formatVolume propagates to the caller, unlike WD03, which catches it
		// and stores an empty string.
		this.processo = MyStringUtil.formatVolume(processo);
	}
	public void setVolume(String volume) {
		// Handled the same way as setProcesso, so an argument that formatVolume rejects makes this
		// setter throw.
		this.volume = MyStringUtil.formatVolume(volume);
	}


	




}
