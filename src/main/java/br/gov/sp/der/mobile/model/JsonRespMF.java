package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

/**
 * A mainframe reply. response holds the fixed-width text, with the return code in its first two
 * characters.
 */
public class JsonRespMF extends RestResponse {

    private String response;

    public JsonRespMF() {
    }

    /**
     * Getters and Setters
     * */

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
