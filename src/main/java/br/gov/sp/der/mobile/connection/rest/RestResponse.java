package br.gov.sp.der.mobile.connection.rest;

import java.io.Serializable;

/**
 * Base of the REST replies. When error is true, message carries the server's text.
 */
@SuppressWarnings("serial")
public class RestResponse implements Serializable {

    private boolean error;
    private String message;

    public boolean hasError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
