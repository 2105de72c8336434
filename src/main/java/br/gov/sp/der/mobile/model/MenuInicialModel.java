/*
 * Holds one initial-menu entry: an int icon, its text, a novo flag and three title strings. The
 * single constructor supplies all six, and setters can change any of them afterwards. No value is
 * checked, so null text or titles are kept as given.
 */
package br.gov.sp.der.mobile.model;

public class MenuInicialModel {
    /**
     * Fields have package access, so classes in this package can read or change them without going
     * through the accessors.
     */
    int icon;
    String text;
    boolean novo;

    String tituloOpcoes;
    String tituloPesquisa;
    String tituloCadastro;

    public MenuInicialModel(int icon, String text, boolean novo, String tituloOpcoes, String tituloPesquisa, String tituloCadastro) {
        this.icon = icon;
        this.text = text;
        this.novo = novo;

        this.tituloOpcoes = tituloOpcoes;
        this.tituloPesquisa = tituloPesquisa;
        this.tituloCadastro = tituloCadastro;
    }

    public String getTituloOpcoes() {
        return tituloOpcoes;
    }

    public void setTituloOpcoes(String tituloOpcoes) {
        this.tituloOpcoes = tituloOpcoes;
    }

    public String getTituloPesquisa() {
        return tituloPesquisa;
    }

    public void setTituloPesquisa(String tituloPesquisa) {
        this.tituloPesquisa = tituloPesquisa;
    }

    public String getTituloCadastro() {
        return tituloCadastro;
    }

    public void setTituloCadastro(String tituloCadastro) {
        this.tituloCadastro = tituloCadastro;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style tools see the property as novo.
     */
    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
