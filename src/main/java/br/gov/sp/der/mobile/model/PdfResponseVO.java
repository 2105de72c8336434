package br.gov.sp.der.mobile.model;

import br.gov.sp.der.mobile.connection.rest.RestResponse;

/**
 * A generated PDF. pdfBase64 must be decoded before being used as bytes.
 */
public class PdfResponseVO extends RestResponse {

    private String pdfBase64;

    public PdfResponseVO() {
    }

    /**
     * Getters and Setters
     * */

    public String getPdfBase64() {
        return pdfBase64;
    }

    public void setPdfBase64(String pdfBase64) {
        this.pdfBase64 = pdfBase64;
    }

}
