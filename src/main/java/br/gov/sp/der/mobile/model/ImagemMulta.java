package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

/**
 * The image of one fine, as Base64 text.
 */
public class ImagemMulta extends RestResponse {

    private String imagem;

    public ImagemMulta() {
    }

    /**
     * Getters and Setters
     * */

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

}
