/*
 * Pairs a text description with an int resource value; the constructor sets both, and setters can
 * replace either later.
 */
package br.gov.sp.der.mobile.model;

public class MenuImagem {
    String descricao;
    int resource;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public MenuImagem(String descricao, int resource) {
        this.descricao = descricao;
        this.resource = resource;
    }
}
